/*
 * Singleton feed entry that renders with the feed prompt row layout.
 */
package ru.briberia.android.models

import ru.briberia.android.R

object FeedPrompt : FeedItem() {
    override val itemViewType: Int get() = R.layout.item_feed_prompt
}
