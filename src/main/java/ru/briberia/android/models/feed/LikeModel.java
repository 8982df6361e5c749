package ru.briberia.android.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

import ru.briberia.android.models.profile.User;

/**
 * One reaction to a post: its id (the paging cursor), the emotion type and who left it. Parcel
 * order is id, type, user.
 */
public class LikeModel implements Parcelable {
    public int id;
    public String type;
    public User user;

    /**
     * Must read in the order writeToParcel writes.
     */
    protected LikeModel(Parcel in) {
        id = in.readInt();
        type = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<LikeModel> CREATOR = new Creator<LikeModel>() {
        @Override
        public LikeModel createFromParcel(Parcel in) {
            return new LikeModel(in);
        }

        @Override
        public LikeModel[] newArray(int size) {
            return new LikeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeParcelable(user, flags);
    }
}
