/*
 * Decides where the app goes after the splash screen and, for signed-in users, makes sure a stored
 * profile and VIP status are in place first. onViewCreated advances launch counters used by the
 * rate and feed-settings prompts, then routes the user. An authorized user with a stored id goes
 * straight to the main screen, an authorized user without one has the profile fetched and saved
 * first, and other users go to sign-up or the main screen depending on an unauthorized-launch
 * counter. Before the main screen opens, a non-VIP user starts a billing check whose reported
 * purchases are sent to the server one at a time. The two callback fields block a second request
 * of the same kind while one is pending.
 */
package ru.briberia.android.ui.start;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.billing.BillingManager;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.payments.PaymentModel;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.push.PushNotification;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class PrepareForStartFragment extends BaseFragment {
	private static final String TAG = Log.getNormalizedTag(PrepareForStartFragment.class);

	private ImageView deerView;
	private ProgressBar progressView;
	private TextView errorText;
	private BillingManager billingManager;
	
	/**
	 * Set only from the fragment arguments; when present, the main screen is opened with this
	 * notification instead of the plain intent.
	 */
	@Nullable private PushNotification pushNotification;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_preapare_for_start, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		if (getArguments() != null) {
			pushNotification = getArguments().getParcelable(EXTRA_NOTIFICATION_KEY);
		}
		
		deerView = (ImageView) findViewById(R.id.deer);
		progressView = (ProgressBar) findViewById(R.id.progress_bar);
		errorText = (TextView) findViewById(R.id.error_text);

		// The read names the app_prefs file and defaults to 1, so the first pass of a fresh
		// install stores 2.
		int launches = PrefsManager.getInt("app_prefs", "app_launches_count", 1) + 1;
		PrefsManager.save("app_launches_count", launches);

		// From the eighth launch on, the prompt counters advance once per launch. The stored
		// status string picks the counter: yes or no for feed settings, and only no for rating.
		if (launches >= 8) {
			String rateStatus = PrefsManager.getString("app_rate_status");
			String feedSettingsStatus = PrefsManager.getString("feed_settings_status");
			int afterConfig = PrefsManager.getInt("launches_after_config_feed_settings");
			int cancelSettings = PrefsManager.getInt("launches_after_cancel_feed_settings_prompt");
			int cancelRate = PrefsManager.getInt("launches_after_cancel_rate_app_prompt");

			if (feedSettingsStatus.equals("yes"))
				PrefsManager.save("launches_after_config_feed_settings", afterConfig + 1);
			else if (feedSettingsStatus.equals("no")) {
				PrefsManager.save("launches_after_cancel_feed_settings_prompt", cancelSettings + 1);
			}

			if (rateStatus.equals("no")) {
				// The rate-prompt counter stops growing once it passes 60: a stored 60 becomes 61,
				// and 61 is left as it is.
				if (cancelRate <= 60)
					PrefsManager.save("launches_after_cancel_rate_app_prompt", cancelRate + 1);
			}
		}

		// A positive stored user id means a profile is already on disk, so no network call is
		// made; otherwise the profile is fetched first.
		if (BribeRiaApp.app().isAuthorized()) {
			if (PrefsManager.getInt("user_prefs", "id") > 0)
				openMainActivity();
			else
				loadProfile();
		} else {
			int count = PrefsManager.getInt("unauthorized_launches_count");
			// Unauthorized users see sign-up while unauthorized_launches_count is 2 or less and
			// the main screen after that. This method reads the counter but never changes it.
			if (count > 2) {
				Activity activity = getActivity();
				if (activity != null) {
					startActivity(MainActivity.open(activity));
					// Finishing the host activity keeps the splash screen out of the back stack.
					activity.finish();
				}
			} else {
				Activity activity = getActivity();
				if (activity != null) {
					startActivity(ContainerActivity.openStartSignUp(activity));
					activity.finish();
				}
			}
		}
	}

	/**
	 * Non-null while a profile request is pending. loadProfile returns early in that case, so
	 * repeated retry taps start at most one request.
	 */
	private ApiCallback<ProfileResponse> profileTask;

	@Deprecated
	private void loadProfile() {
		if (profileTask != null)
			return;

		showLoading();
		profileTask = new ApiCallback<ProfileResponse>() {
			@Override
			public void onResponse(ProfileResponse result) {
				Log.i(TAG, "Profile was loaded successful. " + result.user.fullname);
				profileTask = null;

				// The token is saved only when the response carries a non-empty one; otherwise the
				// existing stored token is kept.
				if (result.user.authToken != null && !result.user.authToken.isEmpty())
					PrefsManager.save("auth_token", result.user.authToken);

				saveProfileAndCloseActivity(result.user);
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Can't load profile. Reason: " + error.message);
				profileTask = null;

				// Error code 1 removes the stored token and sends the user to sign-up; any other
				// error shows its message with tap-to-retry.
				if (error.code == 1) {
					PrefsManager.remove("auth_token");
					Activity activity = getActivity();
					if (activity == null) {
						Log.e(TAG, "Can't open StartSignUp. Reason: SplashActivity is null");
						return;
					}
					startActivity(ContainerActivity.openStartSignUp(activity));
					activity.finish();
				} else
					showError(error);
			}
		};
		BribeRiaApp.getApi().getMyProfile().enqueue(profileTask);
	}

	@Deprecated
	private void saveProfileAndCloseActivity(User model) {
		// The user must be stored first because openMainActivity reads UserManager.me() for the
		// VIP flag.
		UserManager.update(model);
		openMainActivity();
	}

	private void openMainActivity() {
		// Only a non-VIP user starts the billing check. The check begins before the activity
		// finishes, and its results arrive later through the listener.
		if (!UserManager.me().vip) {
			Log.i(TAG, "Need to check user purchases");
			vipAccountProlongationCheck();
		}

		Activity activity = getActivity();
		if (activity == null) {
			Log.e(TAG, "Can't open MainActivity. Reason: SplashActivity is null");
			return;
		}

		startActivity(pushNotification != null ? MainActivity.openNotification(activity, pushNotification) : MainActivity.open(activity));
		activity.finish();
	}

	@Deprecated
	private void showLoading() {
		ViewUtil.viewHide(errorText);
		ViewUtil.viewShow(progressView);
	}

	@Deprecated
	private void showError(ApiError.Error error) {
		// Tapping either the deer image or the error text retries the profile load.
		errorText.setText(error.getLongMessage(true));
		ViewUtil.viewHide(progressView);
		ViewUtil.viewShow(errorText);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadProfile();
			}
		};
		deerView.setOnClickListener(listener);
		errorText.setOnClickListener(listener);
	}

	private void vipAccountProlongationCheck() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			Log.e(TAG, "Can't check VIP account prolongation. Reason: Activity is null");
			return;
		}

		// Only onPurchasesUpdated acts; the other callbacks are empty. The manager is kept in a
		// field so onDestroyView can release it and so a yearly purchase can be consumed once the
		// server accepts it.
		billingManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
			@Override
			public void onBillingClientSetupFinished() {
			}

			@Override
			public void onConsumeFinished(String token, int result) {
			}

			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {
				Log.i(TAG, "PurchasesUpdated");

				// Nothing is sent when there are no purchases or when the user has become VIP in
				// the meantime; otherwise the list is walked from index 0.
				if (purchases.isEmpty() || UserManager.me().vip) {
					Log.i(TAG, "Do not need to update purchases");
					return;
				}

				buyVipAccount(purchases, 0);
			}

			@Override
			public void onObtainSkuDetails(int responseCode, Set<SkuDetails> skuDetails) {
			}
		});
	}

	/**
	 * Non-null while the server checks a purchase. buyVipAccount returns early in that case, so a
	 * purchase update that arrives during a pending check is dropped.
	 */
	private ApiCallback<PaymentModel> paymentsRequest;

	private void buyVipAccount(List<Purchase> purchases, int index) {
		if (paymentsRequest != null)
			return;
		paymentsRequest = new ApiCallback<PaymentModel>() {
			@Override
			public void onResponse(PaymentModel result) {
				Log.i(TAG, "Billing data has been checked");
				// Only the yearly product is consumed after acceptance, and subscriptions are left
				// alone. Any accepted purchase marks the user as VIP.
				if ("briberia.vip.year".equals(purchases.get(index).getSku()))
					if (billingManager != null)
						billingManager.consumeAsync(purchases.get(index).getPurchaseToken());

				UserManager.setVip(true);
				paymentsRequest = null;
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Billing is not valid. Reason: " + error.message);
				// This is cleared before the retry below; otherwise the guard at the top of
				// buyVipAccount would block that retry.
				paymentsRequest = null;

				// Codes of 601 and above move on to the next purchase. For example, with three
				// purchases where the first two fail this way, calls go to indices 0, 1 and 2 and
				// then stop. Lower codes end the walk at once.
				if (error.code >= 601 && index + 1 < purchases.size())
					buyVipAccount(purchases, index + 1);
			}
		};
		// "briberia.vip.year" is sent as a product. Every other SKU is sent as a subscription.
		BribeRiaApp.getApi().buyVipAccount("briberia.vip.year".equals(purchases.get(index).getSku()) ? "product" : "subscription",
			purchases.get(index).getSku(), purchases.get(index).getPurchaseToken()).enqueue(paymentsRequest);
	}

	@Override
	public void onDestroyView() {
		// Releases the billing connection made in vipAccountProlongationCheck, if one was made.
		if (billingManager != null)
			billingManager.destroy();
		super.onDestroyView();
	}
	
	// ARGUMENTS ...
	
	private static final String EXTRA_NOTIFICATION_KEY = "notification_key";
	
	/**
	 * Stores the notification under the same key that onViewCreated reads it from.
	 */
	public static Fragment openWithNotification(PushNotification notification) {
		Fragment fragment = new PrepareForStartFragment();
		Bundle args = new Bundle(1);
		args.putParcelable(EXTRA_NOTIFICATION_KEY, notification);
		fragment.setArguments(args);
		return fragment;
	}
}
