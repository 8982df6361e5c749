/*
 * Base type for feed list entries; each entry supplies its row layout resource as its view type.
 */
package ru.briberia.android.models

abstract class FeedItem {
    abstract val itemViewType: Int
}
