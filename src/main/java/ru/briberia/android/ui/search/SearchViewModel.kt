/*
 * Holds the search screen state in one LiveData and turns each user action into a new state. Most
 * handlers rebuild from the current Searching state through getCurrentOrEmptySearchState, which
 * keeps the other fields, recomputes the query from text and filter and clears setText. They then
 * set one flag with copy. Clearing the query and going back replace the state with Initial or
 * CloseScreen instead.
 */
package ru.briberia.android.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.briberia.android.utils.extensions.isNumber
import ru.briberia.android.utils.extensions.queryOf
import java.net.URLEncoder

class SearchViewModel : ViewModel() {
    /**
     * Text shorter than this is left out of the query unless isNumber holds for it; for example
     * "ab" is dropped and "abc" is kept.
     */
    private val queryLengthThreshold = 3

    private var state: MutableLiveData<SearchState> = MutableLiveData()
    fun stateChanges(): LiveData<SearchState> = state

    /**
     * Observers get Initial as soon as they subscribe.
     */
    init {
        state.value = SearchState.Initial()
    }

    fun queryUpdated(text: String?, requestFocus: Boolean = false) {
        // Null or empty text changes nothing unless requestFocus is true. focused takes the value
        // of requestFocus, so a later call without it clears focus.
        if (text?.isNotEmpty() == true || requestFocus) {
            state.value = getCurrentOrEmptySearchState(text).copy(focused = requestFocus)
        }
    }

    fun saveCurrentSearchToHistory() {
        state.value = getCurrentOrEmptySearchState().copy(saveToHistory = true)
    }

    fun onQueryCleared() {
        state.value = SearchState.Initial(true)
    }

    fun onFilterClicked() {
        state.value = getCurrentOrEmptySearchState().copy(showFilters = true)
    }

    fun onFilterApplied(filter: Filter?) {
        state.value = getCurrentOrEmptySearchState(filter = filter).copy(showFilters = false)
    }

    fun onRecentSearchSelected(text: String?) {
        state.value = getCurrentOrEmptySearchState(text).copy(setText = true)
    }

    fun onRecentSearchesCleared() {
        state.value = getCurrentOrEmptySearchState()
    }

    fun backClicked(isToolbarButton: Boolean) {
        // Only a Searching state can be focused; any other state counts as unfocused.
        val focused = (state.value as? SearchState.Searching)?.focused == true
        // The toolbar button always closes the screen, while system back on a focused search
        // returns to Initial.
        state.value = if (isToolbarButton || !focused) {
            SearchState.CloseScreen
        } else {
            SearchState.Initial()
        }
    }

    /*
        Private
     */

    private fun getCurrentTextInput() = (state.value as? SearchState.Searching)?.text
    private fun getCurrentFilter() = (state.value as? SearchState.Searching)?.filter

    /**
     * The defaults read the current state, so a call with no arguments keeps text and filter, and
     * passing only a filter keeps the current text.
     */
    private fun getCurrentOrEmptySearchState(
            text: String? = getCurrentTextInput(),
            filter: Filter? = getCurrentFilter()): SearchState.Searching {
        val currentValue = state.value
        // The query stays null only when both text and filter are null; empty text still builds
        // one.
        val queryExists = text != null || filter != null
        val query = if (queryExists) createQuery(text, filter) else null
        return if (currentValue is SearchState.Searching) {
            // setText is reset on every rebuild, so that flag lasts for one emission only.
            currentValue.copy(text = text, filter = filter, searchQuery = query, setText = false)
        } else {
            SearchState.Searching(text, filter, query, setText = false)
        }
    }

    private fun isValidQuery(text: String?) = text != null && (text.length >= queryLengthThreshold || text.isNumber())

    /**
     * Text that fails isValidQuery goes in as null. Valid text is URL-encoded as UTF-8, so "a b c"
     * becomes "a+b+c".
     */
    private fun createQuery(text: String?, filter: Filter?): String =
            queryOf(
                    "search_criteria" to text?.let { if (isValidQuery(text)) text else null }?.let { URLEncoder.encode(it, "UTF-8") },
                    "category_id" to filter?.category?.id
            )
}
