/*
 * Adapts Appodeal's native-ad callbacks: a successful load is logged with its count and handed to
 * the subclass's onSuccess, a failure is only logged, and shown and clicked events do nothing.
 */
package ru.briberia.android.ads;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;

import java.util.List;

import ru.briberia.android.utils.Log;

public abstract class NativeAdsLoader implements NativeCallbacks {

    private final String TAG = Log.getNormalizedTag(NativeAdsLoader.class);

    @Override
    public void onNativeLoaded(List<NativeAd> list) {
        Log.i(TAG, "Native ads was loaded. size: " + list.size());
        onSuccess(list);
    }

    @Override
    public void onNativeFailedToLoad() {
        Log.e(TAG, "Native ads wasn't loaded");
    }

    /**
     * Gets the same list that onNativeLoaded received.
     */
    public abstract void onSuccess(List<NativeAd> list);

    @Override
    public void onNativeShown(NativeAd nativeAd) {}

    @Override
    public void onNativeClicked(NativeAd nativeAd) {}
}
