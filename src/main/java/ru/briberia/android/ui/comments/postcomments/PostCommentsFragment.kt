/*
 * Shows a post's comments screen, with a toolbar, a tabbed pager of comment lists and a bottom
 * panel for writing a comment or a reply. In onViewCreated, the arguments fill postId, commentId,
 * rootCommentId, the save flag and source. When no comment id is given, checkCommentHistory may
 * take one from a JSON map saved in preferences. Only after that does initPager hand these values
 * to the adapter. A TextWatcher shows or hides the send button as the user types. Sending takes
 * the current tab's list fragment, strips a leading reply name, disables the editor and passes the
 * text to that fragment; commented() or notCommented() re-enable the editor.
 */
package ru.briberia.android.ui.comments.postcomments

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.HashMap
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

import kotlinx.android.synthetic.main.fragment_post_comments.*

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.models.comments.CommentsHashItem
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentNavigationSource
import ru.briberia.android.ui.comments.CommentsListFragment
import ru.briberia.android.ui.comments.CommentsViewModel
import ru.briberia.android.ui.comments.adapters.CommentsPagerAdapter
import ru.briberia.android.ui.comments.adapters.PagerInstance
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.RefreshView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.applyMessageMargins
import ru.briberia.android.utils.extensions.color

class PostCommentsFragment : BaseFragment() {

    /**
     * Scoped to the activity, not this fragment; it supplies the default tab and handles the
     * refresh button's reload.
     */
    private val commentsVm by activityViewModels<CommentsViewModel>()

    /**
     * Keyed by post id; checkCommentHistory replaces the whole map with the one parsed from
     * preferences.
     */
    var commentsHash = hashMapOf<Int, CommentsHashItem>()
    var postId = 0
    /**
     * -1 means no target comment, and only then can the saved history fill it.
     */
    var commentId = 0
    var rootCommentId: Int? = null
    var isNeedToSaveLastViewedComment = false

    /**
     * Assigned in onViewCreated from the toolbar's action view; reading it earlier throws.
     */
    lateinit var refreshView: RefreshView
    /**
     * Set by reply() or comment() before anything is sent through it.
     */
    lateinit var commentingFragment: CommentsListFragment

    /**
     * Built once, in initPager, and reused while this fragment instance lives.
     */
    private var commentsPagerAdapter: CommentsPagerAdapter? = null
    /**
     * Non-null while the editor holds a reply to this comment's owner; cleared when the name is
     * deleted or after commented().
     */
    private var replyingToComment: Comment? = null
    private var source: CommentNavigationSource? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_post_comments, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title.setText(R.string.comments)
        toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        toolbar.inflateMenu(R.menu.comments)

        // Returns true for every item, so all toolbar clicks are consumed even though only
        // open_post is handled.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.open_post) {
                // Opens a one-item sheet; picking the item navigates to the single post with the
                // current postId, commentId and rootCommentId.
                BottomSheetList.create(
                    arrayListOf(
                        BottomSheetList.SheetItem(R.string.show_secret)
                    ),
                    { dialog, position ->
                        NavHostFragment.findNavController(this).navigate(
                            R.id.action_main_to_single_post,
                            SinglePostFragment.getPost(postId, commentId, rootCommentId)
                        )
                    }
                ).show(parentFragmentManager, BottomSheetList::class.java.name)
            }

            true
        }

        val refreshItem = toolbar.menu.findItem(R.id.refresh)
        // The cast requires the refresh item's action view to be a RefreshView; anything else
        // throws ClassCastException.
        val refreshItemView = refreshItem.actionView as RefreshView

        if (BribeRiaApp.app().isNightModeActivated) {
            refreshItemView.setColorFilter(color(R.color.tint), PorterDuff.Mode.SRC_ATOP)
        }

        // Starts the spin and asks the shared view model to reload, passing null.
        refreshItemView.setOnClickListener {
            refreshItemView.startRotateAnimation()
            commentsVm.updateComments(null)
        }

        refreshView = refreshItemView

        // True unless the source argument is Feed, including when there are no arguments at all.
        val shouldOpenPost = arguments?.getSerializable(SOURCE_KEY) != CommentNavigationSource.Feed

        toolbar.menu.findItem(R.id.open_post).isVisible = (arguments?.getInt(COMMENT_ID_KEY, -1) ?: commentId) != -1 && shouldOpenPost
        changeMenuIconsTint(toolbar.menu)

        initBottomPanel()

        // Missing values fall back to -1 for both ids and true for the save flag. The safe cast
        // turns a source of another type into null.
        arguments?.let {
            postId = it.getInt(POST_ID_KEY, -1)
            commentId = it.getInt(COMMENT_ID_KEY, -1)
            rootCommentId = it.getSerializable(ROOT_COMMENT_ID_KEY) as Int?
            isNeedToSaveLastViewedComment = it.getBoolean(SHOULD_SAVE_POSITION_KEY, true)
            source = it.getSerializable(SOURCE_KEY) as? CommentNavigationSource?
        }
        // Must run after the arguments are read, because it tests commentId and postId. It must
        // also run before initPager, so history values reach the adapter.
        checkCommentHistory()


        // Guarded so a recreated view keeps the existing adapter and its already-built pages.
        if (commentsPagerAdapter == null) initPager()

        commentsPager.apply {
            // Keeps up to three pages on each side of the current one alive.
            offscreenPageLimit = 3
            adapter = commentsPagerAdapter

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // instantiateItem returns the existing fragment for the position or creates
                    // it. The cast assumes every page is a CommentsListFragment, and a page loads
                    // its comments only when it reports that it needs to.
                    val item = commentsPagerAdapter?.instantiateItem(commentsPager, position) as CommentsListFragment
                    if (item.shouldLoadComments()) {
                        item.refreshComments()
                    }
                    BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter?.getTypeLabel(position))

                    // Re-expands the app bar on every tab switch, so a collapsed header returns.
                    appbar.setExpanded(true, true)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        tabs.setupWithViewPager(commentsPager)
        // Logs the view event for tab 0 directly, since the listener reports only later page
        // changes.
        BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter?.getTypeLabel(0))

        sendScreenName("Comments")
    }

    private fun initPager() {
        // These locals copy the fields at this moment, so later changes to commentId or postId do
        // not reach the adapter.
        val childFragmentManager = childFragmentManager
        val defaultTab = commentsVm.defaultTab
        val commentId = commentId
        val rootCommentId = rootCommentId
        val isNeedToSaveLastViewedComment = isNeedToSaveLastViewedComment
        val source = source
        val postId = postId
        val caller = this

        val instance = PagerInstance.FromPostComments(
            commentId,
            rootCommentId,
            isNeedToSaveLastViewedComment,
            source,
            postId,
            caller
        )

        commentsPagerAdapter = CommentsPagerAdapter(childFragmentManager, defaultTab, instance)
    }

    /**
     * Authorized users get the editor and send button; everyone else gets a sign-up bar that opens
     * the auth screen as single-top.
     */
    fun initBottomPanel() {
        if (BribeRiaApp.app().isAuthorized) {
            ViewUtil.viewShow(bottomContainer)
            ViewUtil.viewGone(bottomSignup)

            commentEdit?.apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        onCommentTextChanged(s)
                        commentEdit.applyMessageMargins()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }
                })
            }
            // Send starts hidden; the text watcher shows it once there is something to send.
            ViewUtil.viewGone(send)

            send.setOnClickListener {
                // Empty text does nothing. Banned users are routed to the ban info screen and
                // never reach comment().
                if (commentEdit.text.isNotEmpty()) {
                    if (!UserManager.me().banned) {
                        // The comments FAQ is shown on first use and before the tenth comment while its flag is set
                        if (PrefsManager.getBool("comments_is_first_launch") || (UserManager.me().commentsCount == 9 && PrefsManager.getBool("comments_is_10_launch"))) {
                            // When the FAQ is shown, the comment is not sent on this tap.
                            navigateTo(R.id.action_main_to_faq, FAQFragment.getCommentsFAQBundle(requireContext()))
                        } else comment()
                    } else {
                        navigateTo(R.id.action_main_to_ban_info)
                    }
                }
            }
        } else {
            ViewUtil.viewShow(bottomSignup)
            ViewUtil.viewGone(bottomContainer)

            bottomSignup.setOnClickListener {
                navigateTo(
                    R.id.action_main_to_auth,
                    LoginFragmentArgs.Builder()
                        .setIsOpenedFromBottomMenu(false)
                        .setIsOpenedFromStart(false)
                        .setIsOpenedFromProfile(false)
                        .build().toBundle(),
                    NavOptions.Builder().setLaunchSingleTop(true).build()
                )
            }
        }
    }

    private fun checkCommentHistory() {
        // An explicit target comment takes priority over the saved history.
        if (commentId != -1) return

        var historyObj = PrefsManager.getString("comments_hash")
        if (historyObj.isNotEmpty()) {
            "Comments hash: $historyObj"
            // The TypeToken keeps the generic key and value types, so Gson builds Int keys and
            // CommentsHashItem values.
            val type = object : TypeToken<HashMap<Int, CommentsHashItem>>() {}.type
            commentsHash = Gson().fromJson<HashMap<Int, CommentsHashItem>>(historyObj, type)

            // For example, a saved entry for post 42 with commentId 7 and rootId 3 sets commentId
            // to 7 and rootCommentId to 3.
            if (commentsHash.containsKey(postId)) {
                commentsHash[postId]!!.let { hash ->
                    commentId = hash.commentId
                    rootCommentId = hash.rootId
                    "Found last viewed comment: $commentId; root_id: $rootCommentId"
                }
            }
        }
    }

    /**
     * Empty text hides send, and plain text without a reply shows it. While replying, the owner's
     * name is stripped in its "name, ", "name," and bare forms. With the name Ann, "Ann, " leaves
     * nothing and hides send, while "Ann, hi" leaves "hi" and shows it. If the name is gone, the
     * reply is cancelled and the first colour span removed.
     */
    private fun onCommentTextChanged(commentText: Editable) {
        // The cursor is visible only while the editor has focus.
        commentEdit.isCursorVisible = commentEdit.hasFocus()

        val length = commentEdit.text.length
        if (length > 0) {
            val eSpans = commentText.getSpans(0, commentText.length, ForegroundColorSpan::class.java)
            val text = commentText.toString()

            if (replyingToComment != null) {
                val fullText = text.toString()
                if (fullText.contains(replyingToComment!!.owner.fullname)) {
                    val out = fullText
                        .replace(replyingToComment!!.owner.fullname + ", ", "")
                        .replace(replyingToComment!!.owner.fullname + ",", "")
                        .replace(replyingToComment!!.owner.fullname, "")
                    if (out.isNotEmpty()) showSendButton() else hideSendButton()
                } else {
                    replyingToComment = null
                    eSpans.firstOrNull()?.let { commentText.removeSpan(it) }
                }
            } else {
                showSendButton()
            }
        } else {
            hideSendButton()
        }
    }

    private fun showSendButton() {
        // Animates only when hidden or partly faded, so repeated keystrokes do not restart the
        // animation.
        if (send.visibility != View.VISIBLE || send.alpha < 1f) {
            ViewUtil.viewShow(send)
            send.animate().alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(AccelerateInterpolator()).setDuration(200).start()
        }
    }

    private fun hideSendButton() {
        if (send.visibility != View.GONE) {
            // Visibility becomes GONE only after the 200 ms fade ends; until then, further calls
            // start the animation again.
            send.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(DecelerateInterpolator()).setDuration(200).withEndAction {
                ViewUtil.viewGone(send)
            }.start()
        }
    }

    /**
     * Clears the editor and inserts the owner's name styled in medium weight and colour, followed
     * by ", ".
     */
    fun reply(comment: Comment, commentsListFragment: CommentsListFragment) {
        commentingFragment = commentsListFragment
        // Set before the name is appended, so the text watcher treats the inserted name as a reply
        // mention.
        replyingToComment = comment
        commentEdit.setText("")
        commentEdit.requestFocus()
        KeyboardUtils.showKeyboard(context, commentEdit, 50)
        commentEdit.append(Text(comment.owner.fullname).medium().color(color(R.color.nav_menu_badge)))
        commentEdit.append(", ")
    }

    fun comment() {
        // Always uses the current tab's fragment, overriding whatever reply() stored. It throws if
        // the adapter or the page is null.
        commentingFragment = (commentsPagerAdapter!!.instantiateItem(commentsPager, commentsPager.currentItem) as CommentsListFragment?)!!

        var out = commentEdit.text.toString().trim()
        if (replyingToComment != null) {
            try {
                // Removes the name only at the start, with an optional comma and space, after
                // trimming. Pattern.quote makes names with regex characters match literally, so
                // "Ann, hi" becomes "hi".
                out = out.replaceFirst(
                    ("^" + Pattern.quote(replyingToComment!!.owner.fullname) + ",? ?").toRegex(), ""
                )
            } catch (e: PatternSyntaxException) {
                this.javaClass.simpleName
            }
        }

        // Stays disabled until commented() or notCommented() is called, blocking a second send.
        commentEdit.isEnabled = false
        commentingFragment.comment(out, replyingToComment)
        commentEdit.clearFocus()
    }

    /**
     * On success, drops the reply target and clears the text.
     */
    fun commented() {
        replyingToComment = null
        commentEdit.setText("")
        commentEdit.isEnabled = true
    }

    /**
     * On failure, keeps the typed text so it can be sent again.
     */
    fun notCommented() {
        commentEdit.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK rebuilds the bottom panel; everything else goes to
        // the superclass.
        if (requestCode == 21562 && resultCode == Activity.RESULT_OK) {
            initBottomPanel()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        const val NOT_COMMENTED_RESULT = 0
        const val COMMENTED_RESULT = 1
        const val ACCESS_DENIED_RESULT = -1

        /**
         * The same keys are written by getBundle and read in onViewCreated, so they must stay in
         * sync.
         */
        const val POST_ID_KEY = "postId"
        const val COMMENT_ID_KEY = "commentId"
        const val ROOT_COMMENT_ID_KEY = "rootCommentId"
        const val SHOULD_SAVE_POSITION_KEY = "isNeedToSavePosition"
        const val SOURCE_KEY = "source"

        const val REQUEST_IS_NEED_TO_UPDATE_COMMENTS_ICON_STATE = 453

        const val RESULT_NEED_TO_UPDATE_POST_COMMENTS_ICON_STATE = -1
        const val POST_COMMENTS_ICON_STATE_KEY = "post_comments_icon_state"

        /**
         * Packs the arguments; getBundle(5) gives commentId -1, rootId null, save flag false and
         * source null. Passing shouldSavePosition true makes the source default to Feed, which
         * hides the open-post menu item.
         */
        fun getBundle(
            postId: Int,
            commentId: Int = -1,
            rootId: Int? = null,
            shouldSavePosition: Boolean = false,
            navigationSource: CommentNavigationSource? = if (shouldSavePosition) CommentNavigationSource.Feed else null
        ) = bundleOf(
            POST_ID_KEY to postId,
            COMMENT_ID_KEY to commentId,
            ROOT_COMMENT_ID_KEY to rootId,
            SHOULD_SAVE_POSITION_KEY to shouldSavePosition,
            SOURCE_KEY to navigationSource
        )
    }

}
