/*
 * The single Search with null text, used as the sticky header item.
 */
package ru.briberia.android.ui.search

object SearchStickyHeader : Search(null)
