/*
 * Hosts one tab of a post's comment list: "best", "new" or "old", identified by a string resource
 * id. It picks an adapter for the tab, loads comments over the API and posts new comments and
 * replies. Loads run through `task` and posting through `createTask`; each is non-null only while
 * its request is in flight, so duplicate calls are dropped. Tabs coordinate through the
 * activity-scoped `CommentsViewModel`: sending a comment broadcasts this tab's type, and other
 * tabs reload on that event. Parent fragments set via `setParentFragment` receive
 * refresh-animation stops, replies and the saved last-viewed comment.
 */
package ru.briberia.android.ui.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.models.comments.CommentContainer
import ru.briberia.android.models.comments.CommentsHashItem
import ru.briberia.android.models.comments.CommentsList
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.auth.EmailActionsDialogFragment
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.adapters.CommentsAbsAdapter
import ru.briberia.android.ui.comments.adapters.CommentsAdapter
import ru.briberia.android.ui.comments.adapters.CommentsTopAdapter
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment
import ru.briberia.android.ui.comments.usercomments.UserCommentsMainFragment
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.Log

class CommentsListFragment : BaseFragment() {

    companion object {
        private val TAG = Log.getNormalizedTag(CommentsListFragment::class.java)

        private const val COMMENTS_TYPE_KEY = "comments_list_type_key"

        /**
         * `rootId` and `source` are stored with `putSerializable` so that null can be passed and
         * read back as null in `onCreate`.
         */
        fun newInstance(
            postId: Int, commentsType: Int, commentId: Int,
            rootId: Int?, source: CommentNavigationSource?
        ): CommentsListFragment {
            val fragment = CommentsListFragment()
            val args = Bundle(4)
            args.putInt("postId", postId)
            args.putInt(COMMENTS_TYPE_KEY, commentsType)
            args.putInt("commentId", commentId)
            args.putSerializable("rootCommentId", rootId)
            args.putSerializable("source", source)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shared with sibling tabs through the activity, so one tab's events reach the others.
     */
    private val commentsVm: CommentsViewModel by activityViewModels()

    var recycler: RecyclerView? = null
    private var listController: ListController? = null
    var adapter: CommentsAbsAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private var task: ApiCallback<CommentsList>? = null
    private var createTask: ApiCallback<CommentContainer>? = null
    private var postCommentsFragment: PostCommentsFragment? = null
    private var userCommentsFragment: UserCommentsMainFragment? = null
    var postId = 0

    /**
     * -1 means there is no target comment to open near; `resetCommentId` restores this after the
     * first scroll to the target.
     */
    var commentId = -1
    private var rootCommentId: Int? = null
    private var source: CommentNavigationSource? = null
    var commentsType = 0
    /**
     * True until the first successful load response, after which `shouldLoadComments()` only
     * reports true for an empty adapter.
     */
    private var shouldLoadComments = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            postId = it.getInt("postId", -1)
            commentId = it.getInt("commentId", -1)
            rootCommentId = it.getSerializable("rootCommentId") as Int?
            source = it.getSerializable("source") as CommentNavigationSource?
            commentsType = it.getInt(COMMENTS_TYPE_KEY)
        }
        // `commentsType` holds `R.string.best`, `R.string.new_` or `R.string.old`; only "best"
        // gets the top adapter, every other value gets the plain one.
        adapter = if (commentsType == R.string.best) {
            CommentsTopAdapter(this)
        } else {
            CommentsAdapter(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_comments_list, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list controller's retry action reloads this tab only.
        listController = ListController(findViewById(R.id.list_controller)) { this.refreshComments() }
        recycler = findViewById(R.id.comments_list) as RecyclerView?
        layoutManager = LinearLayoutManager(context)
        recycler?.layoutManager = layoutManager
        recycler?.adapter = adapter
        // The first load starts only when the tab is visible and has not loaded yet or its list is
        // empty; hidden tabs load later through the view model event or the retry action.
        if (userVisibleHint && shouldLoadComments()) {
            refreshComments()
        } else {
            Log.i(TAG, "Do not need to load comments. Fragment is not visible")
        }
        // Event with new comments
        commentsVm.commentUpdateEvents().observe(viewLifecycleOwner, { integer ->
            if (integer == null || this.commentsType != integer) this.refreshComments()
        })
        // Event with updated comment data
        commentsVm.commentUpdates().observe(viewLifecycleOwner, { update ->
            val (isEditing, updatedId, updatedComment) = update
            // For an edit event, the adapter applies the edited comment; otherwise only the id
            // matters, and that comment is marked not editable and the whole list is redrawn.
            if (adapter == null) return@observe
            if (isEditing) {
                if (updatedComment != null) adapter!!.updateCommentAfterEditing(updatedComment)
            } else {
                if (updatedId == null) return@observe
                val n = adapter!!.comments.size
                for (i in 0 until n) {
                    val comment = adapter!!.comments[i]
                    if (comment.id == updatedId) {
                        comment.editable = false
                        adapter!!.comments[i] = comment
                        adapter!!.notifyDataSetChanged()
                        break
                    }
                }
            }
        })
    }

    /**
     * Only `PostCommentsFragment` and `UserCommentsMainFragment` are kept; any other parent,
     * including null, leaves both references unchanged.
     */
    fun setParentFragment(parentFragment: Fragment?) {
        when (parentFragment) {
            is PostCommentsFragment -> postCommentsFragment = parentFragment
            is UserCommentsMainFragment -> userCommentsFragment = parentFragment
        }
    }

    /**
     * Parsed as `shouldLoadComments || (comments?.isEmpty() ?: false)`, so a missing adapter or
     * comment list counts as not empty.
     */
    fun shouldLoadComments(): Boolean = shouldLoadComments || adapter?.comments?.isEmpty() ?: false

    /** Refreshes comments of this tab only */
    fun refreshComments() {
        refreshComments(false)
    }

    /**
     * @param updateOtherTabs if true, refresh comments in other tabs (Top/New/Old)
     */
    private fun refreshComments(updateOtherTabs: Boolean) {
        // The in-flight check runs before the view model is notified, so while a load is running
        // neither this tab nor the other tabs are told to reload.
        if (task != null) return
        if (updateOtherTabs) commentsVm.updateComments(commentsType)
        if (adapter == null) {
            listController?.showError(ApiError.Error())
            return
        }
        // Captured before the request so the response handler knows whether this was a first fill,
        // which decides scrolling to the bottom of the "new" tab.
        val isEmpty = adapter!!.itemCount == 0
        var branches: String? = null
        // In "best" with comments already shown, the root ids of open reply branches are sent back
        // so the server can return them expanded, and no loading state is shown over the visible
        // list.
        if (commentsType == R.string.best && adapter!!.comments.isNotEmpty()) {
            val branchIds = HashSet<Int?>()
            for (comment in adapter!!.comments) {
                if (comment.isReply() && comment.rootId != null) {
                    branchIds.add(comment.rootId)
                }
            }
            // The set's `toString` gives for example "[12, 40]", and stripping brackets and spaces
            // turns it into "12,40"; no replies gives "", which sends no parameter.
            branches = branchIds.toString()
                .replace("\\[".toRegex(), "")
                .replace("\\]".toRegex(), "")
                .replace(" ".toRegex(), "")
            Log.i(TAG, "Parsed opened branches ids:\n$branches")
        } else {
            listController?.showLoading()
        }
        task = object : ApiCallback<CommentsList>() {
            override fun onResponse(result: CommentsList) {
                Log.i(TAG, "Comments has been loaded. " + result.comments.size)
                // Cleared before the context check, so a response that arrives after detach still
                // counts as a completed load.
                shouldLoadComments = false
                if (context == null) {
                    task = null
                    return
                }
                // The adapter is cleared before the empty check, so an empty result replaces the
                // old list with the empty state.
                adapter!!.clear()
                postCommentsFragment?.refreshView?.stopRotateAnimation()
                userCommentsFragment?.refreshView?.stopRotateAnimation()
                if (result.comments.isEmpty()) {
                    listController!!.showEmpty(R.drawable.olen_nocomments, R.string.empty_post_comments)
                    task = null
                    return
                }
                adapter!!.processCommentsOnRefresh(result)
                addLoadersAndScrollToNecessaryPosition(isEmpty)
                listController!!.hideStates()
                task = null
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't load comments. Reason: " + error.message)
                task = null
                if (context == null) return
                postCommentsFragment?.refreshView?.stopRotateAnimation()
                userCommentsFragment?.refreshView?.stopRotateAnimation()
                // The full-screen error appears only when there is nothing to show; otherwise the
                // current list stays and a toast is shown.
                if (adapter == null || adapter!!.comments.isEmpty()) listController!!.showError(error)
                else error.showErrorToast(context)
            }
        }
        when (commentsType) {
            R.string.best -> {
                val params = if (branches.isNullOrEmpty()) emptyMap()
                else HashMap<String, String?>(1).apply { put("branches", branches) }
                BribeRiaApp.getApi().getTopComments(postId, params).enqueue(task!!)
            }
            R.string.new_ -> {
                // With a target comment, the "near" parameter asks for the page around it. With no
                // root id and no push source, that page comes from the post's list. A push always
                // loads the branch of `commentId` itself; otherwise the branch of `rootCommentId`
                // is loaded. With no target, the latest comments are loaded.
                if (commentId != -1) {
                    val params = object : HashMap<String, Int>(1) {
                        init {
                            put("near", commentId)
                        }
                    }
                    if (rootCommentId == null && source != CommentNavigationSource.PushNotification) {
                        BribeRiaApp.getApi().getComments(postId, params).enqueue(task!!)
                    } else {
                        val branchId = if (source == CommentNavigationSource.PushNotification) {
                            commentId
                        } else {
                            rootCommentId!!
                        }
                        BribeRiaApp.getApi().getBranch(branchId, params).enqueue(task!!)
                    }
                } else {
                    BribeRiaApp.getApi().getLatestComments(postId).enqueue(task!!)
                }
            }
            R.string.old -> BribeRiaApp.getApi().getComments(postId, emptyMap()).enqueue(task!!)
        }
    }

    /**
     * "New" gets a load-more row at the top. With a target comment it also gets one at the bottom,
     * scrolls to the target and forgets it, so later refreshes load normally. A first fill without
     * a target scrolls to the end. "Old" gets a single load-more row at the bottom, and "best"
     * gets none.
     */
    private fun addLoadersAndScrollToNecessaryPosition(isEmpty: Boolean) {
        if (commentsType == R.string.new_) {
            adapter!!.comments.add(0, CommentsAbsAdapter.LOAD_MORE)
            adapter!!.notifyItemInserted(0)
            if (commentId != -1) {
                adapter!!.comments.add(CommentsAbsAdapter.LOAD_MORE)
                adapter!!.notifyItemInserted(adapter!!.comments.size - 1)
                for (i in 0 until adapter!!.comments.size) {
                    val comment = adapter!!.comments[i]
                    if (comment.id == commentId) {
                        layoutManager!!.scrollToPosition(i)
                        resetCommentId()
                        break
                    }
                }
            } else if (isEmpty) layoutManager!!.scrollToPositionWithOffset(
                adapter!!.comments.size - 1,
                -1200
            )
        } else if (commentsType == R.string.old) {
            adapter!!.comments.add(CommentsAbsAdapter.LOAD_MORE)
            adapter!!.notifyItemInserted(adapter!!.comments.size - 1)
        }
    }

    fun resetCommentId() {
        commentId = -1
        rootCommentId = null
    }

    /**
     * Forwarded only to a post parent, which handles the reply and calls back into this fragment.
     */
    fun reply(comment: Comment?) {
        postCommentsFragment?.reply(comment!!, this)
    }

    fun comment(commentText: String?, replyingToComment: Comment?) {
        // A second call while a send is in flight is ignored; the loading state stays until the
        // response or error hides it.
        if (createTask != null) return
        listController!!.showLoading()
        createTask = object : ApiCallback<CommentContainer>() {
            override fun onResponse(container: CommentContainer) {
                Log.i(TAG, "Comment has been sent. Text: " + container.comment.text)
                val params = Bundle(1)
                if (container.comment.isReply) {
                    BribeRiaApp.sendEvent("comment", "sent", "answer")
                    params.putString("sent", "answer")
                } else {
                    BribeRiaApp.sendEvent("comment", "sent", "new")
                    params.putString("sent", "new")
                }
                BribeRiaApp.sendFBEvent("comment", params)
                // The user's comment count is increased before the context check, so it is updated
                // even if the fragment has detached.
                UserManager.setCommentsCount(UserManager.me().commentsCount + 1)
                createTask = null
                if (context == null) return
                // A reply is inserted locally next to its parent without reloading. A top-level
                // comment reloads this tab with `refreshComments(true)`, which also broadcasts
                // this tab's type so the other tabs reload and this one does not reload twice.
                // "Best" and "old" also show a confirmation snackbar.
                if (replyingToComment != null) {
                    adapter!!.replyToComment(replyingToComment, container.comment)
                    listController!!.hideStates()
                } else if (commentsType == R.string.best || commentsType == R.string.old) {
                    showSnackbar(R.string.comment_has_been_sent)
                    listController!!.hideStates()
                    refreshComments(true)
                } else {
                    refreshComments(true)
                }
                postCommentsFragment?.commented()
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Comment wasn't sent. Reason: " + error.message)
                listController!!.hideStates()
                createTask = null
                if (context == null) {
                    Log.e(TAG, "Can't show error in comments. Reason: Activity is null")
                    return
                }
                // Errors are handled only under a post parent. With error code 541 no message is
                // shown, but the parent is still told the send failed and this tab reloads.
                if (postCommentsFragment != null) {
                    if (error.code != 541) {
                        when (error.code) {
                            ApiError.ERROR_BANNED -> NavHostFragment.findNavController(this@CommentsListFragment).navigate(R.id.action_main_to_ban_info)
                            ApiError.ERROR_NO_AUTH -> {
                                error.showErrorToast(context)
                                postCommentsFragment!!.initBottomPanel()
                            }
                            ApiError.ERROR_NOT_VERIFIED -> DialogManager.getEmailActionsDialog(EmailActionsDialogFragment.TYPE_EMAIL_CONFIRMATION_COMMENTS).show(fragmentManager!!, DialogManager.TAG)
                            else -> error.showErrorToast(context)
                        }
                    }
                    postCommentsFragment!!.notCommented()
                    refreshComments()
                }
            }
        }
        // The body always carries the text under "text_fixed"; a reply adds the parent id as a
        // string under "parent_id", hence a capacity of 2 instead of 1.
        BribeRiaApp.getApi()
            .createComment(postId, object : HashMap<String?, String?>(if (replyingToComment != null) 2 else 1) {
                init {
                    put("text_fixed", commentText)
                    if (replyingToComment != null) put("parent_id", "" + replyingToComment.id)
                }
            }).enqueue(createTask!!)
    }

    /**
     * Walks back from the last fully visible row to the nearest real comment, skipping ads,
     * load-more rows and reply expanders. If the visible row is not the final list item, that
     * comment's id and root id are stored under the post id. If it is the final item, the entry is
     * removed. Example: with 30 rows and row 27 visible, the comment at 27 or above is saved.
     */
    private fun saveLastViewedCommentId() {
        if (layoutManager == null || adapter!!.comments == null) return
        val visibleCommentPosition = layoutManager!!.findLastCompletelyVisibleItemPosition()
        Log.i(TAG, "Last completely visible position: $visibleCommentPosition")
        if (visibleCommentPosition == -1) {
            Log.e(TAG, "Can't save last visible comment. Reason: Position equals -1")
            return
        }
        for (i in visibleCommentPosition downTo 0) {
            val comment = adapter!!.comments[i]
            if (comment.isNativeAd() || comment is CommentsAbsAdapter.LoadMore || comment is CommentsAbsAdapter.RepliesExpander) {
                continue
            }
            Log.i(TAG, "Last completely visible comment position: $i")
            Log.i(TAG, "Last completely visible comment text: " + comment.text)
            if (postCommentsFragment != null) {
                if (visibleCommentPosition < adapter!!.comments.size - 1) {
                    Log.i(TAG, "Need to save last comment id")
                    postCommentsFragment!!.commentsHash.put(postId,
                        CommentsHashItem(comment.id, comment.rootId)
                    )
                } else {
                    Log.i(TAG, "Need to clear last comment id. Reason: it's the last comment")
                    postCommentsFragment!!.commentsHash.remove(postId)
                }
                // The whole hash map is written to preferences as JSON after every change, not
                // just this post's entry.
                PrefsManager.save("comments_hash", BribeRiaApp.GSON.toJson(postCommentsFragment!!.commentsHash))
            }
            break
        }
    }

    /**
     * Saving happens only for the "new" tab under a post parent that asks for it, and runs before
     * `super.onDestroyView()`.
     */
    override fun onDestroyView() {
        if (postCommentsFragment != null) {
            if (postCommentsFragment!!.isNeedToSaveLastViewedComment) {
                // The last viewed comment is saved only for the new tab.
                if (commentsType == R.string.new_) {
                    saveLastViewedCommentId()
                } else {
                    Log.i(TAG, "Don't need to save last viewed comment id")
                }
            } else {
                Log.i(TAG, "Don't need to save last viewed comment id")
            }
        }
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val manager = fragmentManager
        // Only request code 245 with `RESULT_OK` and an attached fragment manager shows the
        // success dialog with the "key_period" extra and redraws the list; every other result goes
        // to the default handling.
        if (requestCode == 245 && resultCode == Activity.RESULT_OK && manager != null) {
            DialogManager.getSuccessBillingDialog(data!!.getStringExtra("key_period"))
                .show(manager, DialogManager.TAG)
            adapter!!.notifyDataSetChanged()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
