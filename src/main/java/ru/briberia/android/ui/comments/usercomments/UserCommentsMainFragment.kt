/*
 * Shows one user's comments in a tabbed ViewPager with its own toolbar. onCreate decides whose
 * comments to show: it reads the user from the arguments, or falls back to the signed-in user when
 * there are no arguments, and fails when neither is available. onViewCreated then uses that state
 * to set the title, tint the menu, and build the pager adapter and tab strip. The adapter is
 * created once per fragment instance and reused whenever the view is recreated, and its default
 * tab comes from the activity-scoped CommentsViewModel. Analytics events are sent for the first
 * tab and on each page change.
 */
package ru.briberia.android.ui.comments.usercomments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentsViewModel
import ru.briberia.android.ui.comments.adapters.CommentsPagerAdapter
import ru.briberia.android.ui.comments.adapters.PagerInstance
import ru.briberia.android.ui.comments.adapters.UserCommentsType
import ru.briberia.android.ui.other.RefreshView

class UserCommentsMainFragment : BaseFragment() {

    /**
     * Scoped to the host activity through activityViewModels, so it is shared with other fragments
     * of that activity; only defaultTab is read here.
     */
    private val commentsVm: CommentsViewModel by activityViewModels()

    private var userId = 0
    /**
     * True when the shown user is the signed-in one; it switches the title and the screen name
     * between the "My" and "User" variants.
     */
    private var isMyComments = false
    private var isBookmarks = false
    /**
     * Nullable and kept outside the view, so a later onViewCreated reuses the same adapter instead
     * of building a new one.
     */
    private var commentsPagerAdapter: CommentsPagerAdapter? = null
    lateinit var refreshView: RefreshView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getInt returns 0 when the key is absent.
            userId = requireArguments().getInt(USER_ID_KEY)
            // Passing your own ID in the arguments still counts as your own comments: with me().id
            // = 7 and an argument of 7, the title becomes "My Comments".
            if (userId == UserManager.me().id) {
                isMyComments = true
            }
            isBookmarks = requireArguments().getBoolean(IS_BOOKMARKS_KEY, false)
        } else if (BribeRiaApp.app().isAuthorized) {
            userId = UserManager.me().id
            isMyComments = true
        } else {
            // With no arguments and no authorised user there is nobody to show, so creation fails
            // rather than loading comments for ID 0.
            throw NullPointerException("Can't create fragment. Reason: Invalid user id or user equals NULL")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView { inflater.inflate(R.layout.fragment_main_user_comments, container, false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendScreenName((if (isMyComments) "My" else "User") + " Comments")
        requireView().findViewById<TextView>(R.id.title).text = if (isMyComments) {
            getString(R.string.my_comments)
        } else {
            getString(R.string.comments)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        val menu: Menu = requireView().findViewById<Toolbar>(R.id.toolbar).menu
        changeMenuIconsTint(menu)
        if (commentsPagerAdapter == null) {
            commentsPagerAdapter = CommentsPagerAdapter(
                childFragmentManager, commentsVm.defaultTab,
                PagerInstance.FromUserComments(userId, false, this, UserCommentsType.New)
            )
        }
        requireView().findViewById<ViewPager>(R.id.commentsPager).apply {
            // Keeps up to three pages on each side of the current one alive, so switching tabs
            // does not recreate them.
            offscreenPageLimit = 3
            adapter = commentsPagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Every page is expected to be a UserCommentsFragment
                    commentsPagerAdapter?.instantiateItem(
                        requireView().findViewById(R.id.commentsPager),
                        position
                    ) as UserCommentsFragment

                    BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter?.getTypeLabel(position))
                    // Re-expands the app bar, because it may have collapsed while the previous
                    // page was scrolled.
                    requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        // The tabs take their labels from the adapter's page titles and stay in sync with swipes.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.commentsPager))
        // ViewPager does not call onPageSelected for the page it shows first, so the view event
        // for the first tab is sent here by hand.
        BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter?.getTypeLabel(0))
        sendScreenName("Comments")
    }

    companion object {

        private const val USER_ID_KEY = "user_id_key"
        private const val IS_BOOKMARKS_KEY = "is_bookmarks"

        /**
         * Only the user ID is stored, so a fragment opened with this bundle reads isBookmarks as
         * false.
         */
        fun getCommentsBundle(userId: Int): Bundle {
            val bundle = Bundle(1)
            bundle.putInt(USER_ID_KEY, userId)
            return bundle
        }
    }
}
