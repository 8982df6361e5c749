/*
 * Keeps the signed-in user's profile as one cached User object backed by the "user_prefs"
 * shared-preferences file, with the auth token stored under its own "auth_token" key. me() loads
 * the cache from preferences on first use; update() replaces the whole profile, and the per-field
 * setters change one value. Each setter writes the value to preferences first and then to the
 * cached object. Logging out runs clearUserInfo(), which drops the cache, wipes both preference
 * stores and several user-specific keys, and deletes the Firebase push identity on a background
 * task. Badge changes post badgesNotify so the UI can refresh.
 */
package ru.briberia.android.managers;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.utils.Log;

public class UserManager {

    /**
     * Tag shared by every log line here and by the background push-token task.
     */
    private static final String TAG = Log.getNormalizedTag(UserManager.class);

    /**
     * Cached profile, guarded by the class lock in me(), update() and
     * clearUserInfoFromPrefsAndMemory(). It is null until first read and again after logout, and
     * the next me() call rebuilds it from preferences.
     */
    private static User me;

    /**
     * Lazily builds the cache from preferences, so it never returns null. After a logout it
     * returns a User built from the emptied preferences, holding whatever defaults PrefsManager
     * returns for missing keys.
     */
    public synchronized static User me() {
        if (me == null) {
            me = getUserFromPrefs();
        }
        return me;
    }

    /**
     * Copies each stored field back into a fresh User. Keys read with an explicit null default
     * stay null when absent, and the other keys fall back to PrefsManager's own defaults. The auth
     * token is read from the separate "auth_token" key, not from "user_prefs".
     */
    private synchronized static User getUserFromPrefs() {
        User user = new User();
        user.id = PrefsManager.getInt("user_prefs", "id");
        user.fullname = PrefsManager.getString("user_prefs", "fullname");
        user.location = PrefsManager.getString("user_prefs", "location", null);
        user.rating = PrefsManager.getInt("user_prefs", "rating");
        user.email = PrefsManager.getString("user_prefs", "email", null);
        user.bio = PrefsManager.getString("user_prefs", "bio", null);
        user.vkName = PrefsManager.getString("user_prefs", "vkName", null);
        user.fbName = PrefsManager.getString("user_prefs", "fbName", null);
        user.rank = PrefsManager.getInt("user_prefs", "rank");
        user.avatar = PrefsManager.getString("user_prefs", "avatar");
        user.avatarSmall = PrefsManager.getString("user_prefs", "avatarSmall");
        user.showComments = PrefsManager.getBool("user_prefs", "showComments");
        user.showLikes = PrefsManager.getBool("user_prefs", "showLikes");
        user.enableChat = PrefsManager.getBool("user_prefs", "enableChat");
        user.role = PrefsManager.getString("user_prefs", "role");
        user.remainSecretsToday = PrefsManager.getInt("user_prefs", "remainSecretsToday");
        user.activityBadge = PrefsManager.getInt("user_prefs", "activityBadge");
        user.chatMessageBadge = PrefsManager.getInt("user_prefs", "chatMessageBadge");
        user.banned = PrefsManager.getBool("user_prefs", "banned");
        user.bannedCount = PrefsManager.getInt("user_prefs", "bannedCount");
        user.bannedUntil = PrefsManager.getString("user_prefs", "bannedUntil", null);
        user.bookmarksCount = PrefsManager.getInt("user_prefs", "bookmarksCount");
        user.likesCount = PrefsManager.getInt("user_prefs", "likesCount");
        user.secretsCount = PrefsManager.getInt("user_prefs", "secretsCount");
        user.commentsCount = PrefsManager.getInt("user_prefs", "commentsCount");
        user.undersideSecretsToday = PrefsManager.getInt("user_prefs", "undersideSecretsToday");
        user.undersideSecretsCount = PrefsManager.getInt("user_prefs", "undersideSecretsCount");
        user.undersideAvailable = PrefsManager.getBool("user_prefs", "undersideAvailable");
        user.defaultAvatarUrl = PrefsManager.getString("user_prefs", "defaultAvatarUrl");
        user.hideCrown = PrefsManager.getBool("user_prefs", "hideCrown");
        user.vipUntil = PrefsManager.getString("user_prefs", "vipUntil", null);
        user.vip = PrefsManager.getBool("user_prefs", "vip");
        user.verifiedEmail = PrefsManager.getBool("user_prefs", "verifiedEmail");
        user.chatActivated = PrefsManager.getBool("user_prefs", "chatActivated");
        // Read from its own key so that clearing the "user_prefs" file does not remove it. Only
        // clearAuthToken() does.
        user.authToken = PrefsManager.getString("auth_token");

        return user;
    }

    /**
     * Replaces the whole profile; user must be non-null because updateUserPrefs reads its fields.
     * The cache is set before saving because updateUserPrefs calls setAuthToken, which writes
     * through me(). With me already pointing at user, the token lands on this same object instead
     * of a profile freshly loaded from old preferences. The lock is reentrant, so that nested me()
     * call does not block.
     */
    public synchronized static void update(User user) {
        me = user;
        Log.d(TAG, "Profile in memory has been updated");

        // Update profile in shared prefs storage
        updateUserPrefs(user);

        // Write all fields in logs
        Log.d(TAG, "Id: " + me.id);
        Log.d(TAG, "Fullname: " + me.fullname);
        Log.d(TAG, "Location: " + me.location);
        Log.d(TAG, "Rating: " + me.rating);
        Log.d(TAG, "Email: " + me.email);
        Log.d(TAG, "Bio: " + me.bio);
        Log.d(TAG, "VK name: " + me.vkName);
        Log.d(TAG, "FB name: " + me.fbName);
        Log.d(TAG, "Rank: " + me.rank);
        Log.d(TAG, "Avatar: " + me.avatar);
        Log.d(TAG, "Avatar small: " + me.avatarSmall);
        Log.d(TAG, "Show comments: " + me.showComments);
        Log.d(TAG, "Show likes: " + me.showLikes);
        Log.d(TAG, "Chat enabled: " + me.enableChat);
        Log.d(TAG, "Role: " + me.role);
        Log.d(TAG, "Remain posts today: " + me.remainSecretsToday);
        Log.d(TAG, "Activity badge: " + me.activityBadge);
        Log.d(TAG, "Chat message badge: " + me.chatMessageBadge);
        Log.d(TAG, "Banned: " + me.banned);
        Log.d(TAG, "Banned count: " + me.bannedCount);
        Log.d(TAG, "Banned until: " + me.bannedUntil);
        Log.d(TAG, "Bookmarks count: " + me.bookmarksCount);
        Log.d(TAG, "Likes count: " + me.likesCount);
        Log.d(TAG, "Secrets count: " + me.secretsCount);
        Log.d(TAG, "Comments count: " + me.commentsCount);
        Log.d(TAG, "Underside secrets today: " + me.undersideSecretsToday);
        Log.d(TAG, "Underside secrets count: " + me.undersideSecretsCount);
        Log.d(TAG, "Underside available: " + me.undersideAvailable);
        Log.d(TAG, "Default avatar: " + me.defaultAvatarUrl);
        Log.d(TAG, "Hide crown: " + me.hideCrown);
        Log.d(TAG, "VIP until: " + me.vipUntil);
        Log.d(TAG, "VIP: " + me.vip);
        Log.d(TAG, "Email verified: " + me.verifiedEmail);
        Log.d(TAG, "Chat activated: " + me.chatActivated);
        // The token itself is never logged; only whether it is present.
        Log.d(TAG, "Auth token: " + (me.authToken == null ? "null" : "<hidden>"));

        // Tells the UI that badge counts may have changed, since the new profile carries new
        // activity and chat badges.
        NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);
    }

    /**
     * Writes every field under the same keys getUserFromPrefs reads, so a save followed by a
     * reload gives back the same values. A key added to one method must be added to the other.
     * This method takes no lock of its own and is reached only from update(), which holds the
     * class lock.
     */
    private static void updateUserPrefs(User user) {
        Log.d(TAG, "Start saving profile in to prefs");
        setAuthToken(user.authToken);
        PrefsManager.save("user_prefs", "id", user.id);
        PrefsManager.save("user_prefs", "fullname", user.fullname);
        PrefsManager.save("user_prefs", "location", user.location);
        PrefsManager.save("user_prefs", "rating", user.rating);
        PrefsManager.save("user_prefs", "email", user.email);
        PrefsManager.save("user_prefs", "bio", user.bio);
        PrefsManager.save("user_prefs", "vkName", user.vkName);
        PrefsManager.save("user_prefs", "fbName", user.fbName);
        PrefsManager.save("user_prefs", "rank", user.rank);
        PrefsManager.save("user_prefs", "avatar", user.avatar);
        PrefsManager.save("user_prefs", "avatarSmall", user.avatarSmall);
        PrefsManager.save("user_prefs", "showComments", user.showComments);
        PrefsManager.save("user_prefs", "showLikes", user.showLikes);
        PrefsManager.save("user_prefs", "enableChat", user.enableChat);
        PrefsManager.save("user_prefs", "role", user.role);
        PrefsManager.save("user_prefs", "remainSecretsToday", user.remainSecretsToday);
        PrefsManager.save("user_prefs", "activityBadge", user.activityBadge);
        PrefsManager.save("user_prefs", "chatMessageBadge", user.chatMessageBadge);
        PrefsManager.save("user_prefs", "banned", user.banned);
        PrefsManager.save("user_prefs", "bannedCount", user.bannedCount);
        PrefsManager.save("user_prefs", "bannedUntil", user.bannedUntil);
        PrefsManager.save("user_prefs", "bookmarksCount", user.bookmarksCount);
        PrefsManager.save("user_prefs", "likesCount", user.likesCount);
        PrefsManager.save("user_prefs", "secretsCount", user.secretsCount);
        PrefsManager.save("user_prefs", "commentsCount", user.commentsCount);
        PrefsManager.save("user_prefs", "undersideSecretsToday", user.undersideSecretsToday);
        PrefsManager.save("user_prefs", "undersideSecretsCount", user.undersideSecretsCount);
        PrefsManager.save("user_prefs", "undersideAvailable", user.undersideAvailable);
        PrefsManager.save("user_prefs", "defaultAvatarUrl", user.defaultAvatarUrl);
        PrefsManager.save("user_prefs", "hideCrown", user.hideCrown);
        PrefsManager.save("user_prefs", "vipUntil", user.vipUntil);
        PrefsManager.save("user_prefs", "vip", user.vip);
        PrefsManager.save("user_prefs", "verifiedEmail", user.verifiedEmail);
        PrefsManager.save("user_prefs", "chatActivated", user.chatActivated);
        Log.d(TAG, "Profile has been saved in prefs");
    }

    /**
     * Full logout. The profile and token are cleared first, then the feed note size is set back to
     * 15.0 and the listed user-specific keys and the app cache are cleared. After this, me()
     * returns an empty profile.
     */
    public static void clearUserInfo() {
        clearUserInfoFromPrefsAndMemory();

        FeedUtil.INSTANCE.setNoteSize(15.0F);

        // Clear user specific preferences
        PrefsManager.remove("pin_code");
        PrefsManager.remove("comments_hash");
        PrefsManager.remove("opened_categories_history");
        PrefsManager.remove("search_history");
        PrefsManager.remove("feed_last_viewed_post_id");

        BribeRiaApp.clearCache();

        Log.e(TAG, "User info has been cleared");
    }

    /**
     * Clears only the profile, the token and the push identity, not the other user-specific keys.
     * Setting me to null before wiping preferences means no later me() call can reuse the old
     * object.
     */
    public synchronized static void clearUserInfoFromPrefsAndMemory() {
        me = null;

        // Clear user profile in shared pref storage
        clearUserPrefs();

        // Reset auth token
        clearAuthToken();
        // Delete push token
        unsubscribeFromPushNotifications();
    }

    /**
     * Clears the entire "user_prefs" file in one edit; apply() writes to disk asynchronously.
     */
    private static void clearUserPrefs() {
        PrefsManager.getPrefs("user_prefs").edit().clear().apply();
    }

    /**
     * Firebase's deleteInstanceId() blocks on network I/O, so it runs in an AsyncTask, not on the
     * calling thread. Each call starts a new task, because an AsyncTask instance can be executed
     * only once.
     */
    public static void unsubscribeFromPushNotifications() {
        new DeletePushNotificationsTokenTask().execute();
    }

    /**
     * This setter and the ones below persist first and then update the cache. If the cache is
     * empty, me() reloads it from preferences that already hold the new value, so both stay in
     * step.
     */
    public static void setRemainSecretsToday(int remainSecretsToday) {
        PrefsManager.saveSynchronized("user_prefs", "remainSecretsToday", remainSecretsToday);
        me().remainSecretsToday = remainSecretsToday;
    }

    /**
     * Also posts badgesNotify, because this count is shown as a badge.
     */
    public static void setActivityBadge(int activityBadge) {
        PrefsManager.saveSynchronized("user_prefs", "activityBadge", activityBadge);
        me().activityBadge = activityBadge;
        NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);
    }

    /**
     * Like setActivityBadge, it posts badgesNotify so the chat badge refreshes.
     */
    public static void setChatMessageBadge(int chatMessageBadge) {
        PrefsManager.saveSynchronized("user_prefs", "chatMessageBadge", chatMessageBadge);
        me().chatMessageBadge = chatMessageBadge;
        NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);
    }

    public static void setBanned(boolean banned) {
        PrefsManager.saveSynchronized("user_prefs", "banned", banned);
        me().banned = banned;
    }

    public static void setBannedCount(int bannedCount) {
        PrefsManager.saveSynchronized("user_prefs", "bannedCount", bannedCount);
        me().bannedCount = bannedCount;
    }

    public static void setBannedUntil(String bannedUntil) {
        PrefsManager.saveSynchronized("user_prefs", "bannedUntil", bannedUntil);
        me().bannedUntil = bannedUntil;
    }

    public static void setBookmarksCount(int bookmarksCount) {
        PrefsManager.saveSynchronized("user_prefs", "bookmarksCount", bookmarksCount);
        me().bookmarksCount = bookmarksCount;
    }

    public static void setLikesCount(int likesCount) {
        PrefsManager.saveSynchronized("user_prefs", "likesCount", likesCount);
        me().likesCount = likesCount;
    }

    public static void setSecretsCount(int secretsCount) {
        PrefsManager.saveSynchronized("user_prefs", "secretsCount", secretsCount);
        me().secretsCount = secretsCount;
    }

    public static void setCommentsCount(int commentsCount) {
        PrefsManager.saveSynchronized("user_prefs", "commentsCount", commentsCount);
        me().commentsCount = commentsCount;
    }

    /**
     * Ignores negative input, and ignores every call once the cached value is -1. For example,
     * with the cached value -1, setUndersideSecretsToday(3) changes nothing. With the cached value
     * 2, setUndersideSecretsToday(-5) also changes nothing. Only update() with a new profile can
     * move the value away from -1.
     */
    public static void setUndersideSecretsToday(int undersideSecretsToday) {
        if (undersideSecretsToday < 0 || me().undersideSecretsToday == -1) {
            return;
        }
        PrefsManager.saveSynchronized("user_prefs", "undersideSecretsToday", undersideSecretsToday);
        me().undersideSecretsToday = undersideSecretsToday;
    }

    public static void setUndersideSecretsCount(int undersideSecretsCount) {
        PrefsManager.saveSynchronized("user_prefs", "undersideSecretsCount", undersideSecretsCount);
        me().undersideSecretsCount = undersideSecretsCount;
    }

    public static void setVip(boolean vip) {
        PrefsManager.saveSynchronized("user_prefs", "vip", vip);
        me().vip = vip;
    }

    public static void setChatActivated(boolean chatActivated) {
        PrefsManager.saveSynchronized("user_prefs", "chatActivated", chatActivated);
        me().chatActivated = chatActivated;
    }

    /**
     * Stores the token under the standalone "auth_token" key that getUserFromPrefs reads. It is
     * called from update() while the class lock is held.
     */
    public static void setAuthToken(String authToken) {
        PrefsManager.saveSynchronized("auth_token", authToken);
        me().authToken = authToken;
    }

    /**
     * Removes only the stored key; the cached User is not touched. On the logout path the cache
     * has already been set to null.
     */
    public static void clearAuthToken() {
        PrefsManager.removeSynchronized("auth_token");
    }


    /**
     * Deletes this install's Firebase instance ID, which also invalidates its push token. A
     * failure is logged and swallowed, so logout continues even when the deletion did not happen.
     */
    private static class DeletePushNotificationsTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocking network call; an IOException lands in the catch below and nothing is
                // retried.
                FirebaseInstanceId.getInstance().deleteInstanceId();
                Log.i(TAG, "Push token has been deleted");
            } catch (IOException e) {
                Log.e(TAG, "Can't delete Push token", e);
            }
            return null;
        }
    }

}
