/*
 * States of the search screen: searching with its text and options, the initial screen, or closing
 * the screen.
 */
package ru.briberia.android.ui.search

sealed class SearchState {
    data class Searching(
        val text: String?,
        val filter: Filter? = null,
        val searchQuery: String? = null,
        val focused: Boolean = true,
        val showFilters: Boolean = false,
        val setText: Boolean = false,
        val saveToHistory: Boolean = false,
    ) : SearchState() {
        /**
         * Filters count as set only when a category is chosen.
         */
        fun hasFilters(): Boolean = filter?.category != null
        fun shouldShowClearButton(): Boolean = !text.isNullOrEmpty()
    }

    data class Initial(val resetText: Boolean = false) : SearchState()

    object CloseScreen : SearchState()
}
