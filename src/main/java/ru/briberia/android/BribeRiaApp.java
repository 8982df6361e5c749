/*
 * Sets up the process-wide services when the app starts: an OkHttp client with a disk cache and
 * header and caching interceptors behind a Retrofit Api, the third-party SDKs, and the analytics
 * trackers. onCreate first stores the instance in the static app field, because getCache, the
 * offline interceptor, the trackers and getOrGenerateDeviceId all reach a Context through app().
 * It then runs one-off preference migrations, each gated by an "is_first_launch_after_…" flag, and
 * updates the launch counters that later decide whether prompts are shown. Static helpers expose
 * the Api, cache maintenance, event sending through the analytics tracker, and a device id that is
 * cached for the life of the process.
 */
package ru.briberia.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.utils.VKUtils;
import com.yandex.mobile.ads.common.MobileAds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.categories.CategoriesResponseModel;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.models.feed.OldPostsResponseModel;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.models.notifications_settings.Notifications;
import ru.briberia.android.network.Api;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.push.MyFcmListenerService;
import ru.briberia.android.ui.feed.settings.FeedSettingsAdapter;
import ru.briberia.android.utils.FileUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.extensions.ExtensionsKt;

public class BribeRiaApp extends Application {
    private static final String TAG = Log.getNormalizedTag(BribeRiaApp.class);
    public static final Gson GSON = new Gson();
    /**
     * Shared client, null until retrofitInitialize runs; cancelAllRequests reaches its dispatcher
     * through this field.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Created by retrofitInitialize; getApi builds it on demand if it is still null.
     */
    private static Api api;

    /**
     * Builds the shared client and Api. The order of the interceptors matters: application
     * interceptors (the auth headers and the offline rewrite) run once per call before the cache
     * is consulted, while network interceptors run only when a request really goes to the server,
     * so the response rewrite decides what gets stored in the cache.
     */
    private static void retrofitInitialize() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The logger stays in the chain at level NONE, so it prints nothing until the level is
        // raised.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        okHttpClient = new OkHttpClient.Builder()
                .cache(getCache())
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    // Copying the method, body and headers keeps the request unchanged; header()
                    // then replaces any existing value of the two headers rather than adding a
                    // second one.
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.method(original.method(), original.body());
                    requestBuilder.headers(original.headers());
                    requestBuilder.header("X-CLIENT-VERSION", "and3.3.10");
                    // The token is read from preferences on every request, so logging in or out
                    // takes effect on the next call without rebuilding the client. When logged out
                    // the value is empty, which isAuthorized treats as anonymous.
                    requestBuilder.header("Authorization", PrefsManager.getString("auth_token"));
                    return chain.proceed(requestBuilder.build());
                })
                .addNetworkInterceptor(REWRITE_RESPONSE_INTERCEPTOR)
                .addInterceptor(REWRITE_RESPONSE_INTERCEPTOR_OFFLINE)
                .addNetworkInterceptor(logging)
                .build();

        // The Gson converter parses dates with the given pattern, which ends in a numeric zone
        // offset such as +0300.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                // The setting briberia.server points the app at another server (e.g. a local one).
                .baseUrl(System.getProperty("briberia.server", "https://service.example/api/v3.3/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        .create()))
                .build();
        api = retrofit.create(Api.class);
    }

    /**
     * Registered as a network interceptor, so it sees fresh server responses before they are
     * cached. A GET whose Cache-Control is missing or contains no-store, no-cache, must-revalidate
     * or max-age=0 gets its headers replaced with "public, max-age=5", so the same GET repeated
     * within 5 seconds is answered from the cache. Other methods, and responses that already allow
     * caching, pass through unchanged.
     */
    private static final Interceptor REWRITE_RESPONSE_INTERCEPTOR = chain -> {
        Response originalResponse = chain.proceed(chain.request());
        String cacheControl = originalResponse.header("Cache-Control");

        if ("GET".equals(originalResponse.request().method()) &&
                (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                        cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0"))) {
            return originalResponse
                    .newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    // set 5 seconds cache
                    .header("Cache-Control", "public, max-age=" + 5)
                    .build();
        } else {
            return originalResponse;
        }
    };

    /**
     * Application interceptor for offline use. When there is no network and the GET does not
     * itself ask to bypass the cache, the request is rewritten to only-if-cached with max-stale of
     * 60·60·24·30 = 2,592,000 seconds, so any cached copy up to 30 days old is returned. With no
     * cached copy, OkHttp answers with a 504 and makes no network call.
     */
    private static final Interceptor REWRITE_RESPONSE_INTERCEPTOR_OFFLINE = chain -> {
        Request request = chain.request();

        String cacheControl = request.header("Cache-Control");

        // The network check calls app(), so this interceptor needs onCreate to have set the
        // instance first.
        if ("GET".equals(request.method()) &&
                (cacheControl == null || !(cacheControl.contains("no-cache") ||
                        cacheControl.contains("no-store"))) && !ExtensionsKt.isNetworkAvailable(BribeRiaApp.app())) {
            // set 30 days cache
            return chain.proceed(request.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 30)
                    .build());
        }

        return chain.proceed(request);
    };

    /**
     * Set at the very start of onCreate; every call to app() depends on this.
     */
    private static BribeRiaApp app;
    private static String deviceId;
    private static Cache cache;

    private static GoogleAnalytics analytics;
    private static Tracker mTracker;
    /**
     * Handler on the main looper, created in onCreate.
     */
    public static Handler handler;
    /**
     * Volatile so a write from any thread is visible to the runnable that sendEvent posts;
     * sendEvent clears it after it attaches the user dimensions once.
     */
    public static volatile boolean needToUpdateUserStatus;

    private static AppEventsLogger fbAppEventsLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before any call that uses app(): the cache built in retrofitInitialize,
        // the trackers, and obtainLegacyCode.
        app = this;
        handler = new Handler(getApplicationContext().getMainLooper());
        // The fallback value 1 is AppCompatDelegate.MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(PrefsManager.getInt("app_prefs", "night_mode", 1));
        // The Api is built here so that the calls obtainLegacyCode makes through getApi find it
        // ready.
        retrofitInitialize();

        VKUtils.getCertificateFingerprint(this, getPackageName());
        VK.initialize(this);
        VK.addTokenExpiredHandler(() -> Log.e("", "VK TOKEN EXPIRED"));
        FirebaseApp.initializeApp(this);
        analytics = GoogleAnalytics.getInstance(app());
        // Creates the tracker now so later sendEvent and sendScreenName calls reuse it.
        getDefaultTracker();
        MyFcmListenerService.getFcmTokenAndSendToServer("Splash screen");
        // Creating an extended library configuration.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(this, config);
        // Automatic tracking of user activity.
        AppMetrica.enableActivityAutoTracking(this);

        // Runs after the Api exists, because several migrations send server requests.
        obtainLegacyCode();

        // The value read from app_prefs defaults to 1 when it is missing. With a stored 7, the
        // incremented 8 reaches the threshold below.
        int appLaunches = PrefsManager.getInt("app_prefs", "app_launches_count", 1);
        appLaunches++;
        PrefsManager.save("app_launches_count", appLaunches);

        if (appLaunches >= 8) {
            String appRateStatus = PrefsManager.getString("app_rate_status");
            String feedSettingsStatus = PrefsManager.getString("feed_settings_status");

            int launchesAfterConfigFeedSettings = PrefsManager.getInt("launches_after_config_feed_settings");
            int launchesAfterCancelFeedSettingsPrompt = PrefsManager.getInt("launches_after_cancel_feed_settings_prompt");
            int launchesAfterCancelRateAppPrompt = PrefsManager.getInt("launches_after_cancel_rate_app_prompt");

            // "yes" or "no" picks which counter grows. Any other status, such as empty when the
            // prompt was never answered, changes neither counter.
            if (feedSettingsStatus.equals("yes")) {
                launchesAfterConfigFeedSettings++;
                PrefsManager.save("launches_after_config_feed_settings", launchesAfterConfigFeedSettings);
            } else if (feedSettingsStatus.equals("no")) {
                launchesAfterCancelFeedSettingsPrompt++;
                PrefsManager.save("launches_after_cancel_feed_settings_prompt", launchesAfterCancelFeedSettingsPrompt);
            }

            if (appRateStatus.equals("no")) {
                // Counting stops past 60: a stored 60 becomes 61, and 61 is then left as it is.
                if (launchesAfterCancelRateAppPrompt <= 60) {
                    launchesAfterCancelRateAppPrompt++;
                    PrefsManager.save("launches_after_cancel_rate_app_prompt", launchesAfterCancelRateAppPrompt);
                }
            }
        }
        ExtensionsKt.checkDisplaySize(app(), null);
        // The completion callback only logs.
        MobileAds.initialize(this, () -> Log.d(TAG, "MobileAds has been initialized"));
    }

    /**
     * One-off migrations. Each gated block runs only when is_first_launch is false and its own
     * version flag is true, and it clears that flag so it does not repeat. The 3.0.0 flag is
     * cleared only after the server confirms the deleted ids, so on failure that block runs again
     * on later launches and also resends the chat-notification request. The final
     * excluded-categories sync has no flag and is checked on every launch.
     */
    private void obtainLegacyCode() {
        boolean firstLaunch = PrefsManager.getBool("is_first_launch");
        boolean isFirstLaunchAfter_2_1 = PrefsManager.getBool("is_first_launch_after_2.1");
        boolean isFirstLaunchAfter_2_1_4 = PrefsManager.getBool("is_first_launch_after_2.1.4");
        boolean isFirstLaunchAfter_3_0_0 = PrefsManager.getBool("is_first_launch_after_3.0.0");
        boolean isFirstLaunchAfter_3_1_1 = PrefsManager.getBool("is_first_launch_after_3.1.1");
        boolean isFirstLaunchAfter_3_1_2 = PrefsManager.getBool("is_first_launch_after_3.1.2");
        // Read once here, before the blocks change any preferences.
        boolean authorized = app().isAuthorized();

        // Drops the old session id, the cached feed and the stored login flag.
        if (!firstLaunch && isFirstLaunchAfter_3_1_2) {
            PrefsManager.remove("sessionId");
            PrefsManager.remove("feed_json");
            PrefsManager.remove("user_is_authorized");
            PrefsManager.save("is_first_launch_after_3.1.2", false);
        }

        if (!firstLaunch && isFirstLaunchAfter_3_1_1) {
            // Clears the whole billing preferences file, not just single keys.
            SharedPreferences sp = PrefsManager.getPrefs("app_billing_prefs");
            sp.edit().clear().apply();
            PrefsManager.save("is_first_launch_after_3.1.1", false);
        }

        if (!firstLaunch && isFirstLaunchAfter_3_0_0) {
            PrefsManager.remove("comments_hash");
            Log.d(TAG, "Comments hash has been cleared");

            // A logged-in user's locally deleted post ids are sent to the server first. The flag
            // is cleared only in onResponse, so after an error the upload is retried on the next
            // launch.
            if (authorized) {
                String deletedSecrets = PrefsManager.getString("deleted_posts_ids");
                Log.d(TAG, "Secrets for remove: " + deletedSecrets);

                if (!deletedSecrets.isEmpty()) {
                    app().getApi().removeBunchOfSecrets(deletedSecrets).enqueue(new ApiCallback<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            Log.d(TAG, "Local removed secrets were removed by the server");
                            PrefsManager.remove("deleted_posts_ids");
                            PrefsManager.save("is_first_launch_after_3.0.0", false);
                        }

                        @Override
                        public void onError(ApiError.Error error) {
                            Log.e(TAG, "Can't remove local removed secrets. Reason: " + error.getMessage());
                        }
                    });
                } else {
                    // Nothing is pending, so the migration is marked done at once.
                    PrefsManager.save("is_first_launch_after_3.0.0", false);
                }

                // Enable chat notifications by default

                HashMap<String, Boolean> map = new HashMap<>(1);
                // A one-entry map that switches on chat-message notifications; it is sent whatever
                // happens to the deleted-ids request.
                map.put("notifications[chat_message]", true);

                app().getApi().editNotifications(map).enqueue(new ApiCallback<Notifications>() {
                    @Override
                    public void onResponse(Notifications response) {
                        Log.d(TAG, "Chat notifications has been enabled");
                    }

                    @Override
                    public void onError(ApiError.Error error) {
                        Log.e(TAG, "Can't enable chat notifications. Reason: " + error.getMessage());
                    }
                });
            } else {
                // Anonymous users have no account to sync, so pending ids are discarded without a
                // request.
                PrefsManager.remove("deleted_posts_ids");
                PrefsManager.save("is_first_launch_after_3.0.0", false);
            }
        }

        // Copies four values from the old app_user_prefs file into the default store, skipping
        // empty ones so they cannot overwrite existing values. The old file is then wiped and the
        // flag cleared before the request below, so the category conversion is tried only once.
        if (!firstLaunch && isFirstLaunchAfter_2_1_4) {
            String authToken = PrefsManager.getString("app_user_prefs", "auth_token");

            if (!authToken.isEmpty()) {
                PrefsManager.save("auth_token", authToken);
            }

            String filter = PrefsManager.getString("app_user_prefs", "feed_categories_filter");

            if (!filter.isEmpty()) {
                PrefsManager.save("feed_categories_filter", filter);
            }

            String excludedCategories = PrefsManager.getString("app_user_prefs", "feed_categories_ids");

            if (!excludedCategories.isEmpty()) {
                PrefsManager.save("feed_categories_ids", excludedCategories);
            }

            String excludedCategoriesText = PrefsManager.getString("app_user_prefs", "feed_categories");

            if (!excludedCategoriesText.isEmpty()) {
                PrefsManager.save("feed_categories", excludedCategoriesText);
            }

            SharedPreferences sp = PrefsManager.getPrefs("app_user_prefs");
            sp.edit().clear().apply();
            PrefsManager.save("is_first_launch_after_2.1.4", false);

            // The old setting lists the chosen category ids; the new one lists exclusions. Each
            // server category whose id is not in the saved set is excluded. For example, saved
            // [1,3] with server categories 1, 2 and 3 gives the exclusion set {2}.
            String savedIdsJson = PrefsManager.getString("feed_categories_ids");

            if (!savedIdsJson.isEmpty()) {
                app().getApi().getCategoriesToEdit().enqueue(new ApiCallback<CategoriesResponseModel>() {
                    @Override
                    public void onResponse(CategoriesResponseModel response) {
                        Log.d(TAG, "Categories has been loaded");

                        try {
                            Set<Integer> savedIds = new Gson().fromJson(savedIdsJson, new TypeToken<Set<Integer>>() {
                            }.getType());
                            Set<Integer> excludedIds = new HashSet<>();

                            for (Category category : response.categories) {
                                if (!savedIds.contains(category.id)) {
                                    excludedIds.add(category.id);
                                    Log.d(TAG, "Excluded category: " + category.name);
                                }
                            }

                            // The old keys are removed whether or not anything ended up excluded.
                            PrefsManager.remove("feed_categories_ids");
                            PrefsManager.remove("feed_categories_filter");
                            PrefsManager.remove("feed_categories");

                            if (!excludedIds.isEmpty()) {
                                FeedSettingsAdapter.createExcludedCategoriesQuery(excludedIds);
                            }
                        } catch (Exception e) {
                            // On any parse or processing error the old keys are dropped as well,
                            // so malformed data is discarded rather than retried.
                            PrefsManager.remove("feed_categories_ids");
                            PrefsManager.remove("feed_categories_filter");
                            PrefsManager.remove("feed_categories");
                        }
                    }

                    @Override
                    public void onError(ApiError.Error error) {
                        Log.e(TAG, "Can't load categories. Reason: " + error.getMessage());
                    }
                });
            }
        }

        if (!firstLaunch && isFirstLaunchAfter_2_1) {
            // A Handler created on the main thread posts this work so it runs after onCreate has
            // returned.
            new Handler().post(() -> {
                String savedFeed = PrefsManager.getString("feed_json");

                if (!savedFeed.isEmpty()) {
                    try {
                        OldPostsResponseModel savedPostsResponse = GSON.fromJson(savedFeed, OldPostsResponseModel.class);

                        // The old format kept commented and liked ids in separate lists. They are
                        // merged onto each post, and liked posts get likedType "like".
                        if (!savedPostsResponse.commented.isEmpty() || !savedPostsResponse.likes.isEmpty()) {
                            for (PostModel savedPost : savedPostsResponse.posts) {
                                savedPost.commented = savedPostsResponse.commented.contains(savedPost.id);

                                if (savedPostsResponse.likes.contains(savedPost.id)) {
                                    savedPost.liked = true;
                                    savedPost.likedType = "like";
                                }
                            }
                        }

                        // The posts are wrapped with an instance initializer in an anonymous
                        // subclass. Passing PostsResponseModel.class explicitly makes Gson
                        // serialize it as that type; when Gson takes the type from the object
                        // itself, it skips anonymous classes.
                        String feed = GSON.toJson(new PostsResponseModel() {{
                            posts = savedPostsResponse.posts;
                        }}, PostsResponseModel.class);
                        PrefsManager.save("feed_json", feed);

                        int position = PrefsManager.getInt("feed_last_read_post_position");

                        // Only positions 1 through size−1 are mapped to a post id. With 10 posts,
                        // 1–9 are accepted, while 0, negative values and 10 or more are logged
                        // instead.
                        if (position > 0 && position <= savedPostsResponse.posts.size() - 1) {
                            PrefsManager.save("feed_last_viewed_post_id", savedPostsResponse.posts.get(position).id);
                        } else {
                            Log.d(TAG, "Could not find post for position: " + position);
                        }
                    } catch (Exception e) {
                        // A feed that cannot be parsed is removed rather than kept.
                        Log.e(TAG, "Saved feed parse error");
                        PrefsManager.remove("feed_json");
                    }
                }

                // These obsolete keys are removed whether or not a saved feed existed or parsed.
                String[] keys = new String[]{
                        "feed_last_read_post_position",
                        "feed_liked_posts",
                        "double_tap_likes_count",
                        "simple_likes_count",
                        "open_profile_count",
                        "appsflyer_campaign",
                        "appsflyer_source",
                        "comments_is_first_launch"};

                for (String key : keys) {
                    PrefsManager.remove(key);
                }
            });
        }

        // Pending excluded categories are pushed to the server on every launch; the local keys are
        // removed only on success, so a failed push is retried next time.
        String excludedCategoriesText = PrefsManager.getString("excluded_categories");

        if (!excludedCategoriesText.isEmpty()) {
            app().getApi().editCategories(excludedCategoriesText, null).enqueue(new ApiCallback<CategoriesResponseModel>() {
                @Override
                public void onResponse() {
                    Log.d(TAG, "Excluded categories were replaced to the server");
                    PrefsManager.remove("excluded_categories");
                    PrefsManager.remove("excluded_categories_query");
                }
            });
        }
    }

    /**
     * Lazily creates a single cache of 10·1024·1024 = 10,485,760 bytes under the app cache
     * directory. The method is synchronized so concurrent first callers get the same instance, and
     * it needs app() to be set.
     */
    public static synchronized Cache getCache() {
        if (cache == null) {
            File cacheFile = new File(BribeRiaApp.app().getCacheDir(), "cache_file");
            cache = new Cache(cacheFile, 10 * 1024 * 1024); // 10 MB
        }

        return cache;
    }

    /**
     * Walks every cached URL and removes entries whose full string, including any query, equals
     * url exactly. IOExceptions are logged, not thrown.
     */
    public static void removeFromCache(String url) {
        try {
            Iterator<String> iterator = getCache().urls();

            while (iterator.hasNext()) {
                if (iterator.next().equals(url)) {
                    iterator.remove();
                    Log.d(TAG, "Url: " + url + " has been removed from cache");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't removed Url: " + url + " from cache", e);
        }
    }

    public static void clearCache() {
        try {
            // Evicts every entry; a failure is logged and the caller is not told.
            getCache().evictAll();
            Log.d(TAG, "Cache has been cleared");
        } catch (IOException e) {
            Log.e(TAG, "Can't clear cache", e);
        }
    }

    /**
     * Cancels both queued and running calls on the shared client; okHttpClient must already be
     * built by retrofitInitialize.
     */
    public void cancelAllRequests() {
        Log.i(TAG, "Start canceling all tasks");
        Log.i(TAG, "Queued requests count: " + okHttpClient.dispatcher().queuedCallsCount());
        Log.i(TAG, "Running requests count: " + okHttpClient.dispatcher().runningCallsCount());
        okHttpClient.dispatcher().cancelAll();
        Log.i(TAG, "All tasks has been canceled");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so that secondary dex files are loaded before onCreate and
        // other app classes run.
        MultiDex.install(this);
    }

    /**
     * Lazily builds the tracker from the XML configuration. Automatic activity tracking is turned
     * off, so screens are reported only through sendScreenName.
     */
    public synchronized static Tracker getDefaultTracker() {
        if (mTracker == null) {
            analytics = GoogleAnalytics.getInstance(BribeRiaApp.app());
            mTracker = analytics.newTracker(R.xml.app_tracker);
            mTracker.enableAutoActivityTracking(false);
        }
        return mTracker;
    }

    public synchronized static AppEventsLogger getFbAppEventsLogger() {
        if (fbAppEventsLogger == null) {
            fbAppEventsLogger = AppEventsLogger.newLogger(BribeRiaApp.app());
        }
        return fbAppEventsLogger;
    }

    public static void sendFBEvent(String eventName, Bundle params) {
        getFbAppEventsLogger().logEvent(eventName, params);
    }

    /**
     * The empty label and -1 value are the "not set" markers checked in the full overload, so a
     * real empty label or a value of -1 is never sent.
     */
    public static void sendEvent(String category, String action) {
        sendEvent(category, action, "", -1L);
    }

    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, -1L);
    }

    /**
     * Builds and sends the event later through a Handler on the calling thread's Looper. The
     * caller must therefore be on a thread with a Looper, such as the main thread, or the Handler
     * constructor throws. Dimension 3 holds the analytics client id, 4 the user or device id, and
     * 5 the login status.
     */
    public static void sendEvent(String category, String action, String label, long value) {
        new Handler().post(() -> {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);

            if (!label.isEmpty()) {
                eventBuilder.setLabel(label);
            }

            if (value != -1L) {
                eventBuilder.setValue(value);
            }

            if (action.equals("first app launch")) {
                // The client id is fetched from the tracker and stored only the first time; later
                // first-launch events reuse the stored value.
                if (PrefsManager.getString("analytics_client_id").isEmpty()) {
                    String clientId = getDefaultTracker().get("clientId");
                    PrefsManager.saveSynchronized("analytics_client_id", clientId);
                }

                eventBuilder.setCustomDimension(3, PrefsManager.getString("analytics_client_id"));
            } else if (action.equals("auth") || action.equals("reg")) {
                eventBuilder.setCustomDimension(4, UserManager.me().id + "");
                eventBuilder.setCustomDimension(5, "authorized");
            } else if (action.equals("logout")) {
                eventBuilder.setCustomDimension(4, getOrGenerateDeviceId());
                eventBuilder.setCustomDimension(5, "anonymous");
            } else if (needToUpdateUserStatus) {
                if (BribeRiaApp.app().isAuthorized()) {
                    eventBuilder.setCustomDimension(4, UserManager.me().id + "");
                    eventBuilder.setCustomDimension(5, "authorized");
                } else {
                    eventBuilder.setCustomDimension(4, getOrGenerateDeviceId() + "");
                    eventBuilder.setCustomDimension(5, "anonymous");
                }

                // Cleared so the user dimensions are attached only to the first such event after
                // the flag was set.
                needToUpdateUserStatus = false;
            }

            Log.i(TAG, "GA event. Category: " + category + "; Action: " + action + "; Label: " + label + "; Value: " + value);

            getDefaultTracker().send(eventBuilder.build());
        });
    }

    public static BribeRiaApp app() {
        // Null until onCreate runs.
        return app;
    }

    public boolean isAuthorized() {
        // Logged in means a non-empty token, the same preference the request interceptor sends as
        // Authorization.
        return !PrefsManager.getString("auth_token").isEmpty();
    }

    public static Api getApi() {
        // Fallback for calls made before onCreate has built the Api.
        if (api == null) {
            retrofitInitialize();
        }

        return api;
    }

    /**
     * Resolution order: the cached value; if the marker file is absent, ANDROID_ID, falling back
     * to the Wi-Fi MAC address when that is null or empty; if the file exists, its contents. Any
     * exception gives a random UUID. This method writes nothing to disk, so that UUID lasts only
     * for the current process.
     */
    public static String getOrGenerateDeviceId() {
        if (deviceId == null) {
            File safeExternalDir = FileUtils.getSafeExternalDir();
            File file = new File(safeExternalDir, "dont_delete_this");

            try {
                if (!file.exists()) {
                    deviceId = android.provider.Settings.Secure.getString(BribeRiaApp.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                    if (deviceId == null || deviceId.isEmpty()) {
                        WifiManager manager = (WifiManager) BribeRiaApp.app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = manager.getConnectionInfo();
                        deviceId = info.getMacAddress();
                    }
                } else {
                    deviceId = FileUtils.readDataFile(file);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't open file. Reason: ", e);
                deviceId = UUID.randomUUID().toString();
            }
        }

        return deviceId;
    }

    public void sendScreenName(String screenName) {
        // The screen name stays set on the tracker, so hits sent after this one carry it too.
        getDefaultTracker().setScreenName(screenName);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public boolean isNightModeActivated() {
        // Only MODE_NIGHT_YES counts; following the system or any other mode returns false.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }
}
