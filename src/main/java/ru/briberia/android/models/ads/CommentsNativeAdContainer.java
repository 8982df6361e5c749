/*
 * Wraps a Yandex native ad as a Comment so it can sit in a comment list; check isContainsAd before
 * the type tests, which dereference nativeAd.
 */
package ru.briberia.android.models.ads;

import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdType;

import ru.briberia.android.models.comments.Comment;

public class CommentsNativeAdContainer extends Comment {
    public NativeAd nativeAd;

    public CommentsNativeAdContainer(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Only this constructor sets type to "ad", which isNativeAd matches.
     */
    public CommentsNativeAdContainer() {
        type = "ad";
    }

    public boolean isAppInstallAd() {
        return nativeAd.getAdType() == NativeAdType.APP_INSTALL;
    }

    public boolean isNativeContentAd() {
        return nativeAd.getAdType() == NativeAdType.CONTENT;
    }

    public boolean isContainsAd() {
        return nativeAd != null;
    }
}
