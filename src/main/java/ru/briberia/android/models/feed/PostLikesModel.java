/*
 * Like summary of a post, with the total, the top like types and the individual likes, carried
 * between Android components as a Parcelable.
 */
package ru.briberia.android.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostLikesModel implements Parcelable {
    @SerializedName("likes_count")
    public Integer likesCount;
    @SerializedName("top_likes")
    public ArrayList<LikeTypeModel> topLikes = new ArrayList<>();
    public ArrayList<LikeModel> likes = new ArrayList<>();


    /**
     * Reads in the order writeToParcel writes: count, then top types, then likes; a list written
     * as null comes back null.
     */
    protected PostLikesModel(Parcel in) {
        likesCount = in.readInt();
        topLikes = in.createTypedArrayList(LikeTypeModel.CREATOR);
        likes = in.createTypedArrayList(LikeModel.CREATOR);
    }

    public static final Creator<PostLikesModel> CREATOR = new Creator<PostLikesModel>() {
        @Override
        public PostLikesModel createFromParcel(Parcel in) {
            return new PostLikesModel(in);
        }

        @Override
        public PostLikesModel[] newArray(int size) {
            return new PostLikesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxes likesCount, so it must be non-null before parceling.
        dest.writeInt(likesCount);
        dest.writeTypedList(topLikes);
        dest.writeTypedList(likes);
    }
}
