/*
 * Wraps a set of boolean notification switches under a notifications key. The nested settings type
 * can cross component boundaries as a Parcel, with each flag stored as one byte.
 */
package ru.briberia.android.models.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationsModel {
    public NotificationsSettingsModel notifications;

    /**
     * Nine boolean switches, filled by Gson from JSON keys or rebuilt from a Parcel; reply and
     * replay are separate fields, each with its own byte.
     */
    public static class NotificationsSettingsModel implements Parcelable {
        public boolean approve;
        public boolean like;
        public boolean comment;
        @SerializedName("comment_like")
        public boolean commentLike;
        public boolean reply;
        public boolean replay;
        @SerializedName("best_posts")
        public boolean bestPosts;
        public boolean unban;
        @SerializedName("next_rank")
        public boolean nextRank;

        /**
         * Reads the nine bytes in the same order writeToParcel writes them, treating any nonzero
         * byte as true.
         */
        protected NotificationsSettingsModel(Parcel in) {
            approve = in.readByte() != 0;
            like = in.readByte() != 0;
            comment = in.readByte() != 0;
            commentLike = in.readByte() != 0;
            reply = in.readByte() != 0;
            replay = in.readByte() != 0;
            bestPosts = in.readByte() != 0;
            unban = in.readByte() != 0;
            nextRank = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 1 for true and 0 for false, one byte per field in declaration order; a new flag
         * must go at the same position in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (approve ? 1 : 0));
            dest.writeByte((byte) (like ? 1 : 0));
            dest.writeByte((byte) (comment ? 1 : 0));
            dest.writeByte((byte) (commentLike ? 1 : 0));
            dest.writeByte((byte) (reply ? 1 : 0));
            dest.writeByte((byte) (replay ? 1 : 0));
            dest.writeByte((byte) (bestPosts ? 1 : 0));
            dest.writeByte((byte) (unban ? 1 : 0));
            dest.writeByte((byte) (nextRank ? 1 : 0));
        }

        /**
         * Required by Parcelable; newArray returns a null-filled array of the requested size.
         */
        public static final Creator<NotificationsSettingsModel> CREATOR = new Creator<NotificationsSettingsModel>() {
            @Override
            public NotificationsSettingsModel createFromParcel(Parcel in) {
                return new NotificationsSettingsModel(in);
            }

            @Override
            public NotificationsSettingsModel[] newArray(int size) {
                return new NotificationsSettingsModel[size];
            }
        };
    }

}
