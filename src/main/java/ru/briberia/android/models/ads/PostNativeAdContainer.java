/*
 * Wraps a Yandex native ad as a PostModel so it can sit in the feed, where it always gets the
 * native-ad item layout.
 */
package ru.briberia.android.models.ads;

import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdType;

import ru.briberia.android.R;
import ru.briberia.android.models.feed.PostModel;

public class PostNativeAdContainer extends PostModel {
    public NativeAd nativeAd;

    public PostNativeAdContainer(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public int getItemViewType() {
        return R.layout.item_native_ad;
    }

    /**
     * Dereferences nativeAd, so check containsAd first.
     */
    public boolean isAppInstallAd() {
        return nativeAd.getAdType() == NativeAdType.APP_INSTALL;
    }

    public boolean isNativeContentAd() {
        return nativeAd.getAdType() == NativeAdType.CONTENT;
    }

    public boolean containsAd() {
        return nativeAd != null;
    }

    /**
     * Sets type to "external_ad", so the inherited isExternalAd is true and isNeedToClipNote is
     * false; the one-argument constructor leaves type unset.
     */
    public PostNativeAdContainer () {
        type = "external_ad";
    }
}
