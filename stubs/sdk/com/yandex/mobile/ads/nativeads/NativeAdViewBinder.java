// Stand-in for the Yandex Mobile Ads SDK (not served here): the views of an ad layout that NativeAd.bindNativeAd fills.
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewBinder {
    final NativeAdView nativeAdView;
    final TextView titleView;
    final TextView bodyView;
    final TextView domainView;
    final TextView sponsoredView;
    final TextView ageView;
    final TextView warningView;
    final TextView callToActionView;
    final ImageView iconView;
    final ImageView feedbackView;
    final MediaView mediaView;

    private NativeAdViewBinder(Builder builder) {
        nativeAdView = builder.nativeAdView;
        titleView = builder.titleView;
        bodyView = builder.bodyView;
        domainView = builder.domainView;
        sponsoredView = builder.sponsoredView;
        ageView = builder.ageView;
        warningView = builder.warningView;
        callToActionView = builder.callToActionView;
        iconView = builder.iconView;
        feedbackView = builder.feedbackView;
        mediaView = builder.mediaView;
    }

    /**
     * The real builder also has setters for favicon, price, rating and review-count views; this
     * one has none, so the favicon each ad carries is never shown.
     */
    public static final class Builder {
        private final NativeAdView nativeAdView;
        private TextView titleView;
        private TextView bodyView;
        private TextView domainView;
        private TextView sponsoredView;
        private TextView ageView;
        private TextView warningView;
        private TextView callToActionView;
        private ImageView iconView;
        private ImageView feedbackView;
        private MediaView mediaView;

        public Builder(NativeAdView nativeAdView) {
            this.nativeAdView = nativeAdView;
        }

        public Builder setTitleView(TextView view) { titleView = view; return this; }

        public Builder setBodyView(TextView view) { bodyView = view; return this; }

        public Builder setDomainView(TextView view) { domainView = view; return this; }

        public Builder setSponsoredView(TextView view) { sponsoredView = view; return this; }

        public Builder setAgeView(TextView view) { ageView = view; return this; }

        public Builder setWarningView(TextView view) { warningView = view; return this; }

        public Builder setCallToActionView(TextView view) { callToActionView = view; return this; }

        public Builder setIconView(ImageView view) { iconView = view; return this; }

        public Builder setFeedbackView(ImageView view) { feedbackView = view; return this; }

        public Builder setMediaView(MediaView view) { mediaView = view; return this; }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
