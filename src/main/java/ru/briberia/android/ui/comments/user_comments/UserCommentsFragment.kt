/*
 * A screen that lists comments, either by one user or the signed-in user's bookmarked comments,
 * fetched in pages and shown through UserCommentsAdapter. onCreate picks the mode from the
 * arguments. onViewCreated sets up the toolbar, pull-to-refresh and the state controller, then
 * runs a first load unless the adapter already holds data. loadComments is the single fetch path
 * and keeps at most one request in flight through loadCommentsTask. A first load replaces the
 * list, while a later load appends older comments: user comments page by the id of the last
 * comment, bookmarks by a page counter.
 */
package ru.briberia.android.ui.comments.user_comments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_user_comments.*
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.CommentsList
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.dp

class UserCommentsFragment : BaseFragment() {

    private val adapter = UserCommentsAdapter(this)

    /**
     * This is non-null while a request is pending. loadComments returns early while it is set, and
     * both callbacks clear it before doing anything else.
     */
    private var loadCommentsTask: ApiCallback<CommentsList>? = null

    private var userId = 0
    private var isMyComments = false
    private var isBookmarks = false
    /**
     * This is used only for bookmarks. It is reset to 1 on refresh and incremented after each
     * bookmark response.
     */
    private var page = 1

    /**
     * Assigned in onViewCreated. Touching it earlier throws, because it is lateinit.
     */
    private lateinit var listController: ListController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            userId = bundle.getInt(USER_ID_KEY)
            // Viewing your own id switches the title, the empty text and the screen name to the
            // "my comments" variants.
            if (userId == UserManager.me().id) {
                isMyComments = true
            }

            // The bookmarks bundle holds no user id, so getInt returns 0 in that mode.
            isBookmarks = bundle.getBoolean(IS_BOOKMARKS_KEY, false)
        } else if (BribeRiaApp.app().isAuthorized) {
            userId = UserManager.me().id
            isMyComments = true
        } else {
            throw NullPointerException(
                "Can't create fragment. Reason: " +
                        "Invalid user id or user equals NULL"
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return initRootView {
            inflater.inflate(R.layout.fragment_user_comments, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent on every view creation, before the shouldInitViews check.
        val screenName = "${if (isMyComments) "My" else "User"} Comments"
        sendScreenName(screenName)

        if (!shouldInitViews) return

        // Bookmarks mode hides this fragment's own toolbar.
        if (isBookmarks) {
            ViewUtil.viewGone(toolbar)
        } else {
            toolbar.elevation = dp(3)
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
            title.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            title.setPadding(MainUtil.dp(9), 0, 0, 0)
            title.setText(if (isMyComments) R.string.my_comments else R.string.comments)
        }

        swipe_refresh.setColorSchemeResources(R.color.spannable_primary)
        swipe_refresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg)
        swipe_refresh.setOnRefreshListener {
            // A load is already running and loadComments would return without clearing the
            // spinner, so it is stopped here.
            if (loadCommentsTask != null) {
                swipe_refresh.isRefreshing = false
                return@setOnRefreshListener
            }
            // Restarts bookmarks from the first page. User comments restart because no earlier id
            // is passed.
            page = 1
            loadComments()
        }

        listController = ListController(list_controller) { loadComments() }

        if (isBookmarks) {
            BribeRiaApp.sendEvent("bookmark", "view", "comments")
        }

        // The adapter is a field, so it outlives a recreated view; if it already holds data, no
        // new request is made.
        if (!adapter.isInitialized) {
            loadComments()
        }
    }

    /**
     * -1 means a full first load; any other value is the id of the last shown comment, and the
     * request asks for comments before it.
     */
    fun loadComments(earlierCommentsId: Int = -1) {
        if (loadCommentsTask != null) return

        if (earlierCommentsId == -1) {
            ViewUtil.viewGone(recycler)
            listController.showLoading()
        } else {
            adapter.showLoading()
        }

        loadCommentsTask = object : ApiCallback<CommentsList>() {
            override fun onResponse(response: CommentsList) {
                "User ${if (isMyComments) "(You)" else userId} comments loaded. Comments ${response.comments.size}"

                loadCommentsTask = null

                if (earlierCommentsId == -1) {
                    // Safe calls are used because the view may already be destroyed when the
                    // response arrives.
                    swipe_refresh?.isRefreshing = false
                    if (response.comments.isEmpty()) {
                        listController.showEmpty(
                            R.drawable.olen_with_notebook,
                            if (isBookmarks) R.string.empty_bookmarks
                            else if (isMyComments) R.string.empty_my_comments
                            else R.string.empty_user_comments
                        )
                    } else {
                        adapter.init(response.comments)
                        if (isBookmarks) {
                            // For example, with pages = 1 and page = 1, the load-more row is
                            // dropped at once. User comments instead end when an empty page
                            // arrives.
                            if (page >= response.pages) {
                                adapter.removeLoadMore()
                            }
                        }

                        // The adapter is attached only once there is data to show.
                        recycler?.adapter = adapter
                        listController.hideStates()
                        ViewUtil.viewShow(recycler)
                    }
                } else {
                    adapter.showLoading()
                    adapter.processNewComments(response.comments)
                }

                if (isBookmarks) {
                    // This runs after every bookmark response, including the first, so after the
                    // first load page is 2 and the next request asks for page 2.
                    page++
                }
            }

            override fun onError(error: ApiError.Error) {
                "User comments weren't loaded. Reason: ${error.message}"

                loadCommentsTask = null

                // The UI is updated only while the fragment is visible and its view exists.
                if (userVisibleHint && view != null) {
                    // Error code 1 leaves this screen and opens the auth screen instead of showing
                    // an error.
                    if (error.code == 1) {
                        findNavController().navigateUp()
                        navigateTo(R.id.action_main_to_auth)
                    } else {
                        if (earlierCommentsId == -1) {
                            ViewUtil.viewGone(recycler)
                            swipe_refresh.isRefreshing = false
                            listController.showError(error)
                        } else {
                            adapter.showLoadMoreError(R.string.comments_error_more) {
                                // The retry asks again for comments before the last one currently
                                // in the adapter.
                                loadComments(adapter.comments[adapter.comments.size - 1].id)
                            }
                        }
                    }
                }
            }
        }

        // The "earlier" query is sent only for appended pages; for bookmarks, earlierCommentsId
        // only chooses between replacing and appending.
        if (!isBookmarks) {
            BribeRiaApp.getApi().getUserComments(
                userId,
                if (earlierCommentsId == -1) mapOf() else mapOf(("earlier" to earlierCommentsId))
            ).enqueue(loadCommentsTask!!)
        } else {
            BribeRiaApp.getApi().getCommentsBookmarks(page)
                .enqueue(loadCommentsTask!!)
        }
    }

    companion object {
        private const val USER_ID_KEY = "user_id_key"
        private const val IS_BOOKMARKS_KEY = "is_bookmarks"

        /**
         * The keys are private, so callers build the arguments through these helpers.
         */
        fun getCommentsBundle(userId: Int): Bundle = Bundle(1).apply {
            putInt(USER_ID_KEY, userId)
        }

        fun getBookmarkedCommentsBundle(): Bundle = Bundle(1).apply {
            putBoolean(IS_BOOKMARKS_KEY, true)
        }
    }
}
