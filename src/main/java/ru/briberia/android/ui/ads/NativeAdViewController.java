/*
 * Fills a native ad layout from the ads SDK's assets and reports ad events for analytics. The
 * constructor looks up each child view, turns the host fragment into a location label, and adds
 * text truncation, tints, an enlarged question-mark touch target and the VIP link. It also styles
 * the divider by location. showLoading hides the content behind a progress bar. bind then shows or
 * hides each view by which assets exist, registers the shown views on a fresh binder, rearranges
 * constraints around the call-to-action and hands the built binder to the ad, which reports its
 * events back to this same instance.
 */
package ru.briberia.android.ui.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.ClosableNativeAdEventListener;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeAdMedia;
import com.yandex.mobile.ads.nativeads.NativeAdType;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import kotlin.Unit;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.comments.CommentsListFragment;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.utils.HasDynamicTextSize;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;
import ru.briberia.android.utils.extensions.ViewExtensionsKt;

public class NativeAdViewController implements ClosableNativeAdEventListener, HasDynamicTextSize {
	private static final String TAG = Log.getNormalizedTag(NativeAdViewController.class);
	/**
	 * Read once, when the class loads; showCta uses it to keep a long call-to-action on the same
	 * row on tablets.
	 */
	private static final boolean IS_TABLET = BribeRiaApp.app().getResources().getBoolean(R.bool.isTablet);
	/**
	 * Location labels, sent as the label of the "ads" analytics events.
	 */
	public static final String FEED = "feed";
	public static final String BEST = "best";
	public static final String COMMENTS = "comments";
	public static final String RANDOM = "random";
	/**
	 * Extra hit area added on every side of the question mark, in dp.
	 */
	private static final int QUESTION_MARK_ADDITIONAL_TOUCH_AREA_DP = 12;
	/**
	 * Longest description, in characters, that is kept before the ellipsis is appended.
	 */
	private static final int DESCRIPTION_MAX_LENGTH = 200;
	/**
	 * Also the call-to-action length above which showCta moves the button to its own row on
	 * phones.
	 */
	private static final int DOMAIN_MAX_LENGTH = 20;
	/**
	 * Appended to truncated text, and also the marker that stops addEllipsizing from truncating
	 * its own output again.
	 */
	private static final String ELLIPSIZING_STRING = "...";

	/**
	 * Root of the ad layout; bindAd casts it to NativeAdView, so it must be one.
	 */
	private View adView;

	@Nullable
	private NativeAdViewBinder.Builder nativeAdViewBinder;
	private String adLocation;

	private final ImageView iconView;
	private final TextView titleView;
	private final ImageView moreView;
	private final TextView descriptionView;
	private final MediaView mediaView;
	private final TextView sponsoredView;
	private final TextView ageView;
	private final ImageView questionMarkView;
	private final ImageView faviconView;
	private final TextView domainView;
	private final Button callToActionButton;
	private final TextView warningView;
	private final TextView disableAds;
	private final ProgressBar progressBar;

	/**
	 * getAdLocation runs first and throws IllegalArgumentException for a fragment that is neither
	 * a feed nor a comments list, before any view is looked up.
	 */
	public NativeAdViewController(BaseFragment fragment, View adView) {
		this.adView = adView;
		adLocation = getAdLocation(fragment);

		iconView = adView.findViewById(R.id.icon);
		titleView = adView.findViewById(R.id.title);
		moreView = adView.findViewById(R.id.ad_feedback);
		descriptionView = adView.findViewById(R.id.description);
		mediaView = adView.findViewById(R.id.media_view);
		sponsoredView = adView.findViewById(R.id.sponsored);
		ageView = adView.findViewById(R.id.age);
		questionMarkView = adView.findViewById(R.id.question_mark);
		faviconView = adView.findViewById(R.id.favicon);
		domainView = adView.findViewById(R.id.domain);
		callToActionButton = adView.findViewById(R.id.call_to_action);
		warningView = adView.findViewById(R.id.warning);
		disableAds = adView.findViewById(R.id.disable_ads);
		progressBar = adView.findViewById(R.id.progress);

		addEllipsizing(descriptionView, DESCRIPTION_MAX_LENGTH);
		addEllipsizing(domainView, DOMAIN_MAX_LENGTH);

		// Media and progress stay hidden until bind or showLoading decides what to show.
		ViewUtil.viewGone(mediaView, progressBar);

		// Night mode is checked only here, so the feedback icon keeps this tint for the life of
		// the controller.
		setDrawablesTint(moreView, BribeRiaApp.app().isNightModeActivated() ? R.color.tint : R.color.colorSecretTint);
		setDrawablesTint(disableAds, R.color.color_control_accent);

		updateNoteTextSize();
		setupQuestionMarkButton(fragment);
		disableAds.setOnClickListener(callback -> openVipAccount(fragment));

		// RANDOM hides the divider, and COMMENTS turns it into a 1dp flat-colored line on a
		// different background. FEED and BEST keep the layout's defaults.
		switch (adLocation) {
			case RANDOM:
				ViewUtil.viewGone(adView.findViewById(R.id.divider));
				break;
			case COMMENTS:
				View divider = adView.findViewById(R.id.divider);
				ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) divider.getLayoutParams());
				params.height = MainUtil.dp(1);
				divider.setLayoutParams(params);
				divider.setBackground(null);
				divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.colorProfileDividerBg));
				adView.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.colorStatesBg));
				break;
		}
	}

	@Override
	public void updateNoteTextSize() {
		// Sizes are offsets from the note size. For example, a 14sp note gives a 15sp title, 13sp
		// description, 14sp button and domain, 12sp age, and 11sp sponsored and warning text.
		final float noteTextSize = FeedUtil.INSTANCE.getNoteSize();

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize + 1);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize - 1);
		callToActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize);
		ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize - 2);
		sponsoredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize - 3);
		domainView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize);
		warningView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteTextSize - 3);
	}

	public void bind(NativeAd nativeAd) {
		// The root goes back to WRAP_CONTENT so it sizes to whichever assets this ad shows.
		adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// CONTENT and APP_INSTALL share the non-media layout. Any other type is only logged, and
		// the views stay as showLoading left them.
		switch (nativeAd.getAdType()) {
			case CONTENT:
			case APP_INSTALL:
				bindAd(nativeAd, false);
				break;
			case MEDIA:
				bindAd(nativeAd, true);
				break;
			default:
				Log.e(TAG, "Can't bind ad. Reason: unknown ad type");
				break;
		}
	}

	private void bindAd(NativeAd nativeAd, boolean isMediaAd) {
		final NativeAdAssets adAssets = nativeAd.getAdAssets();

		logAdContents(isMediaAd, adAssets);

		nativeAdViewBinder = new NativeAdViewBinder.Builder((NativeAdView) adView);
		// Media ads show the disable-ads link in place of the question mark.
		questionMarkView.setVisibility(isMediaAd ? View.GONE : View.VISIBLE);
		disableAds.setVisibility(isMediaAd ? View.VISIBLE : View.GONE);
		ViewUtil.viewShow(moreView);
		nativeAdViewBinder.setFeedbackView(moreView);

		ViewUtil.viewShow(sponsoredView);

		// The sponsored view is visible either way; with no sponsored asset it shows the app's own
		// "ads" string instead of being bound.
		if (adAssets.getSponsored() != null && !adAssets.getSponsored().isEmpty()) {
			nativeAdViewBinder.setSponsoredView(sponsoredView);
		} else {
			sponsoredView.setText(R.string.ads);
		}

		if (adAssets.getAge() != null && !adAssets.getAge().isEmpty()) {
			nativeAdViewBinder.setAgeView(ageView);
			ViewUtil.viewShow(ageView);
		} else {
			ViewUtil.viewGone(ageView);
		}

		// The media view is registered before the assets are checked; it is then sized from the
		// media, sized from the image, or hidden.
		ViewUtil.viewShow(mediaView);
		nativeAdViewBinder.setMediaView(mediaView);
		if (adAssets.getMedia() != null) {
			setMedia(adAssets.getMedia(), isMediaAd);
		} else if (adAssets.getImage() != null) {
			setImage(adAssets.getImage());
		} else {
			ViewUtil.viewGone(mediaView);
		}

		if (adAssets.getTitle() != null && !adAssets.getTitle().isEmpty()) {
			ViewUtil.viewShow(titleView);
			nativeAdViewBinder.setTitleView(titleView);
		} else {
			ViewUtil.viewGone(titleView);
		}

		if (adAssets.getIcon() != null) {
			ViewUtil.viewShow(iconView);
			nativeAdViewBinder.setIconView(iconView);
		} else {
			ViewUtil.viewGone(iconView);
		}

		if (adAssets.getBody() != null && !adAssets.getBody().isEmpty()) {
			ViewUtil.viewShow(descriptionView);
			nativeAdViewBinder.setBodyView(descriptionView);
		} else {
			ViewUtil.viewGone(descriptionView);
		}

		if (adAssets.getWarning() != null && !adAssets.getWarning().isEmpty()) {
			ViewUtil.viewShow(warningView);
			nativeAdViewBinder.setWarningView(warningView);
		} else {
			ViewUtil.viewGone(warningView);
		}

		if (adAssets.getDomain() != null && !adAssets.getDomain().isEmpty()) {
			ViewUtil.viewShow(domainView);
			nativeAdViewBinder.setDomainView(domainView);

			final NativeAdImage favicon = adAssets.getFavicon();
			// The favicon is shown only for CONTENT ads and is set straight from its bitmap, not
			// through the binder.
			if (nativeAd.getAdType() == NativeAdType.CONTENT && favicon != null) {
				ViewUtil.viewShow(faviconView);
				faviconView.setImageBitmap(favicon.getBitmap());
			} else {
				ViewUtil.viewGone(faviconView);
			}
		} else {
			ViewUtil.viewGone(domainView, faviconView);
		}

		// Whichever of domain or sponsored is visible is baseline-aligned to the call-to-action,
		// and the other's baseline link is cleared.
		ViewExtensionsKt.updateConstraints((ConstraintLayout) domainView.getParent(), constraintSet -> {
			if (domainView.getVisibility() == View.VISIBLE) {
				constraintSet.connect(R.id.domain, ConstraintSet.BASELINE, R.id.call_to_action, ConstraintSet.BASELINE);
				constraintSet.clear(R.id.sponsored, ConstraintSet.BASELINE);
			} else {
				constraintSet.clear(R.id.domain, ConstraintSet.BASELINE);
				constraintSet.connect(R.id.sponsored, ConstraintSet.BASELINE, R.id.call_to_action, ConstraintSet.BASELINE);
			}
			return Unit.INSTANCE;
		});

		if (adAssets.getCallToAction() != null && !adAssets.getCallToAction().isEmpty()) {
			showCta(adAssets.getCallToAction());
			applyCtaButtonStyle(nativeAd);
		} else {
			ViewUtil.viewGone(callToActionButton);
		}

		// Binding comes last so the builder holds every view registered above.
		bindNativeAd(nativeAd);
	}

	private void showCta(String cta) {
		ViewExtensionsKt.updateConstraints((ConstraintLayout) callToActionButton.getParent(), constraintSet -> {
			// For example, a 25-character label on a phone exceeds 20, so the button drops below
			// sponsored at the parent's start, and the domain baseline link set by bindAd is
			// cleared. A 12-character label stays at the parent's top with the domain aligned to
			// it.
			if (cta.length() > DOMAIN_MAX_LENGTH && !IS_TABLET) {
				int topMargin = Math.round(BribeRiaApp.app().getResources().getDimension(R.dimen.ads_long_cta_padding_top));
				constraintSet.connect(R.id.call_to_action, ConstraintSet.TOP, R.id.sponsored, ConstraintSet.BOTTOM);
				constraintSet.connect(R.id.call_to_action, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
				constraintSet.clear(R.id.domain, ConstraintSet.BASELINE);
				constraintSet.setMargin(R.id.call_to_action, ConstraintSet.TOP, topMargin);
			} else {
				constraintSet.connect(R.id.call_to_action, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
				constraintSet.connect(R.id.domain, ConstraintSet.BASELINE, R.id.call_to_action, ConstraintSet.BASELINE);
				constraintSet.clear(R.id.call_to_action, ConstraintSet.START);
				constraintSet.setMargin(R.id.call_to_action, ConstraintSet.TOP, 0);
			}
			return Unit.INSTANCE;
		});

		ViewUtil.viewShow(callToActionButton);
		// Reached only from bindAd, after the builder has been created.
		nativeAdViewBinder.setCallToActionView(callToActionButton);
	}

	private void bindNativeAd(NativeAd nativeAd) { // bind appropriate ad to appropriate view
		// The progress bar is hidden even if binding then fails.
		ViewUtil.viewGone(progressBar);

		try {
			nativeAd.setNativeAdEventListener(this);
			nativeAd.bindNativeAd(nativeAdViewBinder.build());
			nativeAd.loadImages();
			Log.i(TAG, "Ad has been binded");
			// The "view" event follows the bind inside the try, so it is not sent when binding
			// throws NativeAdException.
			BribeRiaApp.sendEvent("ads", "view", adLocation);
		} catch (NativeAdException e) {
			Log.e(TAG, "Can't bind ad. Reason: ", e);
		}
	}

	/**
	 * A FeedFragment of type BEST maps to "best", any other FeedFragment to "feed", and a
	 * CommentsListFragment to "comments". Every other fragment throws.
	 */
	public static String getAdLocation(BaseFragment fragment) throws IllegalArgumentException {
		if (fragment instanceof FeedFragment) {
			return ((FeedFragment) fragment).type == FragmentType.BEST ? BEST : FEED;
		} else if (fragment instanceof CommentsListFragment) {
			return COMMENTS;
		}

		throw new IllegalArgumentException("Unknown ad location");
	}

	/**
	 * Clicks are counted in onLeftApplication instead.
	 */
	@Override
	public void onAdClicked() {}

	@Override
	public void closeNativeAd() {
		//TODO show dialog with explaining why ad is bad
		Toast.makeText(adView.getContext(), R.string.ad_feedback_toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLeftApplication() {
		Log.i(TAG, "OnAdLeftApplication");
		// The "click" analytics event is sent when the ad takes the user out of the app.
		BribeRiaApp.sendEvent("ads", "click", adLocation);
	}

	@Override
	public void onReturnedToApplication() {
		Log.i(TAG, "onReturnedToApplication");
	}

	@Override
	public void onImpression(@Nullable ImpressionData data) {
	}

	private void applyCtaButtonStyle(NativeAd nativeAd) {
		Context context = adView.getContext();

		// CONTENT and MEDIA get a color_control_accent_15 background with accent text. APP_INSTALL
		// gets a solid accent background with primary text. Other types keep the current style.
		switch (nativeAd.getAdType()) {
			case CONTENT:
			case MEDIA:
				int controlTintColor15 = ContextCompat.getColor(context, R.color.color_control_accent_15);
				callToActionButton.setBackgroundTintList(ColorStateList.valueOf(controlTintColor15));
				callToActionButton.setTextColor(ContextCompat.getColor(context, R.color.color_control_accent));
				break;
			case APP_INSTALL:
				int controlTintColor = ContextCompat.getColor(context, R.color.color_control_accent);
				callToActionButton.setBackgroundTintList(ColorStateList.valueOf(controlTintColor));
				callToActionButton.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
				break;
		}
	}

	/**
	 * call before bind to View
	 */
	public void showLoading() {
		// bindAd later re-shows only the views that have assets, and bindNativeAd hides the
		// progress bar again.
		ViewUtil.viewShow(progressBar);
		ViewUtil.viewGone(iconView, titleView, moreView,
				descriptionView, mediaView, sponsoredView, ageView, domainView,
				faviconView, callToActionButton, warningView);
	}

	private void setupQuestionMarkButton(BaseFragment fragment) {
		questionMarkView.setOnClickListener(v -> openVipAccount(fragment));

		// Increase touch area for question mark
		final View parent = (View) questionMarkView.getParent();
		// Posted so the hit rect is read after layout, when the question mark has real bounds.
		parent.post(() -> {
			final Rect rect = new Rect();
			questionMarkView.getHitRect(rect);

			// A negative inset enlarges the rect. For example, if dp(12) returns 36, a 48x48 rect
			// grows to 120x120.
			int touchAreaFactor = -MainUtil.dp(QUESTION_MARK_ADDITIONAL_TOUCH_AREA_DP);
			rect.inset(touchAreaFactor, touchAreaFactor);

			// A view holds one touch delegate, so this replaces any delegate already set on the
			// parent.
			parent.setTouchDelegate(new TouchDelegate(rect, questionMarkView));
		});
	}

	private void openVipAccount(BaseFragment fragment) {
		// Shared by the question mark and the disable-ads link; both open the FAQ screen with the
		// VIP bundle.
		fragment.navigateTo(R.id.action_main_to_faq, FAQFragment.getVIPBundle(fragment.requireContext()));
	}

	/**
	 * The ImageView overload tints the image itself.
	 */
	private void setDrawablesTint(ImageView imageView, int res) {
		ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(adView.getContext(), res)));
	}

	/**
	 * The TextView overload tints the compound drawables, as on the disable-ads text.
	 */
	private void setDrawablesTint(TextView textView, int res) {
		TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(ContextCompat.getColor(adView.getContext(), res)));
	}

	private void addEllipsizing(TextView view, int maxSymbols) {
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText calls this listener again. The new text is maxSymbols plus three
				// characters and ends with the suffix, so the check stops a second cut. For
				// example, a 250-character description becomes 200 characters plus "...". Long
				// text that already ends with "..." is left whole.
				if (s.length() > maxSymbols && !s.toString().endsWith(ELLIPSIZING_STRING)) {
					view.setText(s.subSequence(0, maxSymbols) + ELLIPSIZING_STRING);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void setMedia(NativeAdMedia media, boolean isMediaAd) {
		// Media ads get the fixed width from ads_media_ad_width, and other ads fill the parent;
		// the aspect ratio comes from the media.
		final int width = isMediaAd
				? Math.round(adView.getContext().getResources().getDimension(R.dimen.ads_media_ad_width))
				: ConstraintLayout.LayoutParams.MATCH_PARENT;
		final float aspectRatio = media.getAspectRatio();
		setMediaViewSize(width, aspectRatio);
	}

	private void setImage(NativeAdImage image) {
		// Width over height, so a 1200x600 image gives 2.0.
		final float aspectRatio = (float) image.getWidth() / image.getHeight();
		final int width = ViewGroup.LayoutParams.MATCH_PARENT;
		setMediaViewSize(width, aspectRatio);
	}

	private void setMediaViewSize(int width, float aspectRatio) {
		ViewKt.updateLayoutParams(mediaView, layoutParams -> {
			// Height is derived from the view's current width, not the width being set. For
			// example, 1080 wide at 1.5 gives 720. If the view is not yet laid out, or the ratio
			// is infinite, this rounds to 0 and the old height is kept.
			final int mediaHeight = Math.round(mediaView.getWidth() / aspectRatio);
			layoutParams.width = width;
			if (mediaHeight > 0) {
				layoutParams.height = mediaHeight;
			}
			return null;
		});
	}

	private void logAdContents(boolean isMediaAd, NativeAdAssets adAssets) {
		// Logs every asset at debug level through the platform logger directly.
		android.util.Log.d(TAG, "isMediaAd: " + isMediaAd + " , Body = " + adAssets.getBody() +
				" , Image = " + adAssets.getImage() +
				" , Media = " + adAssets.getMedia() +
				" , Age = " + adAssets.getAge() +
				" , CallToAction = " + adAssets.getCallToAction() +
				" , Domain = " + adAssets.getDomain() +
				" , Price = " + adAssets.getPrice() +
				" , ReviewCount = " + adAssets.getReviewCount() +
				" , Sponsored = " + adAssets.getSponsored() +
				" , Title = " + adAssets.getTitle() +
				" , Warning = " + adAssets.getWarning() +
				" , Favicon = " + adAssets.getFavicon() +
				" , Icon = " + adAssets.getIcon() +
				" , Rating = " + adAssets.getRating()
		);
	}
}
