/*
 * Shows the category list, filled first from a JSON copy cached under "feed_categories" and then
 * refreshed from the API. loadItems runs at most one request at a time, tracked by itemsTask, and
 * its updateOnly flag picks between a silent refresh that leaves the shown list alone and a full
 * load with loading and error states. A successful response replaces the adapter data and the
 * cache only when the list differs, and it reports the list to itemsLoadedListener on every
 * success. The error view's retry action starts a full load.
 */
package ru.briberia.android.ui.categories

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.categories.CategoriesResponseModel
import ru.briberia.android.models.categories.Category
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

class CategoriesFragment : ListFragment<Category>() {

    /**
     * Non-null while a request is running; both callbacks clear it so a later load can start.
     */
    private var itemsTask: ApiCallback<CategoriesResponseModel>? = null
    private lateinit var listController: ListController
    val TAG: String = Log.getNormalizedTag(this::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listController = ListController(findViewById(R.id.list_state_root_view)) {
            loadItems(false)
        }

        val savedItems = PrefsManager.getString("feed_categories")
        // An empty saved string leads to a full load with a loading indicator, since there is
        // nothing to show yet.
        if (savedItems.isEmpty()) {
            loadItems(false)
        } else {
            // The cached list is shown at once, and the refresh runs with updateOnly so no loading
            // state hides it.
            items = gson.fromJson(savedItems, object : TypeToken<ArrayList<Category>>() {}.type)
            adapter.setItems(items)
            loadItems(true)
        }
    }

    override fun getStickyHeader(): Category = CategoryStickyHeader()

    class CategoryStickyHeader : Category()

    override fun getItemTypeToken() = object : TypeToken<ArrayList<Category>>() {}

    private fun loadItems(updateOnly: Boolean) {
        // A call made while a request is running is dropped, including a retry.
        if (itemsTask != null) return

        // Only full loads hide the list and show the loading state.
        if (!updateOnly) {
            ViewUtil.viewGone(recycler)
            listController.showLoading()
        }

        itemsTask = object : ApiCallback<CategoriesResponseModel>() {
            override fun onResponse(response: CategoriesResponseModel) {
                Log.i(TAG, "Items were loaded")
                val loadedItems = response.categories
                // The adapter and the cache are only rewritten when the loaded list differs from
                // the current one.
                if (!areListsEqual(items, loadedItems)) {
                    if (items != null) Log.i(TAG, "Saved size: ${items!!.size}")
                    Log.i(TAG, "New size: ${loadedItems.size}")
                    Log.i(TAG, "Need to update items")
                    items = loadedItems
                    adapter.setItems(items)
                    PrefsManager.save("feed_categories", Gson().toJson(items))
                } else {
                    Log.i(TAG, "Don't need to update saved items")
                }
                // Runs on every successful response, even when the items did not change.
                itemsLoadedListener?.onLoaded(loadedItems)
                itemsTask = null
                if (!updateOnly) {
                    listController.hideStates()
                    ViewUtil.viewShow(recycler)
                }
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't load items. Reason: ${error.message}")
                // A failed silent refresh changes nothing on screen, so the cached list stays
                // visible.
                if (!updateOnly) {
                    ViewUtil.viewGone(recycler)
                    listController.showError(error)
                }
                itemsTask = null
            }
        }.apply {
            BribeRiaApp.getApi().categories.enqueue(this)
        }

    }

    /**
     * Names the preference key that holds the history of opened categories.
     */
    override fun getItemsHistoryPrefKey() = "opened_categories_history"
    override fun hasItemsOtherThanRecents() = true
}
