package ru.briberia.android.ui.feed.adapter;

/**
 * Declares no members; it only gives feed items a common type.
 */
public abstract class FeedItem {
  // abstract class, which represent Recycler item.
}
