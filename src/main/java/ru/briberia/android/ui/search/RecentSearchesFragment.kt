/*
 * Recent-search list stored under the search_history preference key, with no items besides
 * recents. Searches are added through the adapter, which keeps at most 100 entries. Clearing the
 * list reports an empty list to the loaded listener.
 */
package ru.briberia.android.ui.search

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import ru.briberia.android.ui.categories.ListFragment
import ru.briberia.android.ui.categories.RecentsAdapter
import ru.briberia.android.utils.Log

class RecentSearchesFragment : ListFragment<Search>() {

    val TAG = Log.getNormalizedTag(RecentSearchesFragment::class.java)

    override fun getStickyHeader() = SearchStickyHeader

    override fun getItemTypeToken() = object : TypeToken<ArrayList<Search>>() {}

    override fun getItemsHistoryPrefKey() = "search_history"

    override fun hasItemsOtherThanRecents() = false

    init {
        adapter.setMaxRecentItemsCount(100)
    }

    /**
     * Casts the adapter to RecentsAdapter, so an adapter of another type throws
     * ClassCastException.
     */
    fun addSearch(text: String) {
        (adapter as RecentsAdapter).addRecentItem(Search(text))
    }

    override fun clearRecentItems() {
        super.clearRecentItems()
        itemsLoadedListener.onLoaded(emptyList())
    }
}
