/*
 * Model of a post comment, mapped from JSON by Gson and passed between Android components as a
 * Parcelable. Besides the server fields it carries local-only state: a direct parent link that
 * outranks parentId, a replies expander and an ignore flag. Display helpers build styled
 * CharSequences for the body, with a clickable addressee name, and for the time and rating line,
 * using TimeUtil for relative times. The type field separates real comments from ads in the same
 * list.
 */
package ru.briberia.android.models.comments;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.adapters.CommentsAbsAdapter;
import ru.briberia.android.utils.Text;
import ru.briberia.android.utils.TimeUtil;

public class Comment implements Parcelable {
    public int id;
    @SerializedName("text_fixed")
    public String text;
    @SerializedName("parent_id")
    public int parentId;
    public Integer rating;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("post_id")
    public int postId;
    public boolean visible;
    @SerializedName("root_id")
    public Integer rootId;
    public int order;
    @SerializedName("branch_size")
    public Integer branchSize;
    @SerializedName("user")
    public User owner;
    @SerializedName("parent_user")
    public User parentUser;
    @SerializedName("liked_by_me")
    public boolean likedByMe;
    @SerializedName("disliked_by_me")
    public boolean dislikedByMe;
    @SerializedName("bookmarked_by_me")
    public boolean bookmarkedByMe;
    public boolean editable;
    /**
     * Только для локальной работы !!!
     */
    public boolean isNeedToIgnore;
    public String type;

    /**
     * Локально добавленное ссылка на родительский комментарий вместо parentId
     * Имеет приоритет над parentId
     */
    public Comment parent;

    /**
     * Используется для того, чтобы раскрывать или нет ответы на комментарий
     */
    public CommentsAbsAdapter.RepliesExpander expander;

    /**
     * Needed by Gson and by CommentsNativeAdContainer's constructors; leaves every field at its
     * default.
     */
    public Comment () {}

    /**
     * With liked true, returns the relative age, or the label "Развернуть" when the comment is
     * hidden, followed by a grey "  |  " separator that getLikesCounter appends the count after;
     * with false, returns only the age.
     */
    public CharSequence getCreatedTime(boolean liked) {
        if (liked) {
            Text regular = new Text("  |  ").regular()
                    .color(BribeRiaApp.app().getResources().getColor(R.color.secret_category_50));
            return TextUtils.concat(visible ? TimeUtil.getPastTime(TimeUtil.parseToUnix(createdAt)) : "Развернуть", regular);
        }
        return TimeUtil.getPastTime(TimeUtil.parseToUnix(createdAt));
    }

    /**
     * Adds 600 (10 × 60) to the parsed creation time and compares with now; e.g. created at 1000,
     * it turns true from 1601.
     */
    public boolean passed10MinutesAfterCreating() {
        long secInTenMin = 10L * 60L;
        return TimeUtil.getUnixNow() > TimeUtil.parseToUnix(createdAt) + secInTenMin;
    }

    /**
     * Same check with 1200; created at 1000, it turns true from 1201.
     */
    public boolean passed20MinutesAfterCreating() {
        long secInTwentyMin = 20L * 60L;
        return TimeUtil.getUnixNow() > TimeUtil.parseToUnix(createdAt) + secInTwentyMin;
    }


    /**
     * When both a parent user and text exist, prefixes the text with the parent's full name in
     * badge colour, which calls the listener with that user on tap, then ", "; otherwise returns
     * the text, or "" when text is null.
     */
    public CharSequence getText(Context context, OnUserClickListener onUserClickListener) {
        if (parentUser != null && text != null) {
            Text parentNickname = new Text(parentUser.fullname).medium()
                    .clickable(null, (widget, textWidget, linkPosition) ->
                            onUserClickListener.onClick(parentUser), false)
                    .color(context.getResources().getColor(R.color.nav_menu_badge));

            return TextUtils.concat(parentNickname, ", ", text);
        }

        return text == null ? "" : text;
    }

    /**
     * Moderators get only the time with separator and no count; a zero count gives the bare time;
     * otherwise the separator is followed by the count, with "+" added for positives, e.g. 5 gives
     * "+5" and -3 stays "-3". Needs owner to be non-null.
     */
    public CharSequence getLikesCounter(Context context, int likesCount) {
        if (owner.isModerator()) { return getCreatedTime(true); }
        if (likesCount == 0) { return getCreatedTime(false); }

        Text text = new Text((likesCount > 0 ? "+" : "") + likesCount).medium()
                .color(context.getResources().getColor(R.color.nav_menu_badge));
        return TextUtils.concat(getCreatedTime(true), text);
    }

    public boolean isReply() {
        return parentId > 0 || parent != null;
    }

    /**
     * Returns this for a top-level comment and walks up the parent links otherwise, so C under B
     * under A yields A; a reply known only by parentId, with no parent link, yields null.
     */
    public Comment getRootParent() {
        return isReply() ? parent != null ? parent.getRootParent() : null : this;
    }

    /**
     * A null type counts as an ordinary comment.
     */
    public boolean isComment() {
        return type == null || "comment".equals(type);
    }

    public boolean isNativeAd() {
        return "ad".equals(type);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each nullable Integer is
     * preceded by a presence byte, 0 for null. parent, expander and isNeedToIgnore are not
     * parceled and come back at their defaults.
     */
    protected Comment(Parcel in) {
        id = in.readInt();
        text = in.readString();
        parentId = in.readInt();
        if (in.readByte() == 0) {
            rating = null;
        } else {
            rating = in.readInt();
        }
        createdAt = in.readString();
        postId = in.readInt();
        visible = in.readByte() != 0;
        if (in.readByte() == 0) {
            rootId = null;
        } else {
            rootId = in.readInt();
        }
        order = in.readInt();
        if (in.readByte() == 0) {
            branchSize = null;
        } else {
            branchSize = in.readInt();
        }
        owner = (User) in.readValue(User.class.getClassLoader());
        parentUser = (User) in.readValue(User.class.getClassLoader());
        likedByMe = in.readByte() != 0;
        dislikedByMe = in.readByte() != 0;
        bookmarkedByMe = in.readByte() != 0;
        editable = in.readByte() != 0;
        type = in.readString();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeInt(parentId);
        if (rating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rating);
        }
        dest.writeString(createdAt);
        dest.writeInt(postId);
        dest.writeByte((byte) (visible ? 1 : 0));
        if (rootId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rootId);
        }
        dest.writeInt(order);
        if (branchSize == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(branchSize);
        }
        dest.writeValue(owner);
        dest.writeValue(parentUser);
        dest.writeByte((byte) (likedByMe ? 1 : 0));
        dest.writeByte((byte) (dislikedByMe ? 1 : 0));
        dest.writeByte((byte) (bookmarkedByMe ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(type);
    }

    public interface OnUserClickListener {
        void onClick(User parentUser);
    }
}
