/*
 * Holds the result of an account check: whether a user was found, the username, and which sign-in
 * kinds are linked. It can be passed through an Android Parcel. Each class writes and reads its
 * fields in one fixed order, and both sides must keep that order matched.
 */
package ru.briberia.android.models.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckModel implements Parcelable {
    public Accounts accounts;
    public boolean found;

    public String username;

    /**
     * Reads in the order found, username, accounts, which must mirror writeToParcel.
     */
    protected CheckModel(Parcel in) {
        found = in.readByte() != 0;
        username = in.readString();
        // Uses the Accounts class loader so the nested Parcelable can be rebuilt.
        accounts = in.readParcelable(Accounts.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (found ? 1 : 0));
        dest.writeString(username);
        dest.writeParcelable(accounts, flags);
    }

    public static final Creator<CheckModel> CREATOR = new Creator<CheckModel>() {
        @Override
        public CheckModel createFromParcel(Parcel in) {
            return new CheckModel(in);
        }

        @Override
        public CheckModel[] newArray(int size) {
            return new CheckModel[size];
        }
    };

    public static class Accounts implements Parcelable {
        public boolean vk;
        public boolean fb;
        public boolean email;

        /**
         * True when at least one of vk, fb or email is linked.
         */
        public boolean isAuthorized() {
            return vk || fb || email;
        }

        /**
         * Reads in the order email, fb, vk, the reverse of declaration, to match writeToParcel.
         */
        protected Accounts(Parcel in) {
            email = in.readByte() != 0;
            fb = in.readByte() != 0;
            vk = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (email ? 1 : 0));
            dest.writeByte((byte) (fb ? 1 : 0));
            dest.writeByte((byte) (vk ? 1 : 0));
        }

        public static final Creator<Accounts> CREATOR = new Creator<Accounts>() {
            @Override
            public Accounts createFromParcel(Parcel in) {
                return new Accounts(in);
            }

            @Override
            public Accounts[] newArray(int size) {
                return new Accounts[size];
            }
        };
    }
}
