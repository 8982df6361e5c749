/*
 * Declares the program's shared constants and builds two product-ID lists. Flags, string keys and
 * a base URL sit at the top level. The nested User class holds camelCase field names, and the
 * nested Billing class fills its two lists in a static block. No method is declared, so nothing
 * here depends on call order except the one-time initialization of Billing.
 */
package ru.briberia.android;

import java.util.ArrayList;

/**
 * The class is final, so it cannot be subclassed. All members are static and are reached as
 * Constants.NAME or through the nested classes.
 */
public final class Constants {

    /**
     * These static final booleans have constant initializers, so they are compile-time constants
     * that javac inlines into every class that reads them. After changing either value, the
     * classes that use it must be recompiled, or they keep the old value.
     */
    public static final boolean IS_DEBUG = false;
    public static final boolean IS_BILLING_TEST = false;

    /**
     * Each string here is also an inlined compile-time constant, and the string value is what any
     * lookup matches on. Changing a value makes data written under the old string unreachable
     * through the new one.
     */
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String FIRST_LAUNCH_TIME = "first_launch_time";

    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_2_1 = "is_first_launch_after_2.1";
    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_2_1_4 = "is_first_launch_after_2.1.4";
    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_3_0 = "is_first_launch_after_3.0.0";
    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_3_1_1 = "is_first_launch_after_3.1.1";
    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_3_1_2 = "is_first_launch_after_3.1.2";
    @Deprecated
    public static final String IS_FIRST_LAUNCH_AFTER_3_1_5 = "is_first_launch_after_3.1.5";

    public static final String CREATE_IS_FIRST_LAUNCH = "create_is_first_launch";
    public static final String COMMENTS_IS_FIRST_LAUNCH = "comments_is_first_launch";
    public static final String IZNANKA_IS_FIRST_LAUNCH = "iznanka_is_first_launch";
    public static final String COMMENTS_IS_10_LAUNCH = "comments_is_10_launch";

    /**
     * The base URL ends in a slash. Under standard URI resolution, a relative path such as "users"
     * then resolves beneath the last segment instead of replacing it. Without the slash, that last
     * segment would be dropped.
     */
    public static final String SERVER_URL = "https://api.service.example/api/v3.3/";

    public static final String DEFAULT_COMMENTS_POSITION = "default_comments_position";
    public static final String COMMENTS_HASH = "comments_hash";

    public static final String AUTH_TOKEN = "auth_token";
    /**
     * Its value is camelCase, while the surrounding keys are snake_case. Lookups are
     * case-sensitive, so the exact spelling must be kept.
     */
    @Deprecated
    public static final String SESSION_ID = "sessionId";

    public static final String APP_RATE_STATUS = "app_rate_status";
    public static final String APP_LAUNCHES_COUNT = "app_launches_count";
    public static final String UNAUTHORIZED_LAUNCHES_COUNT = "unauthorized_launches_count";
    public static final String NIGHT_MODE = "night_mode";
    public static final String FONT_SIZE = "font_size";
    public static final String SHOW_UPDATE_APP_DIALOG = "show_update_app_dialog";
    public static final String PIN_CODE = "pin_code";
    public static final String SEARCH_HISTORY = "search_history";

    public static final String ANALYTICS_CLIENT_ID = "analytics_client_id";

    public static final String FEED_SETTINGS_STATUS = "feed_settings_status";
    public static final String LAUNCHES_AFTER_CONFIG_FEED_SETTINGS = "launches_after_config_feed_settings";

    public static final String LAUNCHES_AFTER_CANCEL_FEED_SETTINGS_PROMPT = "launches_after_cancel_feed_settings_prompt";
    public static final String LAUNCHES_AFTER_CANCEL_RATE_APP_PROMPT = "launches_after_cancel_rate_app_prompt";

    public static final String FEED_IS_NEED_TO_CLIP_NOTE = "feed_is_need_to_clip_note";

    public static final String FEED_LAST_VIEWED_POST_ID = "feed_last_viewed_post_id";

    public static final String NOTIFICATIONS_SETTINGS = "notifications_settings";

    public static final String OPENED_CATEGORIES_HISTORY = "opened_categories_history";
    public static final String FEED_CATEGORIES = "feed_categories";
    public static final String UNDERSIDE_CATEGORIES = "underside_categories";
    public static final String RANDOM_FEED_CATEGORIES = "random_feed_categories";

    public static final String FEED_UNDERSIDE_SECRETS_VOTES_COUNT = "feed_underside_secrets_votes_count";

    public static final String FEED_FOLDED_FIXED_POSTS_IDS = "feed_folded_fixed_posts_ids";

    public static final String BOOKMARKED_POSTS_COUNT = "bookmarked_posts_count";
    public static final String BOOKMARKED_COMMENTS_COUNT = "bookmarked_comments_count";

    @Deprecated
    public static final String IS_AUTHORIZED = "user_is_authorized";
    @Deprecated
    public static final String EXCLUDED_CATEGORIES_QUERY = "excluded_categories_query";
    @Deprecated
    public static final String EXCLUDED_CATEGORIES_IDS = "excluded_categories";

    @Deprecated
    public static final String FEED_JSON = "feed_json";
    @Deprecated
    public static final String FEED_CATEGORIES_IDS = "feed_categories_ids";
    @Deprecated
    public static final String FEED_DELETED_POSTS_IDS = "deleted_posts_ids";
    @Deprecated
    public static final String FEED_CATEGORIES_FILTER = "feed_categories_filter";

    /**
     * Unlike the outer keys, these values are camelCase names such as "verifiedEmail" and
     * "bannedUntil". Exact case matters for any string comparison made with them.
     */
    public static final class User {
        public static final String ID = "id";
        public static final String BIO = "bio";
        public static final String EMAIL = "email";
        public static final String VERIFIED_EMAIL = "verifiedEmail";
        public static final String FULLNAME = "fullname";
        public static final String AVATAR = "avatar";
        public static final String DEFAULT_AVATAR_URL = "defaultAvatarUrl";
        public static final String LOCATION = "location";
        public static final String SECRETS_COUNT = "secretsCount";
        public static final String COMMENTS_COUNT = "commentsCount";
        public static final String RATING = "rating";
        public static final String BANNED_COUNT = "bannedCount";
        public static final String AVATAR_SMALL = "avatarSmall";
        public static final String RANK = "rank";
        public static final String ROLE = "role";
        public static final String VIP_UNTIL = "vipUntil";
        public static final String BANNED_UNTIL = "bannedUntil";
        public static final String VIP = "vip";
        public static final String BANNED = "banned";
        public static final String FB_NAME = "fbName";
        public static final String VK_NAME = "vkName";
        public static final String HIDE_CROWN = "hideCrown";
        public static final String SHOW_COMMENTS = "showComments";
        public static final String SHOW_LIKES = "showLikes";
        public static final String CHAT_ACTIVATED = "chatActivated";
        public static final String CHAT_MESSAGE_BADGE = "chatMessageBadge";
        public static final String ACTIVITY_BADGE = "activityBadge";
        public static final String UNDERSIDE_SECRETS_COUNT = "undersideSecretsCount";
        public static final String UNDERSIDE_AVAILABLE = "undersideAvailable";
        public static final String UNDERSIDE_SECRETS_TODAY = "undersideSecretsToday";
        public static final String REMAIN_SECRETS_TODAY = "remainSecretsToday";
        public static final String BOOKMARKS_COUNT = "bookmarksCount";
        public static final String ENABLE_CHAT = "enableChat";
        public static final String LIKES_COUNT = "likesCount";
    }

    public static final class Billing {
        /**
         * The final modifier fixes only the list references; the list contents are mutable. The
         * capacity hints, 1 and 2, equal the number of entries the static block adds, so neither
         * list grows its backing array during setup.
         */
        public static final ArrayList<String> IN_APP_SKUS = new ArrayList<>(1);
        public static final ArrayList<String> SUBSCRIPTIONS_SKUS = new ArrayList<>(2);
        /**
         * These three IDs are the only values placed in the lists below. Each one appears in
         * exactly one list.
         */
        public static final String VIP_MONTH = "briberia.vip.month";
        public static final String VIP_HALF_YEAR = "briberia.vip.half_year";
        public static final String VIP_YEAR = "briberia.vip.year";

        static {
            // This block runs once, when the JVM first initializes Billing, which happens before
            // any code reads these lists. VIP_YEAR becomes the sole in-app entry at index 0.
            IN_APP_SKUS.add(VIP_YEAR);
            // Insertion order sets the indices: VIP_MONTH is at index 0 and VIP_HALF_YEAR at index
            // 1. Reordering these two lines swaps the indices any caller sees.
            SUBSCRIPTIONS_SKUS.add(VIP_MONTH);
            SUBSCRIPTIONS_SKUS.add(VIP_HALF_YEAR);
        }
    }
}
