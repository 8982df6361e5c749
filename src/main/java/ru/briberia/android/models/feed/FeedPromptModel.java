/*
 * Tags a feed prompt entry with one of two kinds, chosen by comparing stateType against the two
 * type constants.
 */
package ru.briberia.android.models.feed;

public class FeedPromptModel {
    public static final int FEED_SETTINGS_TYPE = 0;
    public static final int RATE_APP_TYPE = 1;

    public int stateType;

    public FeedPromptModel(int stateType) {
        this.stateType = stateType;
    }
}
