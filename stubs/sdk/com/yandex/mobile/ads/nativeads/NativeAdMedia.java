// Stand-in for the Yandex Mobile Ads SDK (not served here): an ad media asset's aspect ratio; the stand-in's ads carry no media.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdMedia {
    private final float aspectRatio;

    NativeAdMedia(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
