// Stand-in for the Yandex Mobile Ads SDK (not served here): a loaded ad; binding puts its assets into the bound views and wires clicks to the event listener.
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.mobile.ads.common.ImpressionData;

public final class NativeAd {
    private final NativeAdType adType;
    private final NativeAdAssets adAssets;
    private final ImpressionData impressionData;
    private NativeAdEventListener eventListener;
    private boolean impressionReported;

    NativeAd(NativeAdType adType, NativeAdAssets adAssets, ImpressionData impressionData) {
        this.adType = adType;
        this.adAssets = adAssets;
        this.impressionData = impressionData;
    }

    public NativeAdType getAdType() {
        return adType;
    }

    public NativeAdAssets getAdAssets() {
        return adAssets;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        eventListener = listener;
    }

    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        if (binder.titleView == null) {
            throw new NativeAdException("title view is not bound");
        }
        setText(binder.titleView, adAssets.getTitle());
        setText(binder.bodyView, adAssets.getBody());
        setText(binder.domainView, adAssets.getDomain());
        setText(binder.sponsoredView, adAssets.getSponsored());
        setText(binder.ageView, adAssets.getAge());
        setText(binder.warningView, adAssets.getWarning());
        setText(binder.callToActionView, adAssets.getCallToAction());
        if (binder.iconView != null && adAssets.getIcon() != null) {
            binder.iconView.setImageBitmap(adAssets.getIcon().getBitmap());
        }
        if (binder.mediaView != null && adAssets.getImage() != null) {
            ImageView imageView = new ImageView(binder.mediaView.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(adAssets.getImage().getBitmap());
            binder.mediaView.removeAllViews();
            binder.mediaView.addView(imageView);
        }
        if (binder.callToActionView != null) {
            // Nothing is opened: all three callbacks fire at once, whereas the real SDK opens the
            // ad's link and reports leaving and returning as they happen.
            binder.callToActionView.setOnClickListener(v -> {
                NativeAdEventListener listener = eventListener;
                if (listener != null) {
                    listener.onAdClicked();
                    listener.onLeftApplication();
                    listener.onReturnedToApplication();
                }
            });
        }
        if (binder.feedbackView != null) {
            binder.feedbackView.setOnClickListener(v -> {
                if (eventListener instanceof ClosableNativeAdEventListener) {
                    ((ClosableNativeAdEventListener) eventListener).closeNativeAd();
                }
            });
        }
        // Reported at the first bind that has a listener, on screen or not; the real SDK waits
        // until the bound ad is shown.
        if (!impressionReported && eventListener != null) {
            impressionReported = true;
            eventListener.onImpression(impressionData);
        }
    }

    public void loadImages() {
        // The stand-in's images are bitmaps made with the ad, so there is nothing left to load.
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }
}
