// Stand-in for the Yandex Mobile Ads SDK (not served here): an ad's texts and images; price, review count and rating are absent.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdAssets {
    private final String title;
    private final String body;
    private final String domain;
    private final String sponsored;
    private final String age;
    private final String warning;
    private final String callToAction;
    private final NativeAdImage icon;
    private final NativeAdImage image;
    private final NativeAdImage favicon;
    private final NativeAdMedia media;

    NativeAdAssets(String title, String body, String domain, String sponsored, String age, String warning,
                   String callToAction, NativeAdImage icon, NativeAdImage image, NativeAdImage favicon,
                   NativeAdMedia media) {
        this.title = title;
        this.body = body;
        this.domain = domain;
        this.sponsored = sponsored;
        this.age = age;
        this.warning = warning;
        this.callToAction = callToAction;
        this.icon = icon;
        this.image = image;
        this.favicon = favicon;
        this.media = media;
    }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public String getDomain() { return domain; }

    public String getSponsored() { return sponsored; }

    public String getAge() { return age; }

    public String getWarning() { return warning; }

    public String getCallToAction() { return callToAction; }

    public NativeAdImage getIcon() { return icon; }

    public NativeAdImage getImage() { return image; }

    public NativeAdImage getFavicon() { return favicon; }

    public NativeAdMedia getMedia() { return media; }

    /**
     * The real SDK returns these from the ad when it has them; here every ad answers null for all
     * three.
     */
    public String getPrice() { return null; }

    public String getReviewCount() { return null; }

    public Float getRating() { return null; }
}
