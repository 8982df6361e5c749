/*
 * Shows one post on its own screen below a toolbar, with an error view and a scroll view holding
 * the inflated post layout. onCreate reads the post id, comment id and root comment id from the
 * arguments. onViewCreated then either requests the post through loadPost or, when a post is
 * already held, binds it at once through fetchPost. fetchPost binds a PostViewHolder, hides the
 * loading and error states and marks the post as viewed. onActivityResult updates the held post's
 * comment state from the comments screen's result and rebinds the comment section.
 */
package ru.briberia.android.ui.feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.models.feed.SinglePostModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment
import ru.briberia.android.ui.feed.adapter.holders.PostViewHolder
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.dp

/**
 * Экран поста с комментариями
 */
class SinglePostFragment : BaseFragment() {

    /**
     * Set only by fetchPost, so onActivityResult touches the comment section only after the post
     * has been bound.
     */
    private var holder: PostViewHolder? = null

    private lateinit var postView: ConstraintLayout
    /**
     * Kept by the fragment instance, so when the view is rebuilt onViewCreated can bind it again
     * without a new request.
     */
    private var post: PostModel? = null
    private lateinit var errorView: View
    private lateinit var scrollView: ScrollView

    /**
     * Stays -1 when no id argument was passed; -1 means no comment was targeted.
     */
    private var postId = -1
    private var commentId = -1
    private var rootCommentId: Int? = null

    private lateinit var listController: ListController
    /**
     * Not null while a request is in flight; loadPost returns early then, and both callbacks clear
     * it.
     */
    private var singlePostTask: ApiCallback<SinglePostModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Arguments from getPost use POST_ID_KEY; a plain "postId" key is also accepted, and if
        // neither is present the id stays -1.
        postId = when {
            args.containsKey(POST_ID_KEY) -> args.getInt(POST_ID_KEY, -1)
            args.containsKey("postId") -> args.getInt("postId", -1)
            else -> -1
        }
        commentId = args.getInt("commentId", -1)
        // Read as a serializable so that a null root id survives; a missing key also gives null.
        rootCommentId = args.getSerializable("rootCommentId") as Int?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Toolbar(context).apply {
                setTitle(R.string.secret)
                setTitleTextColor(ContextCompat.getColor(context, R.color.regular))
                setBackgroundResource(R.color.main)
                elevation = dp(3).toFloat()
                setTitleTextAppearance(context, R.style.ToolbarTitle)
                setNavigationIcon(R.drawable.back_primary)
                contentInsetStartWithNavigation = 0
                setNavigationOnClickListener { findNavController().popBackStack() }
            })
            // Passed to ListController in onViewCreated, which shows the loading and error states
            // in this view.
            errorView = inflater.inflate(R.layout.item_error, this, false)
            addView(errorView)
            scrollView = ScrollView(context)
            addView(
                scrollView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            )
            // Inflated with the scroll view as parent so it gets layout params, then attached on
            // the next line.
            postView = inflater.inflate(R.layout.item_post, scrollView, false) as ConstraintLayout
            scrollView.addView(postView)
        }
        rootView = root
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping retry in the error view runs loadPost again.
        listController = ListController(errorView, View.OnClickListener { loadPost() })
        when (post) {
            null -> loadPost()
            else -> {
                // Even with a held post the loading state is shown briefly, and fetchPost hides it
                // right away.
                ViewUtil.viewGone(scrollView)
                listController.showLoading()
                fetchPost()
            }
        }
    }

    private fun loadPost() {
        if (singlePostTask != null) return
        ViewUtil.viewGone(scrollView)
        listController.showLoading()
        singlePostTask = object : ApiCallback<SinglePostModel>() {
            override fun onResponse(response: SinglePostModel) {
                singlePostTask = null
                post = response.post
                // The response can arrive after the fragment is detached; the post is still
                // stored, so the next onViewCreated binds it.
                if (context != null) fetchPost()
            }

            override fun onError(error: ApiError.Error) {
                singlePostTask = null
                if (context != null) listController.showError(error)
            }
        }
        val call = BribeRiaApp.getApi().getPost(postId)
        call.enqueue(singlePostTask!!)
    }

    private fun fetchPost() {
        // A new holder is built on each call, replacing the old one.
        holder = PostViewHolder(postView, this, false, null).apply {
            // The root comment id is handed over only together with a real comment id.
            if (this@SinglePostFragment.commentId != -1) {
                commentId = this@SinglePostFragment.commentId
                if (this@SinglePostFragment.rootCommentId != null) {
                    rootCommentId = this@SinglePostFragment.rootCommentId
                }
            }
            // Callers run this only once post is set, so the non-null assertion holds.
            bind(this@SinglePostFragment.post!!)
            ViewUtil.viewGone(dividerView)
            ViewUtil.viewShow(scrollView)
        }
        listController.hideStates()

        // The post is recorded as viewed first, then FeedUtil is asked to send the recorded views.
        FeedUtil.markPostAsViewed(post!!.id)
        FeedUtil.sendViewedPosts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only an OK result with data from the comments screen; other results are ignored.
        if (requestCode == PostCommentsFragment.REQUEST_IS_NEED_TO_UPDATE_COMMENTS_ICON_STATE && resultCode == Activity.RESULT_OK && data != null) {
            if (holder != null && postId > 0) {
                val post = post
                // If no post is held yet, the branch after this block reloads the post instead.
                if (post != null) {
                    val curCommentsCount = post.commentsCount
                    // A missing extra defaults to 1, which counts as a comment added.
                    val state = data.getIntExtra("post_comments_icon_state", 1)
                    // -1: comments disabled, 0: own comment removed, 1: comment added
                    when (state) {
                        -1 -> post.enableComments = false
                        0 -> {
                            post.commented = false
                            // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                            post.commentsCount = if (curCommentsCount > 0) curCommentsCount - 1 else 0
                        }
                        1 -> {
                            post.commented = true
                            // For example, 5 comments become 6, and commented marks the user's own
                            // comment.
                            post.commentsCount = curCommentsCount + 1
                        }
                    }
                    holder!!.bindComments(changeVisibilityOnly = false)
                } else loadPost()
            }
        }
    }

    companion object {
        private const val POST_ID_KEY = "post_id_key"

        /**
         * Builds the arguments that onCreate reads; a null rootCommentId is stored as a null
         * serializable.
         */
        fun getPost(postId: Int, commentId: Int, rootCommentId: Int?) = Bundle(3).apply {
            putInt(POST_ID_KEY, postId)
            putInt("commentId", commentId)
            putSerializable("rootCommentId", rootCommentId)
        }
    }
}
