/*
 * Singleton feed entry that renders with the load-more row layout.
 */
package ru.briberia.android.models

import ru.briberia.android.R

object LoadMore : FeedItem() {
    override val itemViewType: Int get() = R.layout.item_loadmore
}
