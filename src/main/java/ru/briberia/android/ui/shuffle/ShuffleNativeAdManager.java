/*
 * Builds one shuffle ad page: a non-clickable ScrollView wrapping the native ad layout, stretched
 * to the scroll view's height on its first draw, with NativeAdViewController showing loading or
 * the ad. loadAd reuses an ad already held in the PostNativeAdContainer. Otherwise it requests one
 * from the Yandex NativeAdLoader and stores the result in that container, so a page rebuilt for
 * the same entry binds without a new request. Success and failure are reported through
 * NativeAdCallback, and failures are also logged as an Answers custom event.
 */
package ru.briberia.android.ui.shuffle;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeImageAd;
import com.yandex.mobile.ads.nativeads.bg;

import ru.briberia.android.R;
import ru.briberia.android.ads.AdConfig;
import ru.briberia.android.models.ads.PostNativeAdContainer;
import ru.briberia.android.ui.ads.NativeAdViewController;
import ru.briberia.android.utils.Log;

/**
 * This class contains methods for working with ads on shuffle
 */
public class ShuffleNativeAdManager {

	private static final String TAG = Log.getNormalizedTag(ShuffleNativeAdManager.class);

	private NativeAdLoaderConfiguration nativeAdLoaderConfiguration;
	private NativeAdLoader nativeAdLoader;
	private NativeAdViewController nativeAdViewController;
	private final ScrollView rootView;
	private ShuffleFragment fragment;
	private PostNativeAdContainer postNativeAdContainer;

	ShuffleNativeAdManager(ShuffleFragment fragment, ViewGroup container, final PostNativeAdContainer postNativeAdContainer) {
		this.fragment = fragment;
		this.postNativeAdContainer = postNativeAdContainer;
		rootView = new ScrollView(fragment.getContext());

		final View adView = LayoutInflater.from(fragment.getContext())
				.inflate(R.layout.item_native_ad, container, false);

		// Runs once: the listener removes itself (only while the observer is alive, since a dead
		// observer throws) and copies the scroll view's measured height onto the ad view.
		// Returning false cancels this draw so the next one uses the new height.
		rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (rootView.getViewTreeObserver().isAlive()) {
					rootView.getViewTreeObserver().removeOnPreDrawListener(this);
				}

				ViewGroup.LayoutParams params = adView.getLayoutParams();
				params.height = rootView.getHeight();
				adView.setLayoutParams(params);
				Log.i(TAG, "Measured adView height: " + rootView.getHeight());
				return false;
			}
		});

		nativeAdViewController = new NativeAdViewController(fragment, adView);

		rootView.addView(adView);
		rootView.setClickable(false);
		rootView.setFocusable(false);
	}

	public void loadAd(final NativeAdCallback nativeAdCallback) {

		Log.i(TAG, "Start load ad in shuffle");

		// An ad stored earlier is bound straight away, and the callback is not called.
		if (postNativeAdContainer.isContainsAd()) {
			Log.i(TAG, "Ad is already loaded");
			nativeAdViewController.bind(postNativeAdContainer.nativeAd);
			return;
		}

		nativeAdViewController.showLoading();

		// Configuration and loader are created on this manager's first request.
		if (nativeAdLoaderConfiguration == null) {
			nativeAdLoaderConfiguration = AdConfig.getShuffleNativeAdLoaderConfiguration();
		}

		if (nativeAdLoader == null) {
			nativeAdLoader = new NativeAdLoader(fragment.getContext(), nativeAdLoaderConfiguration);
		}

		nativeAdLoader.loadAd(AdRequest.builder().build());
		nativeAdLoader.setOnLoadListener(new bg() {
			@Override
			public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
				Log.i(TAG, "Ad has been loaded. Ad type: Content");
				postNativeAdContainer.nativeAd = nativeContentAd;

				if (nativeAdCallback != null) {
					nativeAdCallback.onNativeAdLoaded(postNativeAdContainer);
				}

				// Binding is skipped once the fragment is detached, since the ad may arrive after
				// the page is gone; the ad still stays stored in the container.
				if (fragment != null && fragment.isAdded()) {
					nativeAdViewController.bind(postNativeAdContainer.nativeAd);
				}
			}

			@Override
			public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {
				Log.i(TAG, "Ad has been loaded. Ad type: App Install");
				postNativeAdContainer.nativeAd = nativeAppInstallAd;

				if (nativeAdCallback != null) {
					nativeAdCallback.onNativeAdLoaded(postNativeAdContainer);
				}

				if (fragment != null && fragment.isAdded()) {
					nativeAdViewController.bind(postNativeAdContainer.nativeAd);
				}
			}

			@Override
			public void onImageAdLoaded(@NonNull NativeImageAd nativeImageAd) {
				// Image ads are only logged: nothing is stored, no callback runs, and the page
				// keeps its loading state.
				Log.i(TAG, "onImageAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
				Log.e(TAG, "Can't load ad. Reason: " + adRequestError.toString());

				if (nativeAdCallback != null) {
					nativeAdCallback.onNativeFailedToLoad(postNativeAdContainer);
				}

				Answers.getInstance().logCustom(new CustomEvent("Ad isn't loaded")
						.putCustomAttribute("Message", adRequestError.getDescription())
						.putCustomAttribute("Code", adRequestError.getCode()));
			}
		});
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Lets the page owner react to the result; in ShuffleFragment a failure removes the ad entry
	 * from the pager.
	 */
	interface NativeAdCallback {
		void onNativeAdLoaded(PostNativeAdContainer postNativeAdContainer);

		void onNativeFailedToLoad(PostNativeAdContainer postNativeAdContainer);
	}
}
