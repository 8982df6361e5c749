// Stand-in for the Yandex Mobile Ads SDK (not served here): initialize does no work and calls its listener on the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, InitializationListener listener) {
        if (listener == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onInitializationCompleted();
        } else {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
        }
    }
}
