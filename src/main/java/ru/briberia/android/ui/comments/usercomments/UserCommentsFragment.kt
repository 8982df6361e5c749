/*
 * Shows one user's comments, or the bookmarked comments, in a swipe-to-refresh list. Arguments
 * choose the user id, the bookmark mode and the sort type. `loadComments` sends either a
 * user-comments request keyed by a comment-id cursor or a page-numbered bookmarks request. Its
 * callback either fills the adapter with a first page or appends a later one. The adapter calls
 * back into `loadComments` when its footer row binds. `loadCommentsTask` keeps at most one live
 * request, and `page` counts bookmark pages.
 */
package ru.briberia.android.ui.comments.usercomments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_list_with_swipe.*
import retrofit2.Call
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.CommentsList
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentsListFragment
import ru.briberia.android.ui.comments.adapters.UserCommentsType
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

class UserCommentsFragment : BaseFragment() {
    private var userId = 0
    private var isMyComments = false
    private var isBookmarks = false
    private lateinit var listController: ListController

    private var adapter: UserCommentsAdapter? = null
    private var loadCommentsTask: ApiCallback<CommentsList>? = null
    private var page = 1

    private var commentsTypeInstance: UserCommentsType? = UserCommentsType.New

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            userId = getInt(USER_ID_KEY)
            // Stays false when no user is signed in, because `me()?.id` is then null and never
            // equals the id.
            if (userId == UserManager.me()?.id) isMyComments = true
            isBookmarks = getBoolean(IS_BOOKMARKS_KEY)
            val isNew = getBoolean(IS_NEW, false)
            val isBest = getBoolean(IS_BEST, false)
            val isOld = getBoolean(IS_OLD, false)
            // The first set flag wins, in the order New, Best, Old. With no flag set, as with the
            // bookmarks bundle, the type falls back to New.
            commentsTypeInstance = when {
                isNew -> UserCommentsType.New
                isBest -> UserCommentsType.Best
                isOld -> UserCommentsType.Old
                else -> UserCommentsType.New
            }
        } ?: if (BribeRiaApp.app().isAuthorized) {
            userId = UserManager.me()!!.id
            isMyComments = true
        } else {
            throw NullPointerException("Can't create fragment. Reason: Invalid user id or user equals NULL")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return initRootView {
            inflater.inflate(R.layout.fragment_list_with_swipe, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendScreenName(if (isMyComments) "My Comments" else "User Comments")
        // The screen name is still sent when the views are not initialised again.
        if (!shouldInitViews) {
            return
        }
        swipe_refresh.setColorSchemeResources(R.color.spannable_primary)
        swipe_refresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg)
        // A refresh drops the in-flight task so the new first-page request is not blocked, and
        // resets bookmark paging to page 1.
        swipe_refresh.setOnRefreshListener {
            loadCommentsTask = null
            page = 1
            loadComments()
        }
        listController = ListController(list_controller) { loadComments() }
        if (isBookmarks) {
            BribeRiaApp.sendEvent("bookmark", "view", "comments")
        }
        // The first page is requested only when the adapter is first created.
        if (adapter == null) {
            adapter = UserCommentsAdapter(this)
            loadComments()
        }
    }

    // lastCommentId == -1 means the first page is loaded
    fun loadComments(lastCommentId: Int = -1) {
        // A non-null task means a request is in flight. Returning here stops repeated footer binds
        // from sending duplicate requests; a refresh drops the in-flight task first. Both callbacks
        // clear it before anything else, and a dropped task's callbacks are ignored.
        if (loadCommentsTask != null) {
            return
        }
        // A first-page load hides the list and shows the full-screen loading state; later pages
        // only show loading in the adapter footer.
        if (lastCommentId == -1) {
            ViewUtil.viewGone(recycler)
            listController.showLoading()
        } else {
            adapter?.apply { showLoading() }
        }
        loadCommentsTask = object: ApiCallback<CommentsList>() {
            override fun onResponse(commentsList: CommentsList) {
                // Callbacks from a task replaced by a refresh stop here, so they cannot overwrite
                // newer results.
                if (loadCommentsTask !== this) return
                loadCommentsTask = null
                if (lastCommentId == -1) {
                    swipe_refresh?.isRefreshing = false
                    if (commentsList.comments.isEmpty()) {
                        val emptyText =
                            if (isBookmarks) R.string.empty_bookmarks else if (isMyComments) R.string.empty_my_comments else R.string.empty_user_comments
                        listController.showEmpty(R.drawable.olen_with_notebook, emptyText)
                    } else {
                        adapter?.init(commentsList.comments)
                        // Bookmarks end by page count: with page 1 of 1 the footer is removed at
                        // once. Other lists end only when an appended page comes back empty (see
                        // `processNewComments`).
                        if (isBookmarks && page >= commentsList.pages) {
                            adapter?.apply { removeLoadMore() }
                        }
                        // The adapter is attached to the recycler only once a non-empty first page
                        // arrives.
                        recycler?.adapter = adapter
                        listController.hideStates()
                        ViewUtil.viewShow(recycler)
                    }
                } else {
                    adapter?.showLoading()
                    adapter?.processNewComments(commentsList.comments)
                }
                // Counting up after each bookmark response makes the next footer bind request the
                // following page, for example page 2 after page 1.
                if (isBookmarks) {
                    page++
                }
            }

            override fun onError(error: ApiError.Error) {
                if (loadCommentsTask !== this) return
                loadCommentsTask = null
                // Errors are dropped when the fragment is not visible to the user or its view is
                // gone.
                if (userVisibleHint && view != null) {
                    // A missing authorization leaves this screen and opens the auth flow instead
                    // of showing an error.
                    if (error.code == ApiError.ERROR_NO_AUTH) {
                        findNavController().navigateUp()
                        navigateTo(R.id.action_main_to_auth)
                    } else {
                        if (lastCommentId == -1) {
                            ViewUtil.viewGone(recycler)
                            swipe_refresh.isRefreshing = false
                            listController.showError(error)
                        } else {
                            // The retry action repeats the request with the current last comment
                            // id as the cursor.
                            adapter?.showLoadMoreError(R.string.comments_error_more) { view: View? ->
                                adapter?.let {
                                    it.comments?.let { list ->
                                        loadComments(
                                            list[list.size - 1].id
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
            if (!isBookmarks) {
                // New sends `earlier` set to the cursor (-1 on the first page). Best sends the
                // same cursor plus `sort_by_rating` 1. Old sends `later` set to the last comment
                // id, or 1 for the first page.
                val call: Call<CommentsList> = when (commentsTypeInstance!!) {
                    UserCommentsType.New -> {
                        BribeRiaApp.getApi().getUserComments(userId, mapOf("earlier" to lastCommentId))
                    }
                    UserCommentsType.Best -> {
                        BribeRiaApp.getApi().getUserComments(userId, mapOf("earlier" to lastCommentId, "sort_by_rating" to 1))
                    }
                    UserCommentsType.Old -> {
                        BribeRiaApp.getApi().getUserComments(
                            userId,
                            if (lastCommentId != -1)
                                mapOf("later" to lastCommentId)
                            else {
                                val owningMap = mapOf("later" to 1)
                                owningMap
                            })
                    }
                }
                call.enqueue(loadCommentsTask!!)
            } else {
                // Bookmarks ignore `lastCommentId` and page by the `page` counter instead.
                BribeRiaApp.getApi().getCommentsBookmarks(page).enqueue(loadCommentsTask!!)
            }

    }

    companion object {
        private val TAG = Log.getNormalizedTag(CommentsListFragment::class.java)
        private const val USER_ID_KEY = "user_id_key"
        private const val IS_BOOKMARKS_KEY = "is_bookmarks"
        private const val IS_NEW = "is_new"
        private const val IS_BEST = "is_best"
        private const val IS_OLD = "is_old"
        /**
         * Only the bookmark flag is set here. `onCreate` therefore reads user id 0 and falls back
         * to the New type, neither of which the bookmarks request uses.
         */
        fun getBookmarkedCommentsBundle(): Bundle {
            val bundle = Bundle(1)
            bundle.putBoolean(IS_BOOKMARKS_KEY, true)
            return bundle
        }

        /**
         * Exactly one sort flag is written for the given type, and `onCreate` maps it back to the
         * same type.
         */
        fun newInstance(userId: Int, commentsType: UserCommentsType): UserCommentsFragment {
            val fragment = UserCommentsFragment()
            val args = Bundle()
            args.putInt(USER_ID_KEY, userId)
            when (commentsType) {
                UserCommentsType.Best -> {
                    args.putBoolean(IS_BEST, true)
                }
                UserCommentsType.New -> {
                    args.putBoolean(IS_NEW, true)
                }
                UserCommentsType.Old -> {
                    args.putBoolean(IS_OLD, true)
                }
            }

            fragment.arguments = args
            return fragment
        }
    }
}
