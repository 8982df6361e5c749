/*
 * Shows bookmarks as a two-page swipeable screen: saved posts on the first page and bookmarked
 * comments on the second, with a tab strip whose titles come from the pager adapter. The toolbar's
 * navigation button pops the navigation back stack, and selecting a page expands the app bar
 * again. The adapter builds each page fragment lazily once and hands out that same instance
 * afterwards, and it discards pager state instead of saving it.
 */
package ru.briberia.android.ui.bookmarks

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_with_tabs.*
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.usercomments.UserCommentsFragment
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.utils.extensions.withArgs

class BookmarksFragment : BaseFragment() {

    /**
     * Lazy so the adapter is first built when onViewCreated assigns it; it uses
     * childFragmentManager, so the page fragments are children of this fragment.
     */
    private val tabsAdapter by lazy { BookmarksPagerAdapter(childFragmentManager) }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = initRootView { inflater.inflate(R.layout.activity_with_tabs, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title.setText(R.string.bookmarks)

        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        // With only two pages, a limit of 2 keeps both pages alive once they have been created.
        pager.offscreenPageLimit = 2
        pager.adapter = tabsAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                pager.currentItem = position
                // Shows the app bar fully again, so the tabs stay visible even if the previous
                // page had been scrolled until it collapsed.
                appbar.setExpanded(true)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        tabs.tabMode = TabLayout.MODE_FIXED
        tabs.tabGravity = TabLayout.GRAVITY_FILL
        // Builds the tabs from the adapter's getCount and getPageTitle, so it must run after the
        // adapter is set.
        tabs.setupWithViewPager(pager)

        sendScreenName("My Bookmarks")
    }

    inner class BookmarksPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returning null here and ignoring restoreState means the pager saves no fragment state;
         * after recreation the pages come from getItem again.
         */
        override fun saveState() = null
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        /**
         * Lazy properties make getItem return the same fragment instance each time it is asked for
         * a position.
         */
        private val postsFragment by lazy { FeedFragment.getBookmarks() }
        private val commentsFragment by lazy { UserCommentsFragment().withArgs(UserCommentsFragment.getBookmarkedCommentsBundle()) }

        override fun getItem(position: Int): BaseFragment {
            // Every position other than 0 gets the comments page.
            return if (position == 0) postsFragment else commentsFragment
        }

        override fun getCount() = 2

        override fun getPageTitle(position: Int): String {
            return getString(if (position == 0) R.string.secrets else R.string.comments)
        }
    }
}
