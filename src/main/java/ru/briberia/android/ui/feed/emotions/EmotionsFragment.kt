/*
 * Shows the reactions to one post as tabbed pages. It fetches the post's like data and builds a
 * tab list: first the total, then each reaction type with a positive count. That list feeds both
 * the pager adapter and the tab strip. The request callback is kept in a field so a second load is
 * ignored while one is running, and the error view's retry loads again.
 */
package ru.briberia.android.ui.feed.emotions

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_with_tabs.*
import kotlinx.android.synthetic.main.activity_with_tabs.view.*
import retrofit2.Call
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.feed.LikeModel
import ru.briberia.android.models.feed.LikeTypeModel
import ru.briberia.android.models.feed.PostLikesModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil

class EmotionsFragment : BaseFragment() {

    private var emotionsCount = 0
    private var postId: Int = 0
    /**
     * Index 0 always holds the total with an empty type, which fetchTabs and getItem treat as the
     * all-reactions tab; the pager's page count is this list's size.
     */
    private val likeTypesCount = arrayListOf<LikeTypeModel>()
    /**
     * Non-null only while a request is running; both callbacks reset it to null first so that a
     * retry can load again.
     */
    private var likesTask: ApiCallback<PostLikesModel>? = null

    private lateinit var listController: ListController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.activity_with_tabs, container, false)

        val layoutInflater = LayoutInflater.from(context)

        // Inflated against the root only for layout params, then added to the CoordinatorLayout
        // explicitly so that listController can show and hide it over the pager.
        val itemError = layoutInflater.inflate(R.layout.item_error, rootView as ViewGroup, false)
        // The lambda runs only on retry, after listController has been assigned, so referring to
        // it here is fine.
        listController = ListController(itemError) {
            listController.hideStates()
            loadPostEmotionsTabs()
        }
        (rootView as CoordinatorLayout).addView(itemError)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must be present; getBundle builds them, and if the key is absent getInt
        // returns 0.
        postId = arguments!!.getInt(POST_ID_KEY)

        toolbar.setNavigationIcon(R.drawable.back_primary)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        title.setText(R.string.emotions)

        view.pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                view.pager?.setCurrentItem(position)
                // Expanding the app bar on every page change keeps the toolbar and tabs visible
                // after a swipe.
                view.appbar.setExpanded(true, true)
            }
        })

        // INVISIBLE keeps the tab strip's space until the data arrives and fetchTabs shows it.
        tabs.visibility = View.INVISIBLE

        loadPostEmotionsTabs()

        sendScreenName("Emotions")
    }

    private fun loadPostEmotionsTabs() {
        if (likesTask != null) {
            return
        }

        listController.showLoading()

        likesTask = object : ApiCallback<PostLikesModel>() {
            override fun onResponse(response: PostLikesModel) {
                likesTask = null
                // The view may have been destroyed while the request ran; in that case no UI is
                // touched.
                if (view == null) return

                emotionsCount = response.likesCount
                // The fragment outlives its view (back from a profile loads the tabs again).
                likeTypesCount.clear()
                // For example, likesCount 10 and topLikes with counts 6, 4 and 0 give three tabs:
                // the total 10, then 6 and 4. The zero-count type is dropped.
                likeTypesCount.add(LikeTypeModel(emotionsCount, ""))
                for (topLike in response.topLikes) {
                    if (topLike.count > 0) {
                        likeTypesCount.add(topLike)
                    }
                }

                // The limit equals the tab count, so every page stays alive when off screen.
                view?.pager?.offscreenPageLimit = likeTypesCount.size
                // Only the all-reactions page receives the fetched likes; typed pages get just the
                // post id and type.
                view?.pager?.adapter = LikesPagerAdapter(childFragmentManager, response.likes)

                fetchTabs()
            }

            override fun onError(error: ApiError.Error) {
                likesTask = null
                if (view == null) return

                // GONE rather than INVISIBLE, so the error view has the space.
                view!!.tabs.visibility = View.GONE

                // A missing-auth error shows a toast and leaves the screen. Any other error shows
                // the retryable error view.
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    error.showErrorToast(context)
                    findNavController().popBackStack()
                } else {
                    listController.showError(error)
                }
            }
        }
        val call: Call<PostLikesModel> =
            BribeRiaApp.getApi().getPostEmotions(postId, emptyMap())
        call.enqueue(likesTask!!)
    }

    private fun fetchTabs() {
        listController.hideStates()

        view?.pager?.let {
            // Creates one tab per adapter page, so getTabAt(i) below lines up with
            // likeTypesCount[i]. It must run after the adapter is set.
            tabs.setupWithViewPager(it)
        }

        ViewUtil.viewShow(tabs)

        for (i in 0 until likeTypesCount.size) {
            val item = likeTypesCount[i]

            val tabTextView = TextView(context)
            tabTextView.textSize = 14.0f
            tabTextView.typeface = ResourcesCompat.getFont(tabTextView.context, R.font.roboto_medium)
            tabTextView.setTextColor(
                ContextCompat.getColor(
                    tabTextView.context,
                    R.color.tabs_text
                )
            )

            // An empty type marks the total tab, which gets a different color and a text label
            // instead of an icon.
            if (item.type.isEmpty()) {
                tabTextView.setTextColor(
                    ContextCompat.getColor(
                        tabTextView.context,
                        R.color.regular
                    )
                )
                // A total of 10 gives the label "ВСЕ 10".
                tabTextView.text = "ВСЕ ${item.count}"
            } else {
                tabTextView.text = item.count.toString()
                tabTextView.gravity = Gravity.CENTER

                // Tab icon is the drawable resource named after the like type
                val tabIconId = tabTextView.resources.getIdentifier(
                    item.type,
                    "drawable",
                    BribeRiaApp.app().packageName
                )
                // getIdentifier returns 0 when no drawable has that name, and the tab then shows
                // only the count.
                val tabIcon = if (tabIconId != 0) {
                    ContextCompat.getDrawable(tabTextView.context!!, tabIconId)
                } else {
                    null
                }
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(tabIcon, null, null, null)

                tabTextView.compoundDrawablePadding = MainUtil.dp(6)
            }
            // If getTabAt returns null, that tab keeps its default view.
            tabs.getTabAt(i)?.customView = tabTextView
        }
    }

    private inner class LikesPagerAdapter internal constructor(
        fm: FragmentManager,
        private val likes: ArrayList<LikeModel>
    ) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Read live from the outer list, so the page count follows the latest response.
         */
        override fun getCount() = likeTypesCount.size

        override fun getItem(position: Int) =
            when (position) {
                0 -> EmotionsListFragment.getAll(postId, likes)
                else -> EmotionsListFragment.newInstance(postId, likeTypesCount[position].type)
            }

        /**
         * Saving and restoring page state are both disabled, so pages are always rebuilt through
         * getItem.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun saveState(): Parcelable? = null
    }

    companion object {
        const val LIKE_TYPES_COUNTS_KEY = "likes_types_count"
        const val POST_ID_KEY = "post_id"

        /**
         * The capacity of 1 matches the single entry that is stored.
         */
        fun getBundle(postId: Int) = Bundle(1).apply {
            putInt(POST_ID_KEY, postId)
        }
    }
}
