/*
 * Builds and caches Yandex native ad request configurations, one for each screen location. Each
 * getter builds its configuration on the first call from a block id, the parameter map chosen by
 * SHOW_DEBUG_ADS, and automatic image loading. After that it returns the stored instance.
 * getConfigByAdLocation turns a location string into one of the four getters. The parameter maps
 * are filled once in the static initializer, before any getter can run.
 */
package ru.briberia.android.ads;

import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.util.HashMap;

public final class AdConfig {
    private static final String COMMON_BLOCK = "YOUR_COMMON_BLOCK_ID";
    private static final String DEBUG_BLOCK_ID_INSTALL = "R-M-DEMO-native-i";
    private static final String DEBUG_BLOCK_ID_CONTENT = "R-M-DEMO-native-c";
    private static final String DEBUG_BLOCK_ID_MEDIA = "YOUR_COMMON_BLOCK_ID";

    /**
     * Picks the parameter map for every configuration built. With false, requests carry
     * releaseAdParams, whose only entry is feedback_image.
     */
    public static final Boolean SHOW_DEBUG_ADS = false;

    /**
     * Targeting parameters sent when SHOW_DEBUG_ADS is true. It is filled once in the static block
     * and never changed by the methods here.
     */
    private static final HashMap<String, String> debugAdParams = new HashMap<>();
    private static final HashMap<String, String> releaseAdParams = new HashMap<>();

    static {
        debugAdParams.put("adf_ownerid", "YOUR_ADFOX_OWNER_ID");
        debugAdParams.put("adf_p1", "cabog");
        debugAdParams.put("adf_p2", "fksh");
        debugAdParams.put("adf_pt", "b");

        releaseAdParams.put("feedback_image", "feedback_light_dots");
    }

    /**
     * Cache fields. Each stays null until its getter's first call and then holds the built
     * configuration for the life of the class.
     */
    private static NativeAdRequestConfiguration feedNativeAdLoaderConfiguration;
    private static NativeAdRequestConfiguration bestPostsNativeAdLoaderConfiguration;
    private static NativeAdRequestConfiguration shuffleNativeAdLoaderConfiguration;
    private static NativeAdRequestConfiguration commentsNativeAdLoaderConfiguration;

    /**
     * Lazy build on first use. Because SHOW_DEBUG_ADS is final, the map chosen at build time is
     * the same one a later call would choose.
     */
    public static NativeAdRequestConfiguration getFeedNativeAdLoaderConfiguration() {
        if (feedNativeAdLoaderConfiguration == null)
            feedNativeAdLoaderConfiguration = new NativeAdRequestConfiguration.Builder("YOUR_FEED_BLOCK_ID")
                    .setParameters(SHOW_DEBUG_ADS ? debugAdParams : releaseAdParams)
                    .setShouldLoadImagesAutomatically(true)
                    .build();
        return feedNativeAdLoaderConfiguration;
    }

    public static NativeAdRequestConfiguration getBestPostsNativeAdLoaderConfiguration() {
        if (bestPostsNativeAdLoaderConfiguration == null)
            bestPostsNativeAdLoaderConfiguration = new NativeAdRequestConfiguration.Builder("YOUR_BEST_POSTS_BLOCK_ID")
                    .setParameters(SHOW_DEBUG_ADS ? debugAdParams : releaseAdParams)
                    .setShouldLoadImagesAutomatically(true)
                    .build();
        return bestPostsNativeAdLoaderConfiguration;
    }

    public static NativeAdRequestConfiguration getShuffleNativeAdLoaderConfiguration() {
        if (shuffleNativeAdLoaderConfiguration == null)
            shuffleNativeAdLoaderConfiguration = new NativeAdRequestConfiguration.Builder("YOUR_SHUFFLE_BLOCK_ID")
                    .setParameters(SHOW_DEBUG_ADS ? debugAdParams : releaseAdParams)
                    .setShouldLoadImagesAutomatically(true)
                    .build();
        return shuffleNativeAdLoaderConfiguration;
    }

    public static NativeAdRequestConfiguration getCommentsNativeAdLoaderConfiguration() {
        if (commentsNativeAdLoaderConfiguration == null)
            commentsNativeAdLoaderConfiguration = new NativeAdRequestConfiguration.Builder("YOUR_COMMENTS_BLOCK_ID")
                    .setParameters(SHOW_DEBUG_ADS ? debugAdParams : releaseAdParams)
                    .setShouldLoadImagesAutomatically(true)
                    .build();
        return commentsNativeAdLoaderConfiguration;
    }

    /**
     * Example: "best" returns the best-posts configuration, while "feed", "search" or any other
     * unmatched text falls to the feed configuration. A null argument throws NullPointerException,
     * because switching on a null String does.
     */
    public static NativeAdRequestConfiguration getConfigByAdLocation(String adLocation) {
        switch (adLocation) {
            case "random":
                return getShuffleNativeAdLoaderConfiguration();
            case "best":
                return getBestPostsNativeAdLoaderConfiguration();
            case "comments":
                return getCommentsNativeAdLoaderConfiguration();
            default:
                return getFeedNativeAdLoaderConfiguration();
        }
    }
}
