/*
 * Pair of a like type name and its count, parcelable so arrays of it can travel inside PostModel
 * and lists of it inside PostLikesModel.
 */
package ru.briberia.android.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeTypeModel implements Parcelable {
    public int count;
    public String type;

    public LikeTypeModel(int count, String type) {
        this.count = count;
        this.type = type;
    }

    /**
     * Reads count before type, the same order writeToParcel writes; changing one side alone shifts
     * every later read.
     */
    protected LikeTypeModel(Parcel in) {
        count = in.readInt();
        type = in.readString();
    }

    public static final Creator<LikeTypeModel> CREATOR = new Creator<LikeTypeModel>() {
        @Override
        public LikeTypeModel createFromParcel(Parcel in) {
            return new LikeTypeModel(in);
        }

        @Override
        public LikeTypeModel[] newArray(int size) {
            return new LikeTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(type);
    }
}
