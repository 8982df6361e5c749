/*
 * Hosts a post's comment screen: a toolbar with refresh and open-post actions, a three-tab pager
 * of comment lists (new, old, best) and a bottom panel for writing a comment or reply. Arguments
 * pick the post, an optional target comment and the navigation source; when no comment id is
 * given, the last viewed comment for the post is restored from a JSON map in preferences. Replies
 * start by prefilling the edit field with the author's name, and the send button fades in only
 * once real text follows that name. Sending hands the text to the current page's
 * CommentsListFragment, and the field stays disabled until commented or notCommented is called.
 */
package ru.briberia.android.ui.comments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.models.comments.CommentsHashItem
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.RefreshView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.applyMessageMargins
import ru.briberia.android.utils.extensions.changeMenuIconsTint
import ru.briberia.android.utils.extensions.color

class PostCommentsFragment : BaseFragment() {

    /**
     * Target comment to open; -1 means none, which lets checkCommentHistory fill it from saved
     * history.
     */
    var commentId: Int = 0
    var rootCommentId: Int? = null

    var postId: Int = 0

    /**
     * Read from arguments with a default of true, but getBundle writes false unless asked
     * otherwise. It also decides whether the pager adapter may reorder its tabs.
     */
    var isNeedToSaveLastViewedComment = false
    /**
     * Scoped to the activity, so the same view model instance is shared with every fragment of
     * that activity.
     */
    private val commentsVm: CommentsViewModel by activityViewModels()

    /**
     * Set by reply or comment before it is used, so it always points at the list page that should
     * receive the new comment.
     */
    lateinit var commentingFragment: CommentsListFragment
    private var source: CommentNavigationSource? = null
    /**
     * Keyed by post id; replaced wholesale by the map parsed from the "comments_hash" preference
     * when that string is non-empty.
     */
    var commentsHash: HashMap<Int, CommentsHashItem> = HashMap(1)

    private var replyingToComment: Comment? = null
    /**
     * True while the hide animation runs; the view is still VISIBLE then, so showSendButton checks
     * this flag to interrupt a fade-out.
     */
    private var sendButtonHiding = false
    private lateinit var commentsPagerAdapter: CommentsPagerAdapter
    lateinit var refreshView: RefreshView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.activity_post_comments,
                container, false)
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built in onAttach, before onViewCreated reads the arguments, so the adapter's tab order
        // is fixed from the field values held at this point.
        commentsPagerAdapter = CommentsPagerAdapter(childFragmentManager, commentsVm.defaultTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init toolbar
        requireView().findViewById<TextView>(R.id.title).setText(R.string.comments)
        with(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            setNavigationOnClickListener {
                findNavController().popBackStack()
            }
            inflateMenu(R.menu.comments)
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.open_post) {
                    val items = arrayListOf(BottomSheetList.SheetItem(R.string.show_secret))
                    // The sheet has a single entry, so any selection opens the post at the current
                    // post, comment and root comment ids.
                    BottomSheetList.create(items) { _, _ ->
                        NavHostFragment.findNavController(this@PostCommentsFragment).navigate(
                                R.id.action_main_to_single_post,
                                SinglePostFragment.getPost(postId, commentId, rootCommentId)
                        )
                    }.show(parentFragmentManager, BottomSheetList::class.java.name)
                }
                true
            }
        }
        // Quickly refresh comments
        refreshView = requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.refresh).actionView as RefreshView
        if (BribeRiaApp.app().isNightModeActivated)
            refreshView.setColorFilter(color(R.color.tint), PorterDuff.Mode.SRC_ATOP)
        refreshView.setOnClickListener {
            refreshView.startRotateAnimation()
            // Passing null asks the shared view model to reload comments; the spinner started
            // above is stopped elsewhere.
            commentsVm.updateComments(null)
        }

        // Hide "goto post" button when came from Feed
        val isFeed = arguments?.run { getSerializable(SOURCE_KEY) == CommentNavigationSource.Feed } ?: false
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.changeMenuIconsTint()


        initBottomPanel()
        arguments?.apply {
            // Missing keys fall back to -1 for both ids, and to true for the save-position flag.
            postId = getInt(POST_ID_KEY, -1)
            commentId = getInt(COMMENT_ID_KEY, -1)
            rootCommentId = getSerializable(ROOT_COMMENT_ID_KEY) as Int?
            isNeedToSaveLastViewedComment = getBoolean(SHOULD_SAVE_POSITION_KEY, true)
            source = getSerializable(SOURCE_KEY) as? CommentNavigationSource
        }
        // The open-post entry is shown only when a specific comment is targeted and the screen was
        // not reached from the feed.
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.open_post).isVisible = commentId != -1 && !isFeed
        // Must run after the arguments are read, because it only acts when commentId is still -1
        // and needs postId for the lookup.
        checkCommentHistory()

        // Init comments pager
        with(requireView().findViewById<ViewPager>(R.id.commentsPager)) {
            // With three tabs, a limit of 3 keeps every page alive, so switching tabs does not
            // rebuild list fragments.
            offscreenPageLimit = 3
            adapter = commentsPagerAdapter
            if (isFeed) currentItem = commentsVm.defaultTab
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // For a position that already has a fragment, instantiateItem returns that
                    // fragment instead of creating a new one.
                    val fragment = commentsPagerAdapter.instantiateItem(requireView().findViewById<ViewPager>(R.id.commentsPager), position) as CommentsListFragment
                    // Pages are loaded lazily: a page refreshes on first selection only if it
                    // reports it still needs comments.
                    if (fragment.shouldLoadComments()) {
                        fragment.refreshComments()
                    }
                    BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter.getTypeLabel(position))

                    // Setting appbar to expand
                    requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        // init comments tabs
        with(requireView().findViewById<TabLayout>(R.id.tabs)) {
            setupWithViewPager(requireView().findViewById(R.id.commentsPager))
        }
        // The initially selected page gets no onPageSelected call, so its view event is sent here.
        BribeRiaApp.sendEvent("comment", "view", commentsPagerAdapter.getTypeLabel(requireView().findViewById<ViewPager>(R.id.commentsPager).currentItem))

        sendScreenName("Comments")
    }

    /**
     * Logged-in users get the comment input with the send button hidden until text is typed;
     * guests get a sign-up bar that opens the auth screen as a single-top destination.
     */
    fun initBottomPanel() {
        if (BribeRiaApp.app().isAuthorized) {
            ViewUtil.viewShow(requireView().findViewById(R.id.bottomContainer))
            ViewUtil.viewGone(requireView().findViewById(R.id.bottomSignup))

            requireView().findViewById<EditText>(R.id.commentEdit)?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    onCommentTextChanged(s)
                    requireView().findViewById<EditText>(R.id.commentEdit).applyMessageMargins()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            ViewUtil.viewGone(requireView().findViewById(R.id.send))

            requireView().findViewById<ImageView>(R.id.send).setOnClickListener {
                // Empty text is ignored. A banned user is sent to the ban info screen, and the
                // comment is posted only if the "comments_is_first_launch" flag is false and the
                // user does not have exactly 9 comments with "comments_is_10_launch" set;
                // otherwise the comments FAQ opens instead.
                if (requireView().findViewById<EditText>(R.id.commentEdit).text.isNotEmpty()) {
                    if (!UserManager.me().banned) {
                        if (!PrefsManager.getBool("comments_is_first_launch") && (UserManager.me().commentsCount != 9 || !PrefsManager.getBool("comments_is_10_launch"))) {
                            comment()
                        } else {
                            navigateTo(
                                    R.id.action_main_to_faq,
                                    FAQFragment.getCommentsFAQBundle(requireContext())
                            )
                        }
                    } else {
                        navigateTo(R.id.action_main_to_ban_info)
                    }
                }
            }
        } else {
            ViewUtil.viewShow(requireView().findViewById(R.id.bottomSignup))
            ViewUtil.viewGone(requireView().findViewById(R.id.bottomContainer))

            requireView().findViewById<TextView>(R.id.bottomSignup).setOnClickListener {
                navigateTo(
                        R.id.action_main_to_auth,
                        LoginFragmentArgs.Builder().apply {
                            setIsOpenedFromBottomMenu(false)
                            setIsOpenedFromStart(false)
                            setIsOpenedFromProfile(false)
                        }.build().toBundle(),
                        NavOptions.Builder()
                                .setLaunchSingleTop(true)
                                .build()
                )
            }
        }
    }

    /**
     * Restores the last viewed comment for this post from the JSON map saved under
     * "comments_hash"; an empty string or a post missing from the map leaves the ids unchanged.
     */
    private fun checkCommentHistory() {
        // If comment id was already set, don't need to do anything
        if (commentId != -1) return

        val hashString = PrefsManager.getString("comments_hash")
        if (hashString.isNotEmpty()) {
            val gson = Gson()
            val savedCommentsType = object : TypeToken<HashMap<Int, CommentsHashItem?>?>() {}.type
            commentsHash = gson.fromJson(hashString, savedCommentsType)
            // Restore the last viewed comment of this post
            if (commentsHash.containsKey(postId)) {
                // The not-null assertion relies on the map holding a value for this key; the type
                // token allows null values.
                val comment = commentsHash[postId]!!
                commentId = comment.commentId
                rootCommentId = comment.rootId
            }
        }
    }

    /**
     * Decides send-button visibility after each edit. With no reply target, any text shows the
     * button. While replying, erasing any part of the author's name drops the reply and removes
     * the first colour span; otherwise the name is stripped and the button is shown only if
     * something remains.
     */
    private fun onCommentTextChanged(commentText: Editable) {
        with(requireView().findViewById<EditText>(R.id.commentEdit)) {
            isCursorVisible = hasFocus()
            val textLen = text.length
            if (textLen > 0) {
                val spans = commentText.getSpans(0, commentText.length, ForegroundColorSpan::class.java)
                val commentTextStr = commentText.toString()
                if (replyingToComment != null) {
                    if (!commentText.toString().contains(replyingToComment!!.owner.fullname)) {
                        replyingToComment = null
                        //remove spans
                        spans.firstOrNull()?.let { commentText.removeSpan(it) }
                    } else {
                        // Hide send button while only fullname (username) typed
                        val tempText = commentTextStr
                                .replace("${replyingToComment!!.owner.fullname}, ", "")
                                .replace("${replyingToComment!!.owner.fullname},", "")
                                .replace(replyingToComment!!.owner.fullname, "")
                        if (tempText.isNotEmpty()) {
                            showSendButton()
                        } else {
                            hideSendButton()
                        }
                    }
                } else {
                    showSendButton()
                }
            } else {
                hideSendButton()
            }
        }
    }

    private fun showSendButton() {
        // Showing also runs mid-fade-out, when the button is still VISIBLE but sendButtonHiding is
        // true, so a half-finished hide is reversed.
        if (requireView().findViewById<ImageView>(R.id.send).visibility != View.VISIBLE || sendButtonHiding) {
            sendButtonHiding = false
            ViewUtil.viewShow(requireView().findViewById(R.id.send))
            requireView().findViewById<ImageView>(R.id.send).animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(AccelerateInterpolator())
                    .setDuration(200)
                    .start()
        }
    }

    private fun hideSendButton() {
        if (requireView().findViewById<ImageView>(R.id.send).visibility != View.GONE) {
            sendButtonHiding = true
            requireView().findViewById<ImageView>(R.id.send).animate()
                    .alpha(0f)
                    .scaleX(.5f)
                    .scaleY(.5f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(200)
                    .withEndAction {
                        sendButtonHiding = false
                        ViewUtil.viewGone(view?.findViewById(R.id.send))
                    }
                    .start()
        }
    }

    /**
     * Clearing the text first triggers the watcher with an empty field, which hides the send
     * button. Appending the styled name and then ", " leaves only the name in the field, so the
     * button stays hidden until the user types more.
     */
    fun reply(comment: Comment, commentsListFragment: CommentsListFragment) {
        commentingFragment = commentsListFragment
        replyingToComment = comment
        requireView().findViewById<EditText>(R.id.commentEdit).setText("")
        requireView().findViewById<EditText>(R.id.commentEdit).requestFocus()

        // The coloured span added by Text here is what onCommentTextChanged removes if the name is
        // later edited away.
        KeyboardUtils.showKeyboard(context, requireView().findViewById(R.id.commentEdit), 50)
        requireView().findViewById<EditText>(R.id.commentEdit).append(Text(comment.owner.fullname)
                .medium()
                .color(color(R.color.nav_menu_badge)))
        requireView().findViewById<EditText>(R.id.commentEdit).append(", ")
    }

    /**
     * Sends to whichever page is currently visible, not necessarily the page the reply was started
     * from.
     */
    fun comment() {
        commentingFragment = commentsPagerAdapter.instantiateItem(
                requireView().findViewById<ViewPager>(R.id.commentsPager),
                requireView().findViewById<ViewPager>(R.id.commentsPager).currentItem
        ) as CommentsListFragment
        var text = requireView().findViewById<EditText>(R.id.commentEdit).text.toString().trim()
        if (replyingToComment != null) {
            // Pattern.quote makes the name match literally; the optional comma and space mean "Ann
            // Lee, hi", "Ann Lee,hi" and "Ann Lee hi" all become "hi", and only a leading
            // occurrence is removed.
            val start = "^" + Pattern.quote(replyingToComment!!.owner.fullname) + ",? ?"
            try {
                text = text.replaceFirst(start.toRegex(), "")
            } catch (e: PatternSyntaxException) {
                // Keep the text as is
            }
        }
        // The field stays disabled until commented or notCommented re-enables it, which blocks a
        // second send while one is pending.
        requireView().findViewById<EditText>(R.id.commentEdit).isEnabled = false
        commentingFragment.comment(text, replyingToComment)
        requireView().findViewById<EditText>(R.id.commentEdit).clearFocus()
    }

    /**
     * Resets the reply target before clearing the text, so the watcher sees no reply and simply
     * hides the button for the empty field.
     */
    fun commented() {
        replyingToComment = null
        requireView().findViewById<EditText>(R.id.commentEdit).setText("")
        requireView().findViewById<EditText>(R.id.commentEdit).isEnabled = true
    }

    fun notCommented() {
        requireView().findViewById<EditText>(R.id.commentEdit).isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 21562 with RESULT_OK rebuilds the bottom panel; every other result
        // goes to the base class.
        if (requestCode == 21562 && resultCode == Activity.RESULT_OK) {
            initBottomPanel()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds one CommentsListFragment per tab, each sharing this screen's post, comment, root and
     * source values and linked back to this fragment as its parent.
     */
    inner class CommentsPagerAdapter(fm: FragmentManager, defaultCommentsPosition: Int) : FragmentStatePagerAdapter(fm) {
        private var commentTypes = IntArray(3)

        init {
            val defaultCommentTypes = intArrayOf(R.string.new_, R.string.old, R.string.best)
            val defaultValue = defaultCommentsPosition
            // The default order new, old, best is used when the default tab is 0, or when a
            // comment is targeted and the position is not saved. Otherwise the default tab moves
            // to the front: default 1 gives old, new, best and default 2 gives best, new, old.
            if (defaultValue == 0 || commentId != -1 && !isNeedToSaveLastViewedComment) {
                commentTypes = defaultCommentTypes
            } else {
                commentTypes[0] = defaultCommentTypes[defaultValue]
                commentTypes[1] = defaultCommentTypes[0]
                commentTypes[2] = if (defaultValue == 1) defaultCommentTypes[2] else defaultCommentTypes[1]
            }
        }

        /**
         * Maps each tab's string resource to an analytics label; any resource other than new or
         * old is reported as "best".
         */
        fun getTypeLabel(position: Int): String {
            return when (commentTypes[position]) {
                R.string.new_ -> {
                    "new"
                }
                R.string.old -> {
                    "old"
                }
                else -> {
                    "best"
                }
            }
        }

        /**
         * Returning null keeps no page state, so restoreState has nothing to read and pages are
         * rebuilt from getItem.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun getItem(position: Int): CommentsListFragment {
            val fragment = CommentsListFragment.newInstance(postId, commentTypes[position], commentId, rootCommentId, source)
            fragment.setParentFragment(this@PostCommentsFragment)
            return fragment
        }

        override fun getCount(): Int {
            return commentTypes.size
        }

        override fun getPageTitle(position: Int): String {
            return getString(commentTypes[position])
        }
    }

    companion object {
        const val POST_ID_KEY = "postId"
        const val ROOT_COMMENT_ID_KEY = "rootCommentId"
        const val COMMENT_ID_KEY = "commentId"
        const val SOURCE_KEY = "source"
        const val POST_COMMENTS_ICON_STATE_KEY = "post_comments_icon_state"
        const val RESULT_NEED_TO_UPDATE_POST_COMMENTS_ICON_STATE = -1

        // Need to update post comments icon
        const val REQUEST_IS_NEED_TO_UPDATE_COMMENTS_ICON_STATE = 453
        const val ACCESS_DENIED_RESULT = -1
        const val NOT_COMMENTED_RESULT = 0
        const val COMMENTED_RESULT = 1

        const val SHOULD_SAVE_POSITION_KEY = "shouldSavePosition"
        /**
         * Keys are literal strings equal to the key constants above. The source defaults to Feed
         * whenever shouldSavePosition is true and to null otherwise, so callers saving a position
         * are treated as coming from the feed unless they pass a source.
         */
        fun getBundle(postId: Int,
                      commentId: Int = -1,
                      rootId: Int? = null,
                      shouldSavePosition: Boolean = false,
                      navigationSource: CommentNavigationSource? = if (shouldSavePosition) CommentNavigationSource.Feed else null): Bundle {
            return bundleOf("postId" to postId, "commentId" to commentId, "rootCommentId" to rootId, "shouldSavePosition" to shouldSavePosition, "source" to navigationSource)
        }

    }
}
