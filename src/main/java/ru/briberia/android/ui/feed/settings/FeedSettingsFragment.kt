/*
 * Fetches categories from the API and shows them in a toolbar screen's list, with loading and
 * error states handled by ListController. onViewCreated sets up the views, hides the list and then
 * starts the first load. loadCategoriesTask is non-null only while a request is pending, and both
 * callbacks clear it before touching the view, so a later call can load again. On success an
 * adapter built from the response fills the list; on error the controller shows the error.
 */
package ru.briberia.android.ui.feed.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.categories.CategoriesResponseModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.ViewUtil

class FeedSettingsFragment : BaseFragment() {

	/**
	 * Holds the pending request and acts as the guard that stops a second request while one is in
	 * flight.
	 */
	private var loadCategoriesTask: ApiCallback<CategoriesResponseModel>? = null
	private lateinit var listController: ListController

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false)
		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<TextView>(R.id.title).setText(R.string.choose_categories)
		requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			findNavController().popBackStack()
		}
		requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
				LinearLayoutManager(context)

		// listController must be assigned before loadCategories runs, because loadCategories calls
		// showLoading on it. The lambda given here also calls loadCategories.
		listController = ListController(findViewById(R.id.states_container)) { loadCategories() }
		listController.hideStates()
		// The list stays hidden until a successful response attaches an adapter.
		ViewUtil.viewGone(requireView().findViewById(R.id.recycler))

		loadCategories()

		sendScreenName("Category Settings")
	}

	private fun loadCategories() {
		// A call made while a request is pending does nothing, so repeated calls start only one
		// request.
		if (loadCategoriesTask != null) return

		listController.showLoading()

		loadCategoriesTask = object : ApiCallback<CategoriesResponseModel>() {
			override fun onResponse(response: CategoriesResponseModel) {
				log("Categories were loaded. Size: ${response.categories.size}")
				// Cleared before the view check so that a recreated view can start a new request.
				loadCategoriesTask = null
				// the view could be destroyed here while the fragment stays on the back stack
				if (view == null) return

				requireView().findViewById<RecyclerView>(R.id.recycler).adapter =
						FeedSettingsAdapter(response, this@FeedSettingsFragment)

				listController.hideStates()
				ViewUtil.viewShow(requireView().findViewById(R.id.recycler))
			}

			override fun onError(error: ApiError.Error) {
				log("Categories were not loaded. Reason: ${error.message}")
				// The field is cleared before the context check, so a later call can start a new
				// request even if the fragment was detached.
				this@FeedSettingsFragment.loadCategoriesTask = null
				// fragment could be detached here
				if (context == null) return
				listController.showError(error)
			}
		}

		BribeRiaApp.getApi().categoriesToEdit.enqueue(loadCategoriesTask!!)
	}
}
