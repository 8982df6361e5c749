// Stand-in for the Yandex Mobile Ads SDK (not served here): answers each request on the main looper with a house placeholder ad, no network.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.ImpressionData;

import org.json.JSONObject;

public class NativeAdLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Each request succeeds, so onAdFailedToLoad is never called here, unlike the real SDK, which
     * reports network and no-fill errors through it.
     */
    public void loadAd(NativeAdRequestConfiguration configuration) {
        final String blockId = configuration.getAdUnitId();
        mainHandler.post(() -> {
            NativeAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(houseAd(blockId));
            }
        });
    }

    private static NativeAd houseAd(String blockId) {
        NativeAdAssets assets = new NativeAdAssets(
                "Реклама-заглушка",
                "Здесь могла быть реклама. Это заглушка без сети.",
                "заглушка",
                "Заглушка рекламы",
                "0+",
                "Это не настоящая реклама",
                "Это заглушка",
                new NativeAdImage(solid(48, 48, 0xFF9E9E9E)),
                new NativeAdImage(solid(64, 32, 0xFFBDBDBD)),
                new NativeAdImage(solid(16, 16, 0xFF757575)),
                null);
        ImpressionData impression = new ImpressionData("{\"block_id\":" + JSONObject.quote(blockId) + "}");
        return new NativeAd(NativeAdType.CONTENT, assets, impression);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
