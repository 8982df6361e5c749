/*
 * Shows a bottom sheet for picking one category as a search filter and reports the chosen Filter
 * when the sheet closes. The filter and category list are mirrored into the fragment arguments on
 * every assignment and read back in onViewCreated, so they survive the fragment being recreated.
 * Categories may arrive before or after the view exists: initUi builds the dropdown from
 * onViewCreated and again from the categories setter once the sheet is resumed. Picking a row
 * updates the filter and enables the accept button, which only dismisses; onDismiss then hands the
 * filter to onFilterApplied.
 */
package ru.briberia.android.ui.widgets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.rey.material.widget.ProgressView

import ru.briberia.android.R
import ru.briberia.android.models.categories.Category
import ru.briberia.android.ui.search.Filter
import ru.briberia.android.utils.LifecycleAwareCallback
import ru.briberia.android.utils.extensions.setViewEnabled

class FilterBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned anew in every initUi call, so it always matches the list shown.
     */
    private lateinit var categoriesAdapter: CategoriesAdapter
    /**
     * Every assignment, including the one in onViewCreated, is written to the arguments under
     * filterKey.
     */
    var filter: Filter = Filter(null)
        set(value) { field = value; getArgs().putParcelable(filterKey, value) }

    private val _onFilterApplied = LifecycleAwareCallback<Filter>(this)

    private val filterKey = "filter"
    private val categoriesKey = "categories"

    /**
     * Creates and attaches an empty Bundle the first time, so setters called before any arguments
     * exist still persist their values.
     */
    private fun getArgs(): Bundle {
        return arguments ?: Bundle().also { arguments = it }
    }

    /**
     * Reads and writes the callback held by _onFilterApplied rather than storing it here.
     */
    var onFilterApplied: ((Filter) -> Unit)?
        get() = _onFilterApplied.callback
        set(value) { _onFilterApplied.callback = value }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.filter_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            args.getParcelable<Filter>(filterKey)?.let { filter = it }
            // A list set through the setter before the view existed wins over the saved copy.
            if (categories == null) categories = args.getParcelableArrayList(categoriesKey)
        }
        initUi(view, categories)
    }

    /**
     * Only a changed value does anything; the arguments get a copy, and a null or empty list never
     * rebuilds the UI.
     */
    var categories: ArrayList<Category>? = null
        set(value) {
            if (value != field) {
                field = value
                getArgs().putParcelableArrayList(categoriesKey, value?.let { ArrayList(it) })
                // Rebuild the UI only when the sheet is already on screen
                if (!value.isNullOrEmpty() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    initUi(requireView(), value)
                }
            }
        }

    private fun initUi(view: View, categories: ArrayList<Category>?) {
        // First entry of the list; choosing it clears the category filter
        val allCategoriesCategory = Category(
                id = 0,
                name = view.context.getString(R.string.all_categories),
                private = false
        )

        // Taken before the insertion below, so the synthetic entry alone does not count as having
        // categories.
        val hasCategories = !categories.isNullOrEmpty()
        // Inserts into the list passed in, which is the categories field itself; with null nothing
        // is added and the adapter gets an empty list.
        categories?.add(0, allCategoriesCategory)

        // The accept button stays disabled until a row is clicked.
        requireView().findViewById<Button>(R.id.filter_button_accept)
                .setViewEnabled(false)

        // Clicking the entry equal to allCategoriesCategory stores a null category; any other
        // stores that category.
        categoriesAdapter = CategoriesAdapter(
                context = view.context,
                categories = categories ?: arrayListOf(),
                onClick = {
                    filter = filter.copy(category = if (it == allCategoriesCategory) null else it)

                    requireView().findViewById<Button>(R.id.filter_button_accept)
                            .setViewEnabled(true)
                    requireView().findViewById<AutoCompleteTextView>(R.id.filter_spinner_categories)
                            .apply {
                                setCategoryText(it.name)
                                dismissDropDown()
                            }
                }
        )

        // Until categories arrive the progress view shows and the field and dropdown stay
        // disabled.
        requireView().findViewById<ProgressView>(R.id.filter_progressbar_categories).isGone = hasCategories
        requireView().findViewById<TextInputLayout>(R.id.filter_textinputlayout_categories)
                .apply { isEnabled = hasCategories }
        requireView().findViewById<AutoCompleteTextView>(R.id.filter_spinner_categories)
                .apply {
                    isEnabled = hasCategories
                    setAdapter(categoriesAdapter)
                }
        // Shows the current filter's category; with no category the text is left as it is.
        setCategoryText(filter.category?.name)

        // Does not call the callback itself; onDismiss does.
        requireView().findViewById<Button>(R.id.filter_button_accept).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Rows get their own click listener, so selection goes through onClick instead of the
     * dropdown's item selection.
     */
    private class CategoriesAdapter(
            context: Context,
            categories: ArrayList<Category>,
            private val onClick: (Category) -> Unit
    ) : ArrayAdapter<Category>(
            context,
            R.layout.item_category_filter,
            categories
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val category = requireNotNull(getItem(position))
            view.findViewById<TextView>(R.id.textview_category_name).apply {
                text = category.name
                // The medium font applies only at position 0 when the name contains the
                // all-categories string, ignoring case; every other row is reset to regular, since
                // recycled views keep their old typeface.
                if (position == 0 && (category.name
                                ?: "").contains(context.getString(R.string.all_categories), true)) {
                    setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium))
                } else {
                    setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular))
                }
            }
            view.setOnClickListener { onClick(category) }
            return view
        }
    }

    /**
     * Any dismissal that reaches here delivers the current filter, whether or not accept was
     * pressed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onFilterApplied?.invoke(filter)
    }

    /**
     * setText with false leaves the dropdown unfiltered; null text does nothing and returns null.
     */
    internal fun setCategoryText(text: String?) = text?.let {
        requireView().findViewById<AutoCompleteTextView>(R.id.filter_spinner_categories)
            .setText(text, false)
    }

}
