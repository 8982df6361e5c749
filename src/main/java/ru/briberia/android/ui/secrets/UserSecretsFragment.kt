/*
 * Shows the user's own items in two tabs over a swipeable pager, under a toolbar with a title and
 * a navigation button that goes up. onViewCreated sets the title, toolbar listener, pager adapter,
 * page listener and tabs in that order. The tabs are linked last with setupWithViewPager, which
 * takes their labels from the adapter's getPageTitle. Every lookup goes through requireView, so
 * this setup holds only while the view exists.
 */
package ru.briberia.android.ui.secrets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.feed.FeedFragment

class UserSecretsFragment : BaseFragment() {
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        initRootView { inflater.inflate(R.layout.activity_with_tabs, container, false) }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.title).setText(R.string.my_secrets)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().navigateUp() }

        // The child fragment manager makes the page fragments belong to this fragment.
        requireView().findViewById<ViewPager>(R.id.pager)
            .adapter = SecretsPagerAdapter(childFragmentManager)

        requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<ViewPager>(R.id.pager).currentItem = position
                // Re-expands the app bar with animation on each page switch, so the toolbar shows
                // again even if it had been scrolled away.
                requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        // Fixed mode with fill gravity makes the two tabs share the full width.
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<TabLayout>(R.id.tabs).tabGravity = TabLayout.GRAVITY_FILL
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager))
    }

    /**
     * With this behavior only the visible page reaches RESUMED, and the other page stays at
     * STARTED.
     */
    private inner class SecretsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Position 0 gives the unpublished list and any other position gives the published
            // one. getPageTitle uses the same split, so the labels match the pages.
            return if (position == 0) FeedFragment.getMyNotPublishedSecrets() else FeedFragment.getMyPublishedSecrets()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getString(if (position == 0) R.string.in_iznanka else R.string.published)
        }

        override fun getCount(): Int {
            // Must stay in step with the two-way split in getItem and getPageTitle.
            return 2
        }
    }

}
