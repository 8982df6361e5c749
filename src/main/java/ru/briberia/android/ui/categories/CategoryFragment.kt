/*
 * Shows a feed limited to one category, reusing FeedFragment's loading with a query built from the
 * category id and the period held in FeedUtil.categoryPeriod. getBundle prepares the arguments
 * before navigation, and the lazy properties read them back when first used. The filter button
 * opens a bottom sheet of periods. Picking a different period updates the stored period, rebuilds
 * query and reloads the feed. Because the period is kept on FeedUtil rather than in this fragment,
 * it persists beyond any one instance.
 */
package ru.briberia.android.ui.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import kotlinx.android.synthetic.main.fragment_category.*

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.utils.extensions.onBackPressed
import ru.briberia.android.utils.extensions.setOnClickListenerWithLock

class CategoryFragment : FeedFragment() {

    companion object {

        const val CATEGORY_NAME_KEY = "category_name"
        private const val CATEGORY_ID_KEY = "category_id"

        /**
         * The query is computed from the period current when the bundle is built, so later period
         * changes reach an open screen only through the bottom sheet handler. The capacity of 5
         * matches the five entries put.
         */
        fun getBundle(categoryId: Int, categoryName: String) =
                Bundle(5).apply {
                    putInt(CATEGORY_ID_KEY, categoryId)
                    putString(CATEGORY_NAME_KEY, categoryName)
                    putSerializable("key_feed_type", FragmentType.CATEGORY)
                    putString("key_query", getPeriod(categoryId))
                    putString("key_title", categoryName)
                }

        /**
         * For example, categoryId 7 with of_month gives "/top/month?category_id=7". Both new_ and
         * any unrecognised value give "?category_id=7".
         */
        private fun getPeriod(categoryId: Int): String =
            when(FeedUtil.categoryPeriod) {
                R.string.new_ -> "?category_id=$categoryId"
                R.string.of_week -> "/top/week?category_id=$categoryId"
                R.string.of_month -> "/top/month?category_id=$categoryId"
                R.string.of_year -> "/top/year?category_id=$categoryId"
                R.string.of_all_time -> "/top?category_id=$categoryId"
                else -> "?category_id=$categoryId"
            }

    }

    /**
     * Both properties throw if the fragment was created without arguments, and categoryName also
     * throws when its key is absent, so the fragment must be opened with getBundle's bundle.
     */
    val categoryId: Int by lazy { arguments!!.getInt(CATEGORY_ID_KEY) }
    val categoryName: String by lazy { arguments!!.getString(CATEGORY_NAME_KEY)!! }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = initRootView {
        inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        title.text = categoryName
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        onBackPressed { findNavController().popBackStack() }

        BribeRiaApp.sendEvent("category", "selected", categoryName)

        // categoryPeriod holds a string resource id, which serves both as the button label and as
        // the selection key compared below.
        filtersBtn.setText(FeedUtil.categoryPeriod)
        filtersBtn.setOnClickListenerWithLock {
            // An item is marked selected only when its id equals the stored period, so an
            // unrecognised period leaves none selected.
            val bottomSheetList = arrayListOf(
                    BottomSheetList.SheetItem(
                            R.string.new_,
                            FeedUtil.categoryPeriod == R.string.new_
                    ),
                    BottomSheetList.SheetItem(
                            R.string.of_week,
                            FeedUtil.categoryPeriod == R.string.of_week
                    ),
                    BottomSheetList.SheetItem(
                            R.string.of_month,
                            FeedUtil.categoryPeriod == R.string.of_month
                    ),
                    BottomSheetList.SheetItem(
                            R.string.of_year,
                            FeedUtil.categoryPeriod == R.string.of_year
                    ),
                    BottomSheetList.SheetItem(
                            R.string.of_all_time,
                            FeedUtil.categoryPeriod == R.string.of_all_time
                    )
            )

            BottomSheetList.create(bottomSheetList) { _, itemId ->
                if (FeedUtil.categoryPeriod != itemId) {
                    FeedUtil.categoryPeriod = itemId
                    // query must be replaced before loadFeed(true) so that the reload uses the new
                    // period.
                    query = getPeriod(categoryId)
                    loadFeed(true)

                    filtersBtn.setText(FeedUtil.categoryPeriod)
                    // new_ falls to the else branch and is reported as "last".
                    val period = when (itemId) {
                        R.string.of_all_time -> "all time"
                        R.string.of_month -> "month"
                        R.string.of_week -> "week"
                        R.string.of_year -> "year"
                        else -> "last"
                    }
                    BribeRiaApp.sendEvent("category", "view", period)
                }
            }.show(requireFragmentManager(), "HomeFragment")
        }
    }

}
