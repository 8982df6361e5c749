// Stand-in for the Yandex Mobile Ads SDK (not served here): an ad event listener that is also told when the ad is closed from its feedback view.
package com.yandex.mobile.ads.nativeads;

public interface ClosableNativeAdEventListener extends NativeAdEventListener {
    void closeNativeAd();
}
