// Stand-in for the Yandex Mobile Ads SDK (not served here): an impression's raw data, a small JSON text.
package com.yandex.mobile.ads.common;

public class ImpressionData {
    private final String rawData;

    public ImpressionData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }
}
