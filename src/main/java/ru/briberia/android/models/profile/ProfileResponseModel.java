/*
 * Carries a user profile from the server and lets it pass between Android components through a
 * Parcel. Gson fills User from snake_case keys, and the outer model wraps it in one user field.
 * writeToParcel emits fields in a fixed order and the Parcel constructor consumes them in that
 * same order, because a Parcel stores no field names. User also derives a display name and an
 * authorization check.
 */
package ru.briberia.android.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.notifications.NotificationsModel;

public class ProfileResponseModel implements Parcelable {
    /**
     * Boxed Integer and Boolean fields stay null when the JSON key is missing, while primitives
     * fall back to 0 or false; the parcel code keeps that null with marker bytes.
     */
    public static class User implements Parcelable {
        public int id;
        public String fullname;
        public String location;
        public Integer rating;
        public String email;
        @SerializedName("vk_name")
        public String vkName;
        @SerializedName("fb_name")
        public String fbName;
        public int rank;
        public String avatar;
        @SerializedName("avatar_small")
        public String avatarSmall;
        @SerializedName("show_comments")
        public Boolean showComments;
        @SerializedName("show_likes")
        public Boolean showLikes;
        public String role;
        @SerializedName("remain_posts_today")
        public int remainPostsToday;
        public Integer badge;
        public Boolean banned;
        @SerializedName("banned_count")
        public Integer bannedCount;
        @SerializedName("banned_until")
        public String bannedUntil;
        @SerializedName("device_id")
        public String deviceId;
        @SerializedName("device_registered")
        public Boolean deviceRegistered;
        public NotificationsModel.NotificationsSettingsModel notifications;
        @SerializedName("likes_count")
        public int likesCount;
        @SerializedName("posts_count")
        public int postsCount;
        @SerializedName("comments_count")
        public int commentsCount;
        public Boolean vk;
        public Boolean fb;
        @SerializedName("underside_posts_count")
        public int undersidePostsCount;
        @SerializedName("default_avatar_url")
        public String defaultAvatarUrl;
        @SerializedName("ad_show")
        public Boolean adShow;
        @SerializedName("ad_hide_until")
        public String adHideUntil;
        public Boolean vip;

        /**
         * Public no-argument constructor, separate from the Parcel one, so an empty User can be
         * created and filled field by field.
         */
        public User() {
        }

        /**
         * Reads back exactly the sequence writeToParcel wrote; changing the order on one side only
         * shifts every later read and yields wrong values or an exception.
         */
        protected User(Parcel in) {
            id = in.readInt();
            fullname = in.readString();
            location = in.readString();
            // A leading byte flags presence: 0 means null and no int follows, otherwise the next
            // int is the value, so rating 7 arrives as byte 1 then int 7.
            rating = in.readByte() == 0 ? null : in.readInt();
            email = in.readString();
            vkName = in.readString();
            fbName = in.readString();
            rank = in.readInt();
            avatar = in.readString();
            avatarSmall = in.readString();
            // Nullable Booleans use one tri-state byte: 2 restores null, 0 false and any other
            // value true.
            byte tmpShowComments = in.readByte();
            showComments = tmpShowComments == 2 ? null : tmpShowComments != 0;
            byte tmpShowLikes = in.readByte();
            showLikes = tmpShowLikes == 2 ? null : tmpShowLikes != 0;
            role = in.readString();
            remainPostsToday = in.readInt();
            badge = in.readByte() == 0 ? null : in.readInt();
            byte tmpBanned = in.readByte();
            banned = tmpBanned == 2 ? null : tmpBanned != 0;
            bannedCount = in.readByte() == 0 ? null : in.readInt();
            bannedUntil = in.readString();
            deviceId = in.readString();
            byte tmpDeviceRegistered = in.readByte();
            deviceRegistered = tmpDeviceRegistered == 2 ? null : tmpDeviceRegistered != 0;
            // readValue reads the type tag writeValue stored, and this class loader lets it find
            // the settings CREATOR; a null field comes back null.
            notifications = (NotificationsModel.NotificationsSettingsModel) in.readValue(NotificationsModel.NotificationsSettingsModel.class.getClassLoader());
            likesCount = in.readInt();
            postsCount = in.readInt();
            commentsCount = in.readInt();
            byte tmpVk = in.readByte();
            vk = tmpVk == 2 ? null : tmpVk != 0;
            byte tmpFb = in.readByte();
            fb = tmpFb == 2 ? null : tmpFb != 0;
            undersidePostsCount = in.readInt();
            defaultAvatarUrl = in.readString();
            byte tmpAdShow = in.readByte();
            adShow = tmpAdShow == 2 ? null : tmpAdShow != 0;
            adHideUntil = in.readString();
            byte tmpVip = in.readByte();
            vip = tmpVip == 2 ? null : tmpVip != 0;
        }

        /**
         * Field order here is the wire format read by User(Parcel); flags is unused since no
         * nested Parcelable is written with writeParcelable.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(fullname);
            dest.writeString(location);
            // Presence byte 0 for null, else 1 followed by the int; badge and bannedCount use the
            // same scheme.
            if (rating == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(rating);
            }
            dest.writeString(email);
            dest.writeString(vkName);
            dest.writeString(fbName);
            dest.writeInt(rank);
            dest.writeString(avatar);
            dest.writeString(avatarSmall);
            // Tri-state encoding: 2 for null, 1 for true, 0 for false, so showComments false reads
            // back as false, not null.
            if (showComments == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (showComments ? 1 : 0));
            }
            if (showLikes == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (showLikes ? 1 : 0));
            }
            dest.writeString(role);
            dest.writeInt(remainPostsToday);
            if (badge == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(badge);
            }
            if (banned == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (banned ? 1 : 0));
            }
            if (bannedCount == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(bannedCount);
            }
            dest.writeString(bannedUntil);
            dest.writeString(deviceId);
            if (deviceRegistered == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (deviceRegistered ? 1 : 0));
            }
            // writeValue prefixes a type tag and the Parcelable's class name, so it can also carry
            // null.
            dest.writeValue(notifications);
            dest.writeInt(likesCount);
            dest.writeInt(postsCount);
            dest.writeInt(commentsCount);
            if (vk == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (vk ? 1 : 0));
            }
            if (fb == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (fb ? 1 : 0));
            }
            dest.writeInt(undersidePostsCount);
            dest.writeString(defaultAvatarUrl);
            if (adShow == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (adShow ? 1 : 0));
            }
            dest.writeString(adHideUntil);
            if (vip == null) {
                dest.writeByte((byte) 2);
            } else {
                dest.writeByte((byte) (vip ? 1 : 0));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        /**
         * Returns fullname when it has text; for null or empty it formats the anonim string
         * resource with the numeric id, so id 42 yields that template filled with 42. Needs
         * BribeRiaApp.app() to return the running application.
         */
        public String getName() {
            if (fullname != null && !fullname.isEmpty()) {
                return fullname;
            }

            return BribeRiaApp.app().getString(R.string.anonim, id);
        }

        /**
         * True when any of email, vkName or fbName is non-null and non-empty; email "" with vkName
         * "x" counts as authorized, all three null does not.
         */
        public boolean isAuthorized() {
            return (this.email != null && !this.email.isEmpty())
                    || (this.vkName != null && !this.vkName.isEmpty())
                    || (this.fbName != null && !this.fbName.isEmpty());
        }

    }

    public User user;

    /**
     * Reads user with User's class loader so the Parcel can resolve the class name writeParcelable
     * stored.
     */
    protected ProfileResponseModel(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the fields, which lets the constructor
        // above rebuild a User, or null.
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the model when it is read back from a Parcel.
     */
    public static final Creator<ProfileResponseModel> CREATOR = new Creator<ProfileResponseModel>() {
        @Override
        public ProfileResponseModel createFromParcel(Parcel in) {
            return new ProfileResponseModel(in);
        }

        @Override
        public ProfileResponseModel[] newArray(int size) {
            return new ProfileResponseModel[size];
        }
    };
}
