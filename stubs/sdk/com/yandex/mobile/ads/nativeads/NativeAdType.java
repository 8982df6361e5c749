// Stand-in for the Yandex Mobile Ads SDK (not served here): the kinds of native ad; the stand-in serves only CONTENT.
package com.yandex.mobile.ads.nativeads;

public enum NativeAdType {
    CONTENT,
    APP_INSTALL,
    MEDIA
}
