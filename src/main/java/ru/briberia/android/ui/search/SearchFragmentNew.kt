/*
 * Runs the search screen: it hosts one child fragment at a time (categories, recent searches or
 * the search feed) in a shared container and redraws the search bar from the states that
 * SearchViewModel emits. User actions in the bar, toolbar, back press, filter sheet and child
 * fragments all go to the view model, and the view model answers with a new state. State
 * observation starts only after the search bar wrapper has been built during the first real
 * layout, because every state handler uses that wrapper.
 */
package ru.briberia.android.ui.search

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.categories.CategoriesFragment
import ru.briberia.android.ui.categories.CategoryFragment
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.PostInteractionListener
import ru.briberia.android.ui.widgets.EditTextWithIcons
import ru.briberia.android.ui.widgets.FilterBottomSheet
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.extensions.Padding
import ru.briberia.android.utils.extensions.dp
import ru.briberia.android.utils.extensions.hideKeyboard
import ru.briberia.android.utils.extensions.onBackPressed
import ru.briberia.android.utils.extensions.setFocused
import ru.briberia.android.utils.extensions.toArrayList

class SearchFragmentNew : BaseFragment() {
    private val TAG = Log.getNormalizedTag(this::class.java)

    /**
     * Scoped to this fragment, so the view model outlives view recreation while the fragment
     * instance lives.
     */
    internal val vm: SearchViewModel by viewModels()
    /**
     * The child fragments and the filter sheet are created once per fragment instance and reused
     * each time the view is recreated.
     */
    private val fragmentCategories = CategoriesFragment()
    internal val fragmentRecentSearches = RecentSearchesFragment()
    private val fragmentFeed = FeedFragment.getSearch()

    private val filterBottomSheet = FilterBottomSheet()

    /**
     * Assigned only inside the layout callback in setupSearchBar. Reading it earlier throws, so
     * the state observer and onDestroyView must not touch it before that callback has run.
     */
    internal lateinit var editTextWithIcons: EditTextWithIcons
    /**
     * Holds the filter icon button returned by addIcon, so that its tint can follow whether
     * filters are active.
     */
    internal var imageButtonFilter: ImageButton? = null

    /**
     * Given the feed fragment. handle(Searching) calls it only when the query differs from the one
     * the feed already shows.
     */
    internal val searchTaskDelegate = SearchTaskDelegate(feedFragment = fragmentFeed)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView {
            inflater.inflate(R.layout.fragment_search_new, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observation is registered in onDone, so no state reaches the handlers before
        // editTextWithIcons exists.
        setupSearchBar(view) {
            vm.stateChanges().observe(viewLifecycleOwner) { state ->
                when (state) {
                    is SearchState.Initial -> handle(state)
                    is SearchState.Searching -> handle(state)
                    is SearchState.CloseScreen -> handle(state)
                }
            }
        }
        // Any interaction with a post in the search results saves the current query to history
        // through the view model.
        fragmentFeed.setPostInteractionListener(object : PostInteractionListener {
            override fun onInteractionOccurred() {
                vm.saveCurrentSearchToHistory()
            }
        })
        fragmentCategories.setOnItemClickListener { category ->
            navigateTo(
                R.id.action_search_to_category,
                CategoryFragment.getBundle(category.id, category.name)
            )
        }
        // The filter sheet gets its category list from whatever the categories fragment has
        // loaded.
        fragmentCategories.setItemsLoadedListener { categories ->
            filterBottomSheet.categories = categories.toArrayList()
        }
        fragmentRecentSearches.setOnItemClickListener { clicked ->
            vm.onRecentSearchSelected(clicked.text)
        }
        // An empty recent-searches list is reported to the view model, so it can react when the
        // history has been cleared.
        fragmentRecentSearches.setItemsLoadedListener { items ->
            val isEmptyList = items.isEmpty()
            if (isEmptyList) {
                vm.onRecentSearchesCleared()
            }
        }

        filterBottomSheet.onFilterApplied = vm::onFilterApplied
    }

    /**
     * Настраивает враппер для [EditTextWithIcons] с тулбаром,
     * так как его прейнициализированное состояние приходится на
     * момент посте [BaseFragment.onViewCreated], а [Toolbar] с
     * [EditText] нужен для инициализации [EditTextWithIcons]
     *
     * @param onDone вызывается после инициализации [EditTextWithIcons]
     */
    private fun setupSearchBar(view: View, onDone: () -> Unit) {
        val entryEditText: EditText = view.findViewById(R.id.edittext_search_field)

        entryEditText.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Global layout can fire before the field has a size. Setup waits for a pass
                    // with nonzero width and height, then removes the listener so that the wrapper
                    // and listeners are built only once.
                    if (entryEditText.measuredWidth > 0 && entryEditText.measuredHeight > 0) {
                        entryEditText.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val container: RelativeLayout = view.findViewById(R.id.relativelayout_search_container)

                        editTextWithIcons = EditTextWithIcons(container, entryEditText).apply {
                            iconsPaddingRight = 8.dp
                        }

                        editTextWithIcons.addIcon(
                            drawableRes = R.drawable.search_search,
                            gravity = EditTextWithIcons.IconGravity.Start,
                            width = 25.dp,
                            padding = Padding(right = 3.dp),
                            isClickable = false
                        )
                        // The filter button is kept. The search icon above is decorative and not
                        // clickable.
                        imageButtonFilter = editTextWithIcons.addIcon(
                            drawableRes = R.drawable.search_filter,
                            gravity = EditTextWithIcons.IconGravity.End,
                        ) {
                            vm.onFilterClicked()
                        }
                        editTextWithIcons.addIcon(
                            drawableRes = R.drawable.ic_close,
                            gravity = EditTextWithIcons.IconGravity.End
                        ) {
                            vm.onQueryCleared()
                        }

                        // Starts state observation before the text and focus listeners are
                        // attached.
                        onDone()

                        entryEditText.addTextChangedListener(object : TextWatcher {
                            // This also fires for the setText calls in the state handlers, so the
                            // view model hears about those changes too. Clearing the field with
                            // setText(null) reports an empty string.
                            override fun afterTextChanged(editable: Editable?) {
                                editable?.let {
                                    vm.queryUpdated(it.toString(), entryEditText.isFocused)
                                }
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        })

                        // Only gaining focus is handled. It always reports requestFocus = true and
                        // then asks the input method to show the keyboard.
                        entryEditText.setOnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) return@setOnFocusChangeListener

                            vm.queryUpdated(entryEditText.text.toString(), requestFocus = true)

                            activity?.let { activity ->
                                entryEditText.requestFocus()
                                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT)
                            }
                        }
                    }
                }
            }
        )

        val toolbar: Toolbar = view.findViewById(R.id.search_toolbar)
        // Removes the gap between the navigation icon and the search field.
        toolbar.setContentInsetStartWithNavigation(0)
        // The toolbar arrow and the system back press both go to backClicked, differing only by
        // the flag, so the view model decides what back means in each state.
        toolbar.setNavigationOnClickListener {
            vm.backClicked(isToolbarButton = true)
        }

        onBackPressed {
            vm.backClicked(isToolbarButton = false)
        }
    }

    /**
     * The idle state shows only the search icon, unfocuses the field, hides the keyboard and puts
     * the categories list back in the container.
     */
    private fun handle(state: SearchState.Initial) {
        editTextWithIcons.show(R.drawable.search_search, true)
        editTextWithIcons.show(R.drawable.ic_close, false)
        editTextWithIcons.show(R.drawable.search_filter, false)

        editTextWithIcons.animateLayoutChanges = true

        requireView().findViewById<EditText>(R.id.edittext_search_field)
            .setFocused(false)

        // Clearing the text goes through the text watcher, which reports an empty query.
        if (state.resetText) requireView().findViewById<EditText>(R.id.edittext_search_field).setText(null)

        activity?.hideKeyboard()

        show(fragmentCategories, fragmentCategories.TAG)
    }

    private fun handle(state: SearchState.Searching) {
        editTextWithIcons.show(R.drawable.search_search, false)
        editTextWithIcons.show(R.drawable.search_filter, true)
        editTextWithIcons.show(R.drawable.ic_close, state.shouldShowClearButton())
        // The filter icon uses the enabled colour when the state has filters and the disabled
        // colour otherwise.
        imageButtonFilter?.imageTintList = getFilterIconTint(isFilterEnabled = state.hasFilters())

        requireView().findViewById<EditText>(R.id.edittext_search_field)
            .setFocused(state.focused)

        if (state.setText) requireView().findViewById<EditText>(R.id.edittext_search_field).apply {
            setText(state.text)
            // Puts the cursor at the end, so text "cat" gives selection 3.
            state.text?.let { textToSelection -> setSelection(textToSelection.length) }
        }

        // The sheet opens only when the state asks for it, and not at all while fragmentManager is
        // null.
        if (state.showFilters) {
            fragmentManager?.let { filterBottomSheet.show(it, null) }
        }

        // Blank text such as "  " is never added to recent searches.
        if (state.saveToHistory && !state.text.isNullOrBlank()) {
            fragmentRecentSearches.addSearch(state.text)
        }

        // The branch runs in runOnCommit, after the feed replace is committed. A non-empty query
        // reaches the delegate only if it differs from the feed's query. With no query, the recent
        // searches replace the feed if there are any, or else the feed is reset. Both fallbacks
        // cancel the feed's request.
        show(fragmentFeed, FeedFragment.TAG) {
            when {
                !state.searchQuery.isNullOrEmpty() -> {
                    if (state.searchQuery != fragmentFeed.query) {
                        searchTaskDelegate.onTextChanged(state.text, state.searchQuery)
                    }
                }
                fragmentRecentSearches.getRecentItems().isNotEmpty() -> {
                    show(fragmentRecentSearches, fragmentRecentSearches.TAG)
                    fragmentFeed.cancelRequest()
                }
                else -> {
                    fragmentFeed.recycler.visibility = View.GONE
                    fragmentFeed.showInitialState()
                    fragmentFeed.cancelRequest()
                }
            }
        }
    }

    /**
     * Leaves the search screen by navigating up.
     */
    fun handle(state: SearchState.CloseScreen) {
        findNavController().navigateUp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the child container, and cleans up the wrapper only if the layout callback ever
        // built it.
        requireView().findViewById<FrameLayout>(R.id.container_search).removeAllViews()
        if (::editTextWithIcons.isInitialized) {
            editTextWithIcons.cleanup()
        }
    }

    /**
     * Replacing keeps exactly one child in container_search. The optional callback runs after the
     * commit, not immediately.
     */
    private fun show(fragment: Fragment, tag: String, onCommit: (() -> Unit)? = null) {
        childFragmentManager.beginTransaction()
            .replace(
                R.id.container_search,
                fragment,
                tag
            )
            .apply {
                onCommit?.let { runOnCommit { it() } }
            }
            .commit()
    }

    private fun getFilterIconTint(isFilterEnabled: Boolean): ColorStateList {
        val iconColorResId = if (isFilterEnabled) R.color.search_filter_enabled else R.color.search_filter_disabled
        return ColorStateList.valueOf(ContextCompat.getColor(requireContext(), iconColorResId))
    }
}
