/*
 * Lists three kinds of row that a feed adapter can tell apart.
 */
package ru.briberia.android.ui.feed.adapter;

public enum FeedHolderType {
    SECRET,
    CATEGORIES_SETTINGS,
    RATE_APP
}
