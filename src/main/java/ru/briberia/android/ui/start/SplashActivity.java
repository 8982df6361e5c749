/*
 * Runs as the launcher screen when created. It sets up notification channels, runs one-time
 * preference migrations gated by boolean flags, picks the first fragment, and pushes pending
 * category exclusions to the server. The 3.1.2, 3.1.1, 3.0.0 and 2.1.4 blocks run only when
 * is_first_launch is false and their flag is set, and each clears its own flag. The 3.0.0 flag is
 * cleared only after the server confirms the removal, so a failure is retried on the next start.
 * The first fragment is the tutorial on a first launch or while the 2.1 flag is set, and otherwise
 * the start fragment, carrying a push notification when the intent has one.
 */
package ru.briberia.android.ui.start;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.categories.CategoriesResponseModel;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.models.feed.OldPostsResponseModel;
import ru.briberia.android.models.feed.PostsResponseModel;
import ru.briberia.android.models.notifications_settings.Notifications;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.push.MyFcmListenerService;
import ru.briberia.android.push.PushNotification;
import ru.briberia.android.ui.feed.settings.FeedSettingsAdapter;
import ru.briberia.android.utils.Log;

public class SplashActivity extends AppCompatActivity {
	private static final String TAG = Log.getNormalizedTag(SplashActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The container is built in code with the id R.id.container, so the fragment transaction
		// below can target it without a layout file.
		FrameLayout fragmentContainer = new FrameLayout(this) {{
			setId(R.id.container);
		}};
		setContentView(fragmentContainer);

		// The platform accepts creating a channel whose id already exists, so this can run on
		// every start.
		createNotificationsChannels();
		
		// Every flag is read once here. The blocks below test these snapshots, so a flag saved
		// during this call does not change which later blocks run in the same pass.
		boolean isFirstLaunch = PrefsManager.getBool("is_first_launch");
		boolean isFirstLaunchAfter21 = PrefsManager.getBool("is_first_launch_after_2.1");
		boolean isFirstLaunchAfter214 = PrefsManager.getBool("is_first_launch_after_2.1.4");
		boolean isFirstLaunchAfter300 = PrefsManager.getBool("is_first_launch_after_3.0.0");
		boolean isFirstLaunchAfter311 = PrefsManager.getBool("is_first_launch_after_3.1.1");
		boolean isFirstLaunchAfter312 = PrefsManager.getBool("is_first_launch_after_3.1.2");
		boolean isFirstLaunchAfter315 = PrefsManager.getBool("is_first_launch_after_3.1.5");
		
		boolean isAuthorized = BribeRiaApp.app().isAuthorized();

		// Unlike the other flags, this one is not checked against is_first_launch and is not
		// cleared here. The token is therefore sent on each start while the flag stays set and the
		// user is authorized.
		if (isFirstLaunchAfter315 && isAuthorized) {
			Log.d(TAG, "First launch after 3.1.5");
			MyFcmListenerService.getFcmTokenAndSendToServer("Splash screen");
		}

		// Migrate to 3.1.2 ...

		if (!isFirstLaunch && isFirstLaunchAfter312) {
			PrefsManager.remove("sessionId");
            PrefsManager.remove("feed_json");
            PrefsManager.remove("user_is_authorized");
            PrefsManager.save("is_first_launch_after_3.1.2", false);
		}

		// Migrate to 3.1.1 ...

		if (!isFirstLaunch && isFirstLaunchAfter311) {
			// Clears the whole app_billing_prefs file rather than single keys.
			SharedPreferences preferences = PrefsManager.getPrefs("app_billing_prefs");
			preferences.edit().clear().apply();
			PrefsManager.save("is_first_launch_after_3.1.1", false);
		}

		// Migrate to 3.0.0 ...

		if (!isFirstLaunch && isFirstLaunchAfter300) {
			PrefsManager.remove("comments_hash");
			Log.i(TAG, "Comments hash has been cleared");

			// For authorized users, the locally deleted post ids are sent in one batch, and the
			// flag is cleared only on success, so a failed request leaves both ids and flag for
			// the next start. With no ids, the flag is cleared at once.
			if (isAuthorized) {
				String ids = PrefsManager.getString("deleted_posts_ids");
				Log.i(TAG, "Secrets for remove: " + ids);

				if (!ids.isEmpty()) {
					BribeRiaApp.getApi().removeBunchOfSecrets(ids).enqueue(new ApiCallback<Void>() {
						@Override
						public void onResponse() {
							Log.i(TAG, "Local removed secrets were removed by the server");
							PrefsManager.remove("deleted_posts_ids");
							PrefsManager.save("is_first_launch_after_3.0.0", false);
						}

						@Override
						public void onError(ApiError.Error error) {
							Log.e(TAG, "Can't remove local removed secrets");
						}
					});
				} else
					PrefsManager.save("is_first_launch_after_3.0.0", false);

				// Chat notifications are enabled on the server as part of the same migration; the
				// result of that request does not affect the flag.
				BribeRiaApp.getApi().editNotifications(new HashMap<String, Boolean>(1) {{
					put("notifications[chat_message]", true);
				}}).enqueue(new ApiCallback<Notifications>() {
					@Override
					public void onResponse() {
						Log.i(TAG, "Chat notifications has been enabled");
					}

					@Override
					public void onError(ApiError.Error error) {
						Log.e(TAG, "Can't enable chat notifications. Reason: " + error.message);
					}
				});
			} else {
				// Without authorization the pending ids cannot be sent, so they are dropped along
				// with the flag.
				PrefsManager.remove("deleted_posts_ids");
				PrefsManager.save("is_first_launch_after_3.0.0", false);
			}
		}

		// Migrate pre 2.1.4 vers to 2.1.4. Copy prefs ...
		
		if (!isFirstLaunch && isFirstLaunchAfter214) {
			// Copies four keys from the app_user_prefs file into the store used by the file-less
			// PrefsManager calls, then clears the old file. Empty values are skipped so they do
			// not overwrite existing entries with blanks.
			String authToken = PrefsManager.getString("app_user_prefs", "auth_token");
			if (!authToken.isEmpty())
				PrefsManager.save("auth_token", authToken);

			String excludedCategoriesQuery = PrefsManager.getString("app_user_prefs", "feed_categories_filter");
			if (!excludedCategoriesQuery.isEmpty())
				PrefsManager.save("feed_categories_filter", excludedCategoriesQuery);

			String excludedCategoriesCache = PrefsManager.getString("app_user_prefs", "feed_categories_ids");
			if (!excludedCategoriesCache.isEmpty())
				PrefsManager.save("feed_categories_ids", excludedCategoriesCache);

			String lastUpdatedCategories = PrefsManager.getString("app_user_prefs", "feed_categories");
			if (!lastUpdatedCategories.isEmpty())
				PrefsManager.save("feed_categories", lastUpdatedCategories);

			PrefsManager.getPrefs("app_user_prefs").edit().clear().apply();

			PrefsManager.save("is_first_launch_after_2.1.4", false);
			
			// Read after the copy above, so it sees the migrated value.
			final String categoriesIdsJson = PrefsManager.getString("feed_categories_ids");
			if (!categoriesIdsJson.isEmpty()) {
				BribeRiaApp.getApi().getCategoriesToEdit().enqueue(new ApiCallback<CategoriesResponseModel>() {
					@Override
					public void onResponse(CategoriesResponseModel result) {
						Log.i(TAG, "Categories was loaded");

						try {
							Type ids = new TypeToken<ArrayList<Integer>>() {
							}.getType();
							// The stored list holds the ids the user kept, and any server category
							// missing from it becomes excluded. For example, stored [1,3] with
							// server categories 1, 2 and 3 gives the excluded set {2}.
							ArrayList<Integer> allIds = new Gson().fromJson(categoriesIdsJson, ids);
							Set<Integer> excluded = new HashSet<>();

							for (Category category : result.categories) {
								if (!allIds.contains(category.id)) {
									excluded.add(category.id);
									Log.i(TAG, "Excluded category: " + category.name);
								}
							}

							// The old keys are removed whether or not anything is excluded, and
							// the catch block removes them as well when parsing fails, so a bad
							// stored value is not tried again.
							PrefsManager.remove("feed_categories_ids");
							PrefsManager.remove("feed_categories_filter");
							PrefsManager.remove("feed_categories");

							if (!excluded.isEmpty())
								FeedSettingsAdapter.createExcludedCategoriesQuery(excluded);
						} catch (Exception e) {
							PrefsManager.remove("feed_categories_ids");
							PrefsManager.remove("feed_categories_filter");
							PrefsManager.remove("feed_categories");
						}
					}

					@Override
					public void onError(ApiError.Error error) {
						Log.e(TAG, "Can't load categories. Reason: " + error.message);
					}
				});
			}
		}

		getWindow().setBackgroundDrawableResource(R.color.colorBackground);
		
		Fragment fragment = new PrepareForStartFragment();
		
		// A brand new install also records a first-launch event. Both cases show the tutorial and
		// ignore any notification in the intent.
		if (isFirstLaunch || isFirstLaunchAfter21) {
			if (isFirstLaunch)
				BribeRiaApp.sendEvent("user", "first app launch");
			
			fragment = new TutorialFragment();
		}
		else {
			if (getIntent().getExtras() != null) {
				PushNotification pushNotification = getIntent().getParcelableExtra(EXTRA_NOTIFICATION_KEY);
				if (pushNotification != null) {
					Answers.getInstance().logCustom(new CustomEvent("Start type").putCustomAttribute("Start from", pushNotification.type));
					fragment = PrepareForStartFragment.openWithNotification(pushNotification);
				}
			}
		}
		
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the cost of losing it if the state is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragment.getTag()).commitAllowingStateLoss();

		// Migrate after v2.1 ...

		if (!isFirstLaunch && isFirstLaunchAfter21)
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// Converts the old feed cache: liked ids become a map from id to "like",
					// commented ids become a set, and a new empty set fills the last slot.
					String json = PrefsManager.getString("feed_json");
					if (!json.isEmpty())
						try {
							OldPostsResponseModel model = new Gson().fromJson(json, OldPostsResponseModel.class);
							HashMap<Integer, String> likes = new HashMap<>();

							for (Integer id : model.likes)
								likes.put(id, "like");

							PostsResponseModel newModel = new PostsResponseModel(model.posts, likes, new HashSet<Integer>() {{
								addAll(model.commented);
							}}, new HashSet<Integer>());
							PrefsManager.save("feed_json", new Gson().toJson(newModel, PostsResponseModel.class));

							// The saved position is mapped to a post id only when it is above 0
							// and inside the list. With 5 posts, positions 1 to 4 are mapped,
							// while 0 and 5 are only logged.
							int position = PrefsManager.getInt("feed_last_read_post_position");
							if (position > 0 && position <= model.posts.size() - 1)
								PrefsManager.save("feed_last_viewed_post_id", model.posts.get(position).id);
							else
								Log.i(TAG, "Could not find post for position: " + position);
						} catch (Exception e) {
							// A feed that fails to parse is dropped rather than kept in the old
							// shape.
							Log.e(TAG, "Saved feed parse error");
							PrefsManager.remove("feed_json");
						}

					// These keys are removed whether or not the feed conversion succeeded.
					String prefs[] = { "feed_last_read_post_position", "feed_liked_posts",
						"double_tap_likes_count", "simple_likes_count", "open_profile_count",
						"appsflyer_campaign", "appsflyer_source", "comments_is_first_launch"
					};
					for (String item : prefs)
						PrefsManager.remove(item);
				}
			});

		// Locally stored excluded categories are sent to the server and removed only after it
		// accepts them, so they are resent on each start until then. There is no error callback
		// here.
		String excludedCategories = PrefsManager.getString("excluded_categories");
		if (!excludedCategories.isEmpty()) {
			BribeRiaApp.getApi().editCategories(excludedCategories, null).enqueue(new ApiCallback<CategoriesResponseModel>() {
				@Override
				public void onResponse() {
					Log.i(TAG, "Excluded categories were replaced to the server");

					PrefsManager.remove("excluded_categories");
					PrefsManager.remove("excluded_categories_query");
				}
			});
		}
	}
	
	private void createNotificationsChannels() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only on API 26+

			final NotificationManager manager = getSystemService(NotificationManager.class);

			// Importance HIGH is used for the main, approve, reply, best posts, system message and
			// chat channels; the like and comment channels use DEFAULT.
			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_main),
				getString(R.string.notification_channel_name_main),
				NotificationManager.IMPORTANCE_HIGH));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_approve),
				getString(R.string.notification_channel_name_approve),
				NotificationManager.IMPORTANCE_HIGH));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_like),
				getString(R.string.notification_channel_name_like),
				NotificationManager.IMPORTANCE_DEFAULT));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_comment),
				getString(R.string.notification_channel_name_comment),
				NotificationManager.IMPORTANCE_DEFAULT));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_reply),
				getString(R.string.notification_channel_name_reply),
				NotificationManager.IMPORTANCE_HIGH));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_best_posts),
				getString(R.string.notification_channel_name_best_posts),
				NotificationManager.IMPORTANCE_HIGH));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_system_message),
				getString(R.string.notification_channel_name_system_message),
				NotificationManager.IMPORTANCE_HIGH));

			manager.createNotificationChannel(new NotificationChannel(
				getString(R.string.notification_channel_id_chat_message),
				getString(R.string.notification_channel_name_chat_message),
				NotificationManager.IMPORTANCE_HIGH));
		}
	}

	// NOTIFICATION ...

	private static final String EXTRA_NOTIFICATION_KEY = "notification_key";
}
