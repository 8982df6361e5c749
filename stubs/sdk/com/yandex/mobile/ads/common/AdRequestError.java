// Stand-in for the Yandex Mobile Ads SDK (not served here): a failed ad request's code and description.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdRequestError{code=" + code + ", description=" + description + "}";
    }
}
