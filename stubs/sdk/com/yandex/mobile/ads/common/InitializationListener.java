// Stand-in for the Yandex Mobile Ads SDK (not served here): the callback MobileAds.initialize reports to.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
