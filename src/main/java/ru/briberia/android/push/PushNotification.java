/*
 * Carries one push's fields from the FCM data map to the activity opened by its notification. The
 * Map constructor reads each known key when present and otherwise leaves ints at 0 and strings at
 * null. The Parcel constructor and writeToParcel move the same eight fields in one fixed order.
 * equals and hashCode both use all eight fields.
 */
package ru.briberia.android.push;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

public class PushNotification implements Parcelable {

    /**
     * Intent extra key under which the notification reaches the activity.
     */
    public static final String NOTIFICATION_KEY = "notification_key";

    /**
     * Values of the type field; they choose the badge to raise and the notification channel.
     */
    public static final String REPLY = "reply";
    public static final String COMMENT = "comment";
    public static final String LIKE = "like";
    public static final String APPROVE = "approve";
    public static final String CHAT_MESSAGE = "chat_message";
    public static final String BEST_POSTS_OF_THE_LAST_DAY = "best_posts";
    public static final String SYSTEM_MESSAGE = "system_message";

    /**
     * Rebuilds instances through the Parcel constructor when the intent extra is read back.
     */
    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @NonNull
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @NonNull
        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    public int badge;
    public int postId;
    public String type;
    public String message;
    public int commentId;
    @Nullable
    public String avatar;
    public String title;
    public int chatId;

    /**
     * Numeric values go through Integer.parseInt, so "12" gives 12, but a non-numeric value throws
     * NumberFormatException and aborts construction. A key that is present but mapped to null
     * throws NullPointerException on toString().
     */
    public PushNotification(Map data) {
        if (data.containsKey("badge")) {
            badge = Integer.parseInt(data.get("badge").toString());
        }
        if (data.containsKey("post_id")) {
            postId = Integer.parseInt(data.get("post_id").toString());
        }
        if (data.containsKey("type")) {
            type = data.get("type").toString();
        }
        if (data.containsKey("message")) {
            message = data.get("message").toString();
        }
        if (data.containsKey("comment_id")) {
            commentId = Integer.parseInt(data.get("comment_id").toString());
        }
        if (data.containsKey("avatar")) {
            avatar = data.get("avatar").toString();
        }
        if (data.containsKey("title")) {
            title = data.get("title").toString();
        }
        if (data.containsKey("chat_id")) {
            chatId = Integer.parseInt(data.get("chat_id").toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PushNotification that = (PushNotification) o;
        // Ints are compared directly and strings through Objects.equals, so two null titles count
        // as equal.
        return badge == that.badge && postId == that.postId && commentId == that.commentId &&
                chatId == that.chatId && Objects.equals(type, that.type) &&
                Objects.equals(message, that.message) && Objects.equals(avatar, that.avatar) &&
                Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances hash alike.
        return Objects.hash(badge, postId, type, message, commentId, avatar, title, chatId);
    }

    /**
     * Reads must follow exactly the order writeToParcel uses; the values carry no tags, so
     * swapping two reads would mix up fields.
     */
    protected PushNotification(Parcel in) {
        badge = in.readInt();
        postId = in.readInt();
        type = in.readString();
        message = in.readString();
        commentId = in.readInt();
        avatar = in.readString();
        title = in.readString();
        chatId = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badge);
        dest.writeInt(postId);
        dest.writeString(type);
        dest.writeString(message);
        dest.writeInt(commentId);
        // writeString accepts null, so a missing avatar or title comes back as null.
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeInt(chatId);
    }
}
