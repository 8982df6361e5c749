// Stand-in for the Yandex Mobile Ads SDK (not served here): an ad request's block id, parameters and image-loading flag.
package com.yandex.mobile.ads.nativeads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NativeAdRequestConfiguration {
    private final String adUnitId;
    private final Map<String, String> parameters;
    private final boolean shouldLoadImagesAutomatically;

    private NativeAdRequestConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        parameters = Collections.unmodifiableMap(new HashMap<>(builder.parameters));
        shouldLoadImagesAutomatically = builder.shouldLoadImagesAutomatically;
    }

    String getAdUnitId() {
        return adUnitId;
    }

    Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Nothing here reads the parameters or this flag; the real SDK sends the parameters with the
     * request and, with the flag off, leaves images to loadImages.
     */
    boolean shouldLoadImagesAutomatically() {
        return shouldLoadImagesAutomatically;
    }

    public static final class Builder {
        private final String adUnitId;
        private Map<String, String> parameters = Collections.emptyMap();
        private boolean shouldLoadImagesAutomatically;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters == null ? Collections.emptyMap() : parameters;
            return this;
        }

        public Builder setShouldLoadImagesAutomatically(boolean shouldLoadImagesAutomatically) {
            this.shouldLoadImagesAutomatically = shouldLoadImagesAutomatically;
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(this);
        }
    }
}
