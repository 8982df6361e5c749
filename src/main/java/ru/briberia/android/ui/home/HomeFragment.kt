/*
 * Hosts a three-page pager of feeds (new, best, random) under tabs, and keeps a filter button and
 * a new-posts button in step with the selected page. Page selection fades these buttons in or out
 * and sets the filter label from FeedUtil. NotificationCenter events update the label, the
 * new-posts button and the areNewPostsAvailable flag. Observers are registered in onViewCreated
 * and removed in onDestroyView, which also clears the pager adapter. Scrolling and new-post
 * loading reach the current page's FeedFragment through the adapter's instantiateItem.
 */
package ru.briberia.android.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_home.view.*
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.models.categories.Category
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.categories.CategoriesBottomSheet
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.extensions.animateGone
import ru.briberia.android.utils.extensions.animateShow
import ru.briberia.android.utils.extensions.createSecret
import ru.briberia.android.utils.extensions.observe
import ru.briberia.android.utils.extensions.setOnClickListenerWithLock

class HomeFragment : BaseFragment(),
                     NotificationCenter.NotificationCenterDelegate {

    /**
     * Scoped to the host activity, so scroll and open-best events can be emitted by other screens
     * sharing this view model.
     */
    private val vm by activityViewModels<HomeViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView {
            inflater.inflate(R.layout.fragment_home, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With three pages, a limit of 3 keeps every page attached, so instantiateItem below finds
        // the existing fragment rather than creating one.
        requireView().pager.offscreenPageLimit = 3
        requireView().pager.adapter = HomePagerAdapter(childFragmentManager)

        // Each branch checks isVisible before fading, so a button already in the target state is
        // not animated again. Feed hides the filter button, Best and Random show it with their own
        // label and hide the new-posts button.
        requireView().pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                if (position == Tabs.Feed.index) {
                    if (requireView().filtersBtn.isVisible) {
                        requireView().filtersBtn.animate().alpha(0f).setDuration(150)
                            .setListener(requireView().filtersBtn.animateGone())
                            .start()
                    }

                    // Feed shows the new-posts button only if the last changeNewPostsVisibility
                    // allowed it, because leaving Feed hides the button without clearing the flag.
                    if (areNewPostsAvailable) {
                        if (!requireView().showNewPosts.isVisible) {
                            requireView().showNewPosts.animate().alpha(1f).setDuration(150)
                                .setListener(requireView().showNewPosts.animateShow())
                                .start()
                        }
                    }
                } else if (position == Tabs.BestSecrets.index) {
                    // bestPostsPeriod holds a string resource id, the same ids offered in the
                    // period sheet below.
                    requireView().filtersBtn.setText(FeedUtil.bestPostsPeriod)

                    if (!requireView().filtersBtn.isVisible) {
                        requireView().filtersBtn.animate().alpha(1f).setDuration(150)
                            .setListener(requireView().filtersBtn.animateShow())
                            .start()
                    }

                    if (requireView().showNewPosts.isVisible) {
                        requireView().showNewPosts.animate().alpha(0f).setDuration(150)
                            .setListener(requireView().showNewPosts.animateGone())
                            .start()
                    }
                } else if (position == Tabs.RandomSecrets.index) {
                    val randomPostsCategory = FeedUtil.randomPostsCategory
                    // A null category means no filter, shown as the all-categories label.
                    requireView().filtersBtn.text = if (randomPostsCategory != null) randomPostsCategory.name else getString(R.string.all_categories)

                    if (!requireView().filtersBtn.isVisible) {
                        requireView().filtersBtn.animate().alpha(1f).setDuration(150)
                            .setListener(requireView().filtersBtn.animateShow())
                            .start()
                    }

                    if (requireView().showNewPosts.isVisible) {
                        requireView().showNewPosts.animate().alpha(0f).setDuration(150)
                            .setListener(requireView().showNewPosts.animateGone())
                            .start()
                    }
                }

                // Expanded on every page change so the toolbar and tabs are back in view.
                requireView().appbar.setExpanded(true, true)
            }
        })

        // Only a true value triggers scrolling; false events are ignored.
        vm.scrollEvents().observe(viewLifecycleOwner) {
            if (it) scrollCurrentTabToTop()
        }

        // Setting currentItem fires onPageSelected above, which updates the buttons for the Best
        // page.
        vm.openBestSecretsEvents().observe(viewLifecycleOwner) {
            requireView().pager.currentItem = Tabs.BestSecrets.index
        }

        // Registered before the shouldInitViews return, so these run on every view creation and
        // match the removals in onDestroyView.
        NotificationCenter.addObserver(this, NotificationCenter.feedBestPeriod)
        NotificationCenter.addObserver(this, NotificationCenter.feedRandomCategoryChosen)
        NotificationCenter.addObserver(this, NotificationCenter.changeNewPostsVisibility)

        if (!shouldInitViews) return

        // Starts hidden because the pager opens on Feed, which has no filter.
        requireView().filtersBtn.visibility = View.GONE

        // On the Feed page nothing happens; the button is hidden there anyway.
        requireView().filtersBtn.setOnClickListenerWithLock {
            if (requireView().pager.currentItem == Tabs.BestSecrets.index) {
                val currentPeriod = FeedUtil.bestPostsPeriod

                // Each item is marked selected when it equals the stored period, so the sheet
                // shows the current choice.
                val array = arrayListOf(
                    BottomSheetList.SheetItem(R.string.of_day, currentPeriod == R.string.of_day),
                    BottomSheetList.SheetItem(R.string.of_week, currentPeriod == R.string.of_week),
                    BottomSheetList.SheetItem(R.string.of_month, currentPeriod == R.string.of_month),
                    BottomSheetList.SheetItem(R.string.of_year, currentPeriod == R.string.of_year),
                    BottomSheetList.SheetItem(R.string.of_all_time, currentPeriod == R.string.of_all_time)
                )

                // Only a different choice is stored and posted. With of_week current, picking
                // of_month stores it and posts feedBestPeriod, which relabels the button in
                // didReceivedNotification; picking of_week again does nothing.
                val list = BottomSheetList.create(array) { _, which ->
                    if (FeedUtil.bestPostsPeriod != which) {
                        FeedUtil.bestPostsPeriod = which
                        NotificationCenter.postNotificationUI(NotificationCenter.feedBestPeriod, which)
                    }
                }

                list.show(requireFragmentManager(), "HomeFragment")
            } else if (requireView().pager.currentItem == Tabs.RandomSecrets.index) {
                // The button label and FeedUtil.randomPostsCategory change only when
                // feedRandomCategoryChosen is received.
                val bottomSheet = CategoriesBottomSheet.createFromShuffle(FeedUtil.randomPostsCategory, FeedUtil.randomCategories)
                bottomSheet.show(requireFragmentManager(), "HomeFragment")
            }
        }

        requireView().toolbar.inflateMenu(R.menu.home)

        requireView().toolbar.setOnClickListener {
            scrollCurrentTabToTop()
        }

        requireView().toolbar.setNavigationOnClickListener {
            navigateTo(R.id.search_new)
        }

        // Returns true only for create-secret, leaving other items unhandled.
        requireView().toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_create_secret) {
                createSecret()
                return@setOnMenuItemClickListener true
            }

            return@setOnMenuItemClickListener false
        }

        // Tab titles come from the adapter's getPageTitle.
        requireView().tabs.setupWithViewPager(requireView().pager)

        requireView().tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // Reselection passes true so that a page already near the top stays put instead of
            // jumping to Feed.
            override fun onTabReselected(currentTab: TabLayout.Tab) {
                scrollCurrentTabToTop(true)
            }

            override fun onTabSelected(currentTab: TabLayout.Tab?) {}
            override fun onTabUnselected(currentTab: TabLayout.Tab?) {}
        })

        requireView().showNewPosts.setOnClickListener {
            showNewPosts()
        }

        mainActivity?.window?.setBackgroundDrawableResource(R.color.main)
    }

    /**
     * Reads the current page's vertical scroll offset; a missing fragment counts as 0. Below the
     * threshold a toolbar tap switches to Feed. Beyond it, the Feed page loads new posts if any
     * are flagged, and any other page scrolls to top. Example: Best at offset 20 moves to Feed,
     * Best at offset 400 scrolls Best to top.
     */
    private fun scrollCurrentTabToTop(isReselection: Boolean = false) {
        requireView().appbar.setExpanded(true)
        val fragment = requireView().pager.adapter?.instantiateItem(requireView().pager, requireView().pager.currentItem) as? FeedFragment
        val dy = fragment?.recycler?.computeVerticalScrollOffset() ?: 0

        if (dy < SIGNIFICANT_SCROLLING_POSITION_THRESHOLD) {
            if (!isReselection) {
                requireView().pager.currentItem = Tabs.Feed.index
            }
        } else {
            if (fragment?.type == FragmentType.FEED && areNewPostsAvailable) {
                showNewPosts(fragment)
            } else {
                fragment?.scrollToTop()
            }
        }
    }

    /**
     * Resets lastViewedPostId to 0 and hides the button through FeedUtil before the feed reloads.
     * Any exception is logged and swallowed, so a click never crashes the screen. The default
     * argument is the page current at call time.
     */
    private fun showNewPosts(feedFragment: FeedFragment? = getFeedFragment()) {
        try {
            FeedUtil.lastViewedPostId = 0

            FeedUtil.changeShowNewPostsButtonVisibility(View.GONE)

            feedFragment?.showNewPosts()
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "Failed to show new posts", e)
        }
    }

    private fun getFeedFragment() : FeedFragment? {
        // Returns null once the adapter is cleared, and null for any page that is not a
        // FeedFragment.
        return requireView().pager.adapter?.instantiateItem(requireView().pager, requireView().pager.currentItem) as? FeedFragment
    }

    override fun onDestroyView() {
        // Clearing the adapter first detaches the pages before the observers and base teardown.
        requireView().pager.adapter = null
        NotificationCenter.removeObserver(this, NotificationCenter.feedBestPeriod)
        NotificationCenter.removeObserver(this, NotificationCenter.feedRandomCategoryChosen)
        NotificationCenter.removeObserver(this, NotificationCenter.changeNewPostsVisibility)

        super.onDestroyView()
    }

    /**
     * Holds the result of the last changeNewPostsVisibility and decides whether returning to the
     * Feed tab shows the new-posts button.
     */
    private var areNewPostsAvailable: Boolean = false

    /**
     * Payloads are cast by event: an Int resource id for the period, a nullable Category for the
     * random category, and an Int for new-posts visibility.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        when (id) {
            // Best posts period chosen
            NotificationCenter.feedBestPeriod -> {
                val period = args[0] as Int
                requireView().filtersBtn.setText(period)
            }
            // Random posts category chosen
            NotificationCenter.feedRandomCategoryChosen -> {
                // Stored in FeedUtil so that onPageSelected shows the same label when the Random
                // page is selected again.
                val category = args[0] as Category?
                FeedUtil.randomPostsCategory = category

                if (category != null) {
                    requireView().filtersBtn.text = category.name
                } else {
                    requireView().filtersBtn.setText(R.string.all_categories)
                }
            }
            // New posts availability changed
            NotificationCenter.changeNewPostsVisibility -> {
                // The button shows and the flag is set only when the value is 0 and Feed is
                // current. Any other value, or the event arriving on Best or Random, hides it and
                // clears the flag, so returning to Feed will not show it.
                if ((args[0] as Int) == 0 && requireView().pager.currentItem == Tabs.Feed.index) {
                    if (!requireView().showNewPosts.isVisible) {
                        requireView().showNewPosts.animate().alpha(1f).setDuration(150)
                            .setListener(requireView().showNewPosts.animateShow())
                            .start()
                    }
                    areNewPostsAvailable = true
                } else {
                    if (requireView().showNewPosts.isVisible) {
                        requireView().showNewPosts.animate().alpha(0f).setDuration(150)
                            .setListener(requireView().showNewPosts.animateGone())
                            .start()
                    }
                    areNewPostsAvailable = false
                }
            }
        }
    }

    /**
     * An inner class so getPageTitle can reach the fragment's context. Only the current page is
     * resumed; the other pages are held at a lower lifecycle state.
     */
    inner class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Order must match Tabs: new at 0, best at 1, random at 2.
         */
        private val homeTabs = intArrayOf(R.string.new_, R.string.best, R.string.random)

        override fun getItem(position: Int): Fragment {
            return when (homeTabs[position]) {
                R.string.new_ -> FeedFragment()
                // The Best page takes the period in force when it is created; later changes reach
                // the button through feedBestPeriod.
                R.string.best -> FeedFragment.getBest(FeedUtil.bestPostsPeriod)
                else -> FeedFragment.getShuffle()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return context?.getString(homeTabs[position])
        }

        override fun getCount(): Int {
            // Fixed at 3, matching homeTabs and Tabs; a new page needs all three changed.
            return 3
        }
    }

    /**
     * Indices must equal the pager positions produced by homeTabs.
     */
    private enum class Tabs(val index: Int) {
        Feed(0),
        BestSecrets(1),
        RandomSecrets(2)
    }

    /**
     * Compared with RecyclerView's computeVerticalScrollOffset in scrollCurrentTabToTop.
     */
    private val SIGNIFICANT_SCROLLING_POSITION_THRESHOLD = 50
}
