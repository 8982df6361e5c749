/*
 * Models a user profile that Gson fills from JSON and that can pass between Android components as
 * a Parcelable. The protected Parcel constructor and writeToParcel walk the same 38 fields in the
 * same order, so any field change must be made in both places. equals compares all 38 fields,
 * while hashCode uses only id, which keeps equal objects in the same hash bucket. Small helper
 * methods derive login state and role from the fields.
 */
package ru.briberia.android.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.utils.MainUtil;

public class User implements Parcelable {

    /**
     * Fields without SerializedName match the JSON key of the same name, and any field missing
     * from the JSON keeps its Java default of 0, false or null.
     */
    public int id;
    public String fullname;
    public String location;
    public int rating;
    public String email;

    @SerializedName("bio")
    public String bio;

    @SerializedName("vk_name")
    public String vkName;

    @SerializedName("fb_name")
    public String fbName;

    public int rank;

    public String avatar;

    @SerializedName("avatar_small")
    public String avatarSmall;

    @SerializedName("show_comments")
    public boolean showComments;

    @SerializedName("show_likes")
    public boolean showLikes;

    @SerializedName("enable_chat")
    public boolean enableChat;

    public String role;

    @SerializedName("remain_secrets_today")
    public int remainSecretsToday;

    @SerializedName("activity_badge")
    public int activityBadge;

    @SerializedName("chat_message_badge")
    public int chatMessageBadge;

    public boolean banned;

    @SerializedName("banned_count")
    public int bannedCount;

    @SerializedName("banned_until")
    public String bannedUntil;

    @SerializedName("bookmarks_count")
    public int bookmarksCount;

    @SerializedName("likes_count")
    public int likesCount;

    @SerializedName("secrets_count")
    public int secretsCount;

    @SerializedName("comments_count")
    public int commentsCount;

    @SerializedName("underside_secrets_today")
    public int undersideSecretsToday;

    @SerializedName("underside_secrets_count")
    public int undersideSecretsCount;

    @SerializedName("underside_available")
    public boolean undersideAvailable;

    @SerializedName("default_avatar_url")
    public String defaultAvatarUrl;

    @SerializedName("hide_crown")
    public boolean hideCrown;

    @SerializedName("vip_until")
    public String vipUntil;

    public boolean vip;

    @SerializedName("verified_email")
    public boolean verifiedEmail;

    @SerializedName("banned_me")
    public boolean bannedMe;

    @SerializedName("banned_by_me")
    public boolean bannedByMe;

    @SerializedName("chat_activated")
    public boolean chatActivated;

    @SerializedName("auth_token")
    public String authToken;

    /**
     * The JSON key removed lands in isUserDeleted, so the Java name differs from the key.
     */
    @SerializedName("removed")
    public boolean isUserDeleted;

    /**
     * Returns true when at least one of email, vkName or fbName is non-null and non-empty. For
     * example, email null, vkName "" and fbName "x" gives true, but all three null or empty gives
     * false.
     */
    public boolean isAuthorized() {
        return !((email == null || email.isEmpty()) && (vkName == null || vkName.isEmpty()) && (fbName == null || fbName.isEmpty()));
    }

    /**
     * Each role check compares the exact, case-sensitive string; a null role makes all three
     * checks false, because equals is called on the literal.
     */
    public boolean isAdmin() {
        return "admin".equals(role);
    }
    public boolean isKeeper() { return "keeper".equals(role); }
    public boolean isModerator() {
        return "moderator".equals(role);
    }

    /**
     * Fills the string resource with this user's id and needs the application instance from
     * BribeRiaApp.app().
     */
    public String getDefaultFullname() {
        return BribeRiaApp.app().getString(R.string.anonim, id);
    }

    /**
     * A public no-arg constructor leaves every field at its default until Gson or a caller fills
     * it.
     */
    public User() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only would shift the values into the wrong fields. Each
     * boolean is restored from a single byte, and any nonzero byte reads as true.
     */
    protected User(Parcel in) {
        id = in.readInt();
        fullname = in.readString();
        location = in.readString();
        rating = in.readInt();
        email = in.readString();
        bio = in.readString();
        vkName = in.readString();
        fbName = in.readString();
        rank = in.readInt();
        avatar = in.readString();
        avatarSmall = in.readString();
        showComments = in.readByte() != 0;
        showLikes = in.readByte() != 0;
        enableChat = in.readByte() != 0;
        role = in.readString();
        remainSecretsToday = in.readInt();
        activityBadge = in.readInt();
        chatMessageBadge = in.readInt();
        banned = in.readByte() != 0;
        bannedCount = in.readInt();
        bannedUntil = in.readString();
        bookmarksCount = in.readInt();
        likesCount = in.readInt();
        secretsCount = in.readInt();
        commentsCount = in.readInt();
        undersideSecretsToday = in.readInt();
        undersideSecretsCount = in.readInt();
        undersideAvailable = in.readByte() != 0;
        defaultAvatarUrl = in.readString();
        hideCrown = in.readByte() != 0;
        vipUntil = in.readString();
        vip = in.readByte() != 0;
        verifiedEmail = in.readByte() != 0;
        bannedMe = in.readByte() != 0;
        bannedByMe = in.readByte() != 0;
        chatActivated = in.readByte() != 0;
        authToken = in.readString();
        isUserDeleted = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object object){
        // Returns false early for null and for a different runtime class, so an instance of a
        // subclass never equals a plain User.
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;
        // This identity shortcut comes only after the type checks, but it still skips the
        // field-by-field walk.
        if (this == object) return true;
        User user = (User) object;

                // Fields are compared one at a time and the first mismatch returns false; string
                // fields go through MainUtil.isStringsEquals, all other fields through ==.
                if (id != user.id) return false;
                if (!MainUtil.isStringsEquals(fullname, user.fullname)) return false;
                if (!MainUtil.isStringsEquals(location, user.location)) return false;
                if (rating != user.rating) return false;
                if (!MainUtil.isStringsEquals(email, user.email)) return false;
                if (!MainUtil.isStringsEquals(bio, user.bio)) return false;
                if (!MainUtil.isStringsEquals(vkName, user.vkName)) return false;
                if (!MainUtil.isStringsEquals(fbName, user.fbName)) return false;
                if (rank != user.rank) return false;
                if (!MainUtil.isStringsEquals(avatar, user.avatar)) return false;
                if (!MainUtil.isStringsEquals(avatarSmall, user.avatarSmall)) return false;
                if (showComments != user.showComments) return false;
                if (showLikes != user.showLikes) return false;
                if (enableChat != user.enableChat) return false;
                if (!MainUtil.isStringsEquals(role, user.role)) return false;
                if (remainSecretsToday != user.remainSecretsToday) return false;
                if (activityBadge != user.activityBadge) return false;
                if (chatMessageBadge != user.chatMessageBadge) return false;
                if (banned != user.banned) return false;
                if (bannedCount != user.bannedCount) return false;
                if (!MainUtil.isStringsEquals(bannedUntil, user.bannedUntil)) return false;
                if (bookmarksCount != user.bookmarksCount) return false;
                if (likesCount != user.likesCount) return false;
                if (secretsCount != user.secretsCount) return false;
                if (commentsCount != user.commentsCount) return false;
                if (undersideSecretsToday != user.undersideSecretsToday) return false;
                if (undersideSecretsCount != user.undersideSecretsCount) return false;
                if (undersideAvailable != user.undersideAvailable) return false;
                if (!MainUtil.isStringsEquals(defaultAvatarUrl, user.defaultAvatarUrl)) return false;
                if (hideCrown != user.hideCrown) return false;
                if (!MainUtil.isStringsEquals(vipUntil, user.vipUntil)) return false;
                if (vip != user.vip) return false;
                if (verifiedEmail != user.verifiedEmail) return false;
                if (bannedMe != user.bannedMe) return false;
                if (bannedByMe != user.bannedByMe) return false;
                if (chatActivated != user.chatActivated) return false;
                if (!MainUtil.isStringsEquals(authToken, user.authToken)) return false;

        // Reaching this line means the first 37 fields all matched, so the deleted flag alone
        // decides the result.
        return isUserDeleted == user.isUserDeleted;
    }

    @Override
    public int hashCode() {
        // Users that are equal always share an id and therefore a hash code; users who differ only
        // in other fields will collide, which is allowed but makes hashed lookups scan more
        // entries.
        return id;
    }

    @Override
    public int describeContents() {
        // Returning 0 marks that nothing special, such as a file descriptor, is flattened into the
        // Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same 38 fields in the order the Parcel constructor reads them back, including
        // authToken, so the token travels inside the Parcel as well.
        dest.writeInt(id);
        dest.writeString(fullname);
        dest.writeString(location);
        dest.writeInt(rating);
        dest.writeString(email);
        dest.writeString(bio);
        dest.writeString(vkName);
        dest.writeString(fbName);
        dest.writeInt(rank);
        dest.writeString(avatar);
        dest.writeString(avatarSmall);
        // Each boolean is written as one byte, 1 for true and 0 for false, which the reader turns
        // back with a nonzero test.
        dest.writeByte((byte) (showComments ? 1 : 0));
        dest.writeByte((byte) (showLikes ? 1 : 0));
        dest.writeByte((byte) (enableChat ? 1 : 0));
        dest.writeString(role);
        dest.writeInt(remainSecretsToday);
        dest.writeInt(activityBadge);
        dest.writeInt(chatMessageBadge);
        dest.writeByte((byte) (banned ? 1 : 0));
        dest.writeInt(bannedCount);
        dest.writeString(bannedUntil);
        dest.writeInt(bookmarksCount);
        dest.writeInt(likesCount);
        dest.writeInt(secretsCount);
        dest.writeInt(commentsCount);
        dest.writeInt(undersideSecretsToday);
        dest.writeInt(undersideSecretsCount);
        dest.writeByte((byte) (undersideAvailable ? 1 : 0));
        dest.writeString(defaultAvatarUrl);
        dest.writeByte((byte) (hideCrown ? 1 : 0));
        dest.writeString(vipUntil);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (verifiedEmail ? 1 : 0));
        dest.writeByte((byte) (bannedMe ? 1 : 0));
        dest.writeByte((byte) (bannedByMe ? 1 : 0));
        dest.writeByte((byte) (chatActivated ? 1 : 0));
        dest.writeString(authToken);
        dest.writeByte((byte) (isUserDeleted ? 1 : 0));
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild User objects from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the given size in which every slot is null, for the caller to
            // fill.
            return new User[size];
        }
    };
}
