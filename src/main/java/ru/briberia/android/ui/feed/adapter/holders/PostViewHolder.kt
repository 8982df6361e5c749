/*
 * Renders one post card in a RecyclerView list and turns taps on it into actions: opening
 * comments, reacting with an emotion, bookmarking, sharing, copying and opening its category.
 * bind() copies a PostModel into the views and must run before any click or gesture, because every
 * handler reads the lateinit post. User actions first change the post model and the views, then
 * send an API call; the bookmark calls put the old state back if they fail. The emotion row opens
 * through showLikeTypeChanging and closes through hideOverlayingViews, with likesPanelOpen holding
 * that state. In a feed, hideOverlayingViews also closes open emotion rows in nearby rows through
 * the adapter's message task.
 */
package ru.briberia.android.ui.feed.adapter.holders

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder

import com.squareup.picasso.Picasso

import retrofit2.Call

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.MainNavGraphDirections
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.models.feed.SinglePostModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.MainFragmentDirections
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.categories.CategoryFragment
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.PostInteractionListener
import ru.briberia.android.ui.feed.emotions.EmotionsFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.BottomSheetList.SheetItem
import ru.briberia.android.ui.other.EditFragment
import ru.briberia.android.utils.HasDynamicTextSize
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil.viewGone
import ru.briberia.android.utils.ViewUtil.viewShow

/**
 * Holder for one post row, which subclasses can extend through the open bind, setTime,
 * showMoreBottomSheet and processFixedState. The fragment is used for navigation, snackbars and
 * starting activities. When isFeedFragment is true, construction casts that fragment to
 * FeedFragment, so passing true with another fragment type throws at once. The listener may be
 * null and is told about most user actions before they run.
 */
open class PostViewHolder(itemView: View,
                                val fragment: BaseFragment,
                                val isFeedFragment: Boolean,
                                private val interactionListener: PostInteractionListener?) :
    BaseViewHolder(itemView),
    View.OnClickListener,
    HasDynamicTextSize {

    companion object {
        const val TAG = "PostViewHolder"

        /**
         * Suffix added to an emotion type to build a drawable name, so "like" becomes
         * "like_with_frame"; bindLikes uses the framed name for the type the user chose.
         */
        const val EMOTION_STATE_WITH_FRAME = "_with_frame"

        /**
         * Emotion type keys. They are sent to the vote API, stored in post.likedType and used as
         * the first part of drawable names.
         */
        const val LIKE = "like"
        const val JOKE = "joke"
        const val WOW = "wow"
        const val FACEPALM = "facepalm"
        const val SAD = "sad"
        const val ANGRY = "angry"
        const val UGH = "ugh"
        const val LOVE = "love"

        /**
         * Used only as the message code on the feed adapter's closer task, to mark that a pass
         * closing neighbouring emotion rows is in progress.
         */
        private const val openedLikePanelsCloserTask = 3

        /**
         * Drawable name for the neutral emotion icon that is shown while the post is not liked.
         */
        const val EMOTION = "emotion_with_bg"

        const val PAYLOAD_UPDATE_COMMENTS_ICON_STATE = -1

        /**
         * The order must match the emojis array, because init tags each emoji view with the type
         * at the same index.
         */
        val EMOTIONS = arrayOf(LIKE, JOKE, WOW, FACEPALM, SAD, ANGRY, UGH, LOVE)
    }

    /**
     * Non-null exactly when isFeedFragment is true, so the later feedFragment!! uses are guarded
     * by an isFeedFragment check.
     */
    protected val feedFragment: FeedFragment? = if (isFeedFragment) fragment as FeedFragment else null

    /**
     * Set only by bind. Any click, gesture or hideOverlayingViews call that happens before the
     * first bind throws UninitializedPropertyAccessException.
     */
    lateinit var post: PostModel

    protected val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.constraint)
    /**
     * Large overlay icon that is shown only during the double-tap like animation and hidden again
     * when it ends.
     */
    protected val doubletapLikeView: ImageView = itemView.findViewById(R.id.doubletap_like)

    protected val noteView: TextView = itemView.findViewById(R.id.text)
    protected val noteExpanderView: TextView = itemView.findViewById(R.id.note_expander)
    protected val secretIdView: TextView = itemView.findViewById(R.id.id_or_else)
    protected val createdTimeView: TextView = itemView.findViewById(R.id.time_or_else)
    protected val moreView: View = itemView.findViewById(R.id.more)
    protected val photoView: ImageView = itemView.findViewById(R.id.photo)
    protected val categoryView: TextView = itemView.findViewById(R.id.category)
    protected val bottomPanelSpace: Space = itemView.findViewById(R.id.bottom_panel_space)
    protected val emotionView: ImageView = itemView.findViewById(R.id.emotion)
    protected val secondEmotionView: ImageView = itemView.findViewById(R.id.second_emotion)
    protected val thirdEmotionView: ImageView = itemView.findViewById(R.id.third_emotion)
    protected val likesCountView: TextView = itemView.findViewById(R.id.likes_count)
    /**
     * Second counter drawn over likesCountView while a like or a cancel animates. It shows the
     * count before or after the change and is hidden when its animation ends.
     */
    protected val fakeLikesCountView: TextView = itemView.findViewById(R.id.fake_likes_count)

    protected val addToBookmarksView: ImageView = itemView.findViewById(R.id.add_to_bookmarks)

    protected val shareView: View = itemView.findViewById(R.id.share)
    val commentsCountView: TextView = itemView.findViewById(R.id.comments_count)
    val commentsView: ImageView = itemView.findViewById(R.id.comments)

    protected val hotDiscussionView: View = itemView.findViewById(R.id.hot_discussion)
    /**
     * The eight emotion buttons of the expanded row, in the same order as EMOTIONS. They start
     * hidden, and only showLikeTypeChanging makes them visible.
     */
    val emojis: Array<View> = arrayOf(
        itemView.findViewById(R.id.like),
        itemView.findViewById(R.id.joke),
        itemView.findViewById(R.id.wow),
        itemView.findViewById(R.id.facepalm),
        itemView.findViewById(R.id.sad),
        itemView.findViewById(R.id.angry),
        itemView.findViewById(R.id.ugh),
        itemView.findViewById(R.id.love),
    )
    /**
     * Estimated right edge of the expanded emotion row: eight buttons at 38dp each plus 12dp,
     * which is 316dp converted to pixels (632px at density 2). It is compared with the comments
     * counter position to decide whether the comments views must be hidden.
     */
    private val lastEmotionRightEdgePosition: Int = emojis.size * MainUtil.dp(38) + MainUtil.dp(12)
    val dividerView: View = itemView.findViewById(R.id.divider)

    /**
     * Shared by the row and the note text. It separates a single tap (open the post) from a double
     * tap (like).
     */
    private val gestureDetector: GestureDetector = GestureDetector(
        itemView.context,
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event keeps the detector getting the rest of the
            // gesture. Without it, neither double taps nor confirmed single taps would be
            // reported.
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            // A double tap likes the post only for an authorized user, on a real post, with the
            // like button shown. It first closes an open emotion row in this row only. Returning
            // false in the other cases leaves the event unconsumed.
            override fun onDoubleTap(event: MotionEvent): Boolean {
                if (BribeRiaApp.app().isAuthorized && post.isPost && !post.hideLikeButton) {
                    if (likesPanelOpen) hideOverlayingViews(true, true, false)
                    like(LIKE, true)
                    return true
                }
                return false
            }

            // Fires only after the double-tap timeout has passed without a second tap, so a double
            // tap never also opens the post.
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                return onPostClick()
            }

            // Consumes the events of the second tap, so the views do not handle them a second
            // time.
            override fun onDoubleTapEvent(event: MotionEvent): Boolean {
                return true
            }
        }
    )

    /**
     * Passed unchanged into the comments screen bundle together with rootCommentId. It stays -1
     * unless a caller assigns another value.
     */
    var commentId = -1
    var rootCommentId: Int? = null
    /**
     * True while the row of eight emotions is expanded. Only showLikeTypeChanging sets it and only
     * hideOverlayingViews clears it.
     */
    var likesPanelOpen = false

    @JvmField var postVoteTask: ApiCallback<SinglePostModel>? = null

    /**
     * Every clickable child is sent to onClick, which uses the view id to choose the action.
     */
    init {
        moreView.setOnClickListener(this)
        noteExpanderView.setOnClickListener(this)
        categoryView.setOnClickListener(this)
        emotionView.setOnClickListener(this)
        secondEmotionView.setOnClickListener(this)
        thirdEmotionView.setOnClickListener(this)
        likesCountView.setOnClickListener(this)
        shareView.setOnClickListener(this)
        addToBookmarksView.setOnClickListener(this)
        commentsCountView.setOnClickListener(this)
        commentsView.setOnClickListener(this)
        hotDiscussionView.setOnClickListener(this)
        // Applies the current note text size at construction, so a new holder matches the setting
        // before its first bind.
        updateNoteTextSize()
        // Each emoji carries its emotion type as a tag, read back in onClick
        for ((idx, emoji) in emojis.withIndex()) {
            emoji.tag = EMOTIONS[idx]
            emoji.setOnClickListener(this)
            viewGone(emoji)
        }
        // Both the row and the note text forward touches to the same detector, so double tapping
        // on the text also likes the post.
        itemView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        noteView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    /**
     * Holders are reused for other posts, so every optional view is explicitly shown or hidden
     * here; nothing may be left over from the previous post. The order matters: post is assigned
     * first, because every helper reads it. The method ends by collapsing the emotion row without
     * animation.
     */
    open fun bind(post: PostModel) {
        this.post = post
        bindNote()
        if (post.isInternalAd) {
            secretIdView.setText(R.string.ads)
        } else {
            // Shows the numeric post id, for example id 42 becomes "#42".
            secretIdView.text = String.format("#%d", post.id)
        }
        setTime()
        if (post.isContainsImage) showImage() else viewGone(photoView)

        if (!post.hideCategory) {
            categoryView.text = post.categoryName
            viewShow(categoryView)
        } else {
            viewGone(categoryView)
        }

        if (!post.isNeedToHideBottomPanel) {
            viewShow(bottomPanelSpace)
            // Full bind of the like controls: icons, colours, count text and margins, with no
            // alpha animation, since the row is only being displayed.
            bindLikes(changeVisibilityOnly = false, animateEmotionsAlpha = false)

            if (!post.hideShareButton) viewShow(shareView) else viewGone(shareView)

            if (!post.hideBookmarksButton) {
                // The bookmark icon shows the saved state. The tint filter is set only in night
                // mode.
                if (post.bookmarked) {
                    addToBookmarksView.setImageResource(R.drawable.bookmark_active)
                    if (BribeRiaApp.app().isNightModeActivated) {
                        addToBookmarksView.setColorFilter(getColor(R.color.colorAccent))
                    }
                } else {
                    addToBookmarksView.setImageResource(R.drawable.bookmark)
                    if (BribeRiaApp.app().isNightModeActivated) {
                        addToBookmarksView.setColorFilter(getColor(R.color.tint))
                    }
                }
                viewShow(addToBookmarksView)
            } else {
                viewGone(addToBookmarksView)
            }
            bindComments(changeVisibilityOnly = false)
        } else {
            // With the bottom panel hidden, the divider uses goneTopMargin, the margin that
            // applies when the view it is anchored to is gone. It is 0 below an image, 11dp below
            // a category and 24dp otherwise. Assigning layoutParams back makes the view lay itself
            // out again.
            with(dividerView.layoutParams as ConstraintLayout.LayoutParams) {
                goneTopMargin = when {
                    post.isContainsImage -> 0
                    !post.hideCategory -> MainUtil.dp(11)
                    else -> MainUtil.dp(24)
                }
                dividerView.layoutParams = this
            }
            hideBottomPanel()
        }
        // Collapses the emotion row without animation, so a reused holder never shows an expanded
        // row for a new post.
        hideEmotions(false)
    }

    /**
     * Shows the note, clipped only when the post asks for it and clipping is enabled globally. The
     * expander link is visible exactly when the note is clipped, and onPostClick uses that
     * visibility to decide whether a tap expands the note. A null or empty note hides both views.
     */
    private fun bindNote() {
        if (post.note.isNullOrEmpty()) {
            viewGone(noteView)
            viewGone(noteExpanderView)
            return
        }
        val isNeedToClipNote = post.isNeedToClipNote && FeedUtil.isNoteClippingEnabled
        noteView.text = post.getNote(isNeedToClipNote)
        // Links in markdown notes need LinkMovementMethod to be clickable. Setting null otherwise
        // removes a method left over from a previous post on this reused view.
        noteView.movementMethod = if (post.isNoteContainsMarkdown) LinkMovementMethod.getInstance() else null
        viewShow(noteView)
        if (isNeedToClipNote) {
            viewShow(noteExpanderView)
        } else {
            viewGone(noteExpanderView)
        }
    }

    /**
     * Replaces the clipped text with the full note and hides the expander. It runs both when the
     * expander is tapped and on a single tap anywhere while the expander is visible.
     */
    fun expandClippedNote() {
        noteView.text = post.getNote(false)
        viewGone(noteExpanderView)
    }

    /**
     * Applies the note size from FeedUtil, in sp, to both the note and its expander, so they stay
     * the same size when the setting changes.
     */
    override fun updateNoteTextSize() {
        val size = FeedUtil.noteSize
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        noteExpanderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * Hides every bottom panel control, including the spacer. It is used when the post asks for no
     * bottom panel.
     */
    private fun hideBottomPanel() {
        viewGone(
            emotionView,
            secondEmotionView,
            thirdEmotionView,
            fakeLikesCountView,
            likesCountView,
            shareView,
            addToBookmarksView,
            commentsCountView,
            commentsView,
            hotDiscussionView,
            bottomPanelSpace
        )
    }

    /**
     * With animate set, each emoji fades from full to half opacity over 80 ms and becomes GONE
     * when its fade ends. Without it, all of them become GONE at once.
     */
    private fun hideEmotions(animate: Boolean) {
        if (animate) {
            for (emoji in emojis) {
                val anim: Animation = AlphaAnimation(1f, 0.5f)
                anim.setDuration(80)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        emoji.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                emoji.startAnimation(anim)
            }
        } else {
            for (emoji in emojis) {
                emoji.visibility = View.GONE
            }
        }
    }

    /**
     * Switches the divider between its state background and its plain background.
     */
    fun setDividerBackground(isStateBackground: Boolean) {
        val drawable = if (isStateBackground) R.drawable.feed_divider_state else R.drawable.feed_divider
        dividerView.setBackgroundResource(drawable)
    }

    /**
     * Sets the start margins of the second and third emotion icons. The LOVE icon has its own
     * shape, so the gaps change with it. Not liked: 23dp when the top type is LOVE, otherwise
     * 22dp. Liked: 25dp when both the chosen type and the top type are LOVE, otherwise 24dp. The
     * third icon gets 21dp when either of the two top types is LOVE, otherwise 20dp. topLikes[0]
     * is read without a check, so topLikes must be non-empty.
     */
    private fun changeLikesMargin(animate: Boolean) {
        val constraintSet = ConstraintSet()
        val isNeedToShowThirdEmotion = isNeedToShowThirdEmotion()
        // Cloning first keeps every other constraint of the layout; applyTo then writes back only
        // these margin changes.
        constraintSet.clone(constraintLayout)
        if (post.liked) {
            if (LOVE == post.likedType) {
                if (LOVE == post.topLikes[0].type) {
                    constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(25))
                } else constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(24))
            } else if (LOVE == post.topLikes[0].type) {
                constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(24))
            } else constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(24))
        } else {
            if (LOVE == post.topLikes[0].type) {
                constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(23))
            } else constraintSet.setMargin(R.id.second_emotion, ConstraintSet.START, MainUtil.dp(22))
        }
        if (isNeedToShowThirdEmotion) {
            if (LOVE == post.topLikes[1].type || LOVE == post.topLikes[0].type) {
                constraintSet.setMargin(R.id.third_emotion, ConstraintSet.START, MainUtil.dp(21))
            } else constraintSet.setMargin(R.id.third_emotion, ConstraintSet.START, MainUtil.dp(20))
        }
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * changeVisibilityOnly=true only shows or hides views; hideOverlayingViews uses it to restore
     * the panel. false also rebinds images, backgrounds, colours, the count text and the margins.
     * The count is anchored to the last visible icon. For example, with topLikes=[joke(5), wow(0)]
     * and 5 likes, the second icon shows joke, the third is hidden, and the count starts after
     * second_emotion.
     */
    private fun bindLikes(changeVisibilityOnly: Boolean, animateEmotionsAlpha: Boolean) {
        if (!post.hideLikeButton) {
            viewShow(emotionView, secondEmotionView, likesCountView)
            // The extra icons need at least two entries in topLikes and a positive likes count;
            // otherwise only the main icon and the count remain.
            if (post.topLikes != null && post.topLikes.size > 1 && post.likesCount > 0) {
                if (!changeVisibilityOnly) {
                    // The drawable is mutated so that the alpha changes in changeEmotionsAlpha
                    // affect only this view and not other users of the same drawable.
                    secondEmotionView.setImageDrawable(getMutableEmotionDrawable(post.topLikes[0].type, null))
                }
                if (isNeedToShowThirdEmotion()) {
                    if (!changeVisibilityOnly) {
                        // The icon in the second place gets the LOVE background when its type is
                        // LOVE and a circle background otherwise.
                        if (LOVE == post.topLikes[0].type) {
                            secondEmotionView.setBackgroundResource(R.drawable.love_bg)
                        } else {
                            secondEmotionView.setBackgroundResource(R.drawable.circle_bg)
                        }
                        thirdEmotionView.setImageDrawable(getMutableEmotionDrawable(post.topLikes[1].type, null))
                        // The count view is moved to follow the third icon. The layout params
                        // object is changed in place.
                        val layoutParams: ViewGroup.LayoutParams = likesCountView.layoutParams
                        (layoutParams as ConstraintLayout.LayoutParams).startToEnd = R.id.third_emotion
                    }
                    viewShow(thirdEmotionView)
                } else {
                    if (!changeVisibilityOnly) {
                        val layoutParams: ViewGroup.LayoutParams = likesCountView.layoutParams
                        (layoutParams as ConstraintLayout.LayoutParams).startToEnd = R.id.second_emotion
                        // Removes a background that a previous bind may have set while the third
                        // icon was shown.
                        secondEmotionView.background = null
                    }
                    viewGone(thirdEmotionView)
                }
            } else {
                // With no top emotions to show, the count follows the main icon directly. This
                // runs in both modes.
                val layoutParams = likesCountView.layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).startToEnd = R.id.emotion
                viewGone(secondEmotionView, thirdEmotionView)
            }
            if (!changeVisibilityOnly) {
                // Liked: the framed icon of the chosen type, dimmed extra icons and the accent
                // colour for the count. Not liked: the neutral icon, extra icons at full opacity
                // and the muted colour.
                if (post.liked) {
                    emotionView.setImageResource(getEmotionResourceId(post.likedType, EMOTION_STATE_WITH_FRAME))
                    changeEmotionsAlpha(false, animateEmotionsAlpha)
                    likesCountView.setTextColor(getColor(R.color.colorAccent))
                } else {
                    emotionView.setImageResource(getEmotionResourceId(EMOTION, null))
                    changeEmotionsAlpha(true, animateEmotionsAlpha)
                    likesCountView.setTextColor(getColor(R.color.secret_tint))
                }
                likesCountView.text = post.likesCount.toString()
                // Margins are recomputed after every full bind, because the liked state and the
                // types may have changed.
                changeLikesMargin(animateEmotionsAlpha)
            }
        } else {
            viewGone(emotionView, secondEmotionView, thirdEmotionView, likesCountView, fakeLikesCountView)
        }
    }

    /**
     * The third icon shows only when there is a second top entry with a positive count, for
     * example [like(3), sad(1)] but not [like(3), sad(0)].
     */
    private fun isNeedToShowThirdEmotion(): Boolean {
        return post.topLikes.size > 1 && post.topLikes[1].count > 0
    }

    /**
     * Ads show no time. Subclasses may override this to show something else in the same view.
     */
    open fun setTime() {
        if (!post.isInternalAd) {
            createdTimeView.text = post.getUpdatedTime()
            viewShow(createdTimeView)
        } else {
            viewGone(createdTimeView)
        }
    }

    /**
     * Any pending Picasso load for this reused ImageView is cancelled first, so an image requested
     * for an earlier post cannot land on this one. The post supplies a placeholder bitmap that is
     * shown until the image loads.
     */
    private fun showImage() {
        viewShow(photoView)
        Picasso.get().cancelRequest(photoView)
        Picasso.get().load(post.imageUri)
            .placeholder(BitmapDrawable(resources, post.getImagePlaceholder(context)))
            .into(photoView)
    }

    /**
     * Handles a confirmed single tap, in order of priority. An open emotion row is closed, a
     * clipped note is expanded, in search or bookmarks an action sheet opens, and otherwise the
     * comments open if they are enabled and the note has no markdown. It always returns true, so
     * the tap is consumed even when nothing is opened.
     */
    private fun onPostClick(): Boolean {
        if (likesPanelOpen) {
            hideOverlayingViews()
            return true
        }
        if (noteExpanderView.visibility == View.VISIBLE) {
            expandClippedNote()
            return true
        }
        // Only a FeedFragment has a type; any other host gives null and falls through to opening
        // the comments.
        val fragmentType = if (fragment is FeedFragment) fragment.type else null
        if (fragmentType == FragmentType.SEARCH || fragmentType == FragmentType.BOOKMARKED_POSTS) {
            showPostActionsBottomSheet()
        } else if (post.enableComments && !post.isNoteContainsMarkdown) {
            Log.i(TAG, "comment id: $commentId")
            BribeRiaApp.sendEvent("post", "comment")
            fragment.navigateTo(
                R.id.action_main_to_post_comments,
                PostCommentsFragment.getBundle(post.id, commentId, rootCommentId, true)
            )
            interactionListener?.onInteractionOccurred()
        }
        // Reached after any of the last three branches, so those taps also close the emotion rows
        // here and in nearby rows.
        hideOverlayingViews()
        return true
    }

    /**
     * Does nothing when the fragment has no fragment manager. The sheet always offers "open in
     * feed" and adds "open comments" only when comments are enabled and the button is not hidden.
     * The callback ids are these string resource ids.
     */
    private fun showPostActionsBottomSheet() {
        val fm = this.fragment.fragmentManager
        if (fm != null) {
            val items = if (post.enableComments && !post.hideCommentButton) {
                arrayListOf(SheetItem(R.string.open_in_feed), SheetItem(R.string.open_comments))
            } else {
                arrayListOf(SheetItem(R.string.open_in_feed))
            }
            val bottomSheetList = BottomSheetList.create(items) { _, id ->
                when (id) {
                    R.string.open_comments -> {
                        Log.i(TAG, "comment id: $commentId")
                        BribeRiaApp.sendEvent("post", "comment")
                        fragment.navigateTo(
                            R.id.action_main_to_post_comments,
                            PostCommentsFragment.getBundle(post.id, commentId, rootCommentId, true)
                        )
                    }
                    R.string.open_in_feed -> {
                        // Opens the feed screen for this single post and shows its toolbar.
                        val direction = MainFragmentDirections
                            .actionMainToFeed(post.id)
                            .setShowToolbar(true)
                        fragment.navigateTo(direction)
                    }
                }
            }
            bottomSheetList.show(fm, BottomSheetList::class.java.name)
        }
    }

    /**
     * The items depend on the post: an ad offers only the explanation entry, the user's own
     * published posts in a feed offer only copy, and all other posts offer copy and complain. The
     * callback does nothing if the fragment has lost its activity. The emotion rows are closed
     * whether or not the sheet was shown.
     */
    protected open fun showMoreBottomSheet() {
        val fm = fragment.fragmentManager
        if (fm != null) {
            val items = when {
                post.isInternalAd -> {
                    arrayListOf(SheetItem(R.drawable.why_ads, R.string.why_see_this))
                }
                isFeedFragment && feedFragment!!.type === FragmentType.MY_PUBLISHED_SECRETS -> {
                    arrayListOf(SheetItem(R.drawable.copy, R.string.copy))
                }
                else -> {
                    arrayListOf(
                        SheetItem(R.drawable.copy, R.string.copy),
                        SheetItem(R.drawable.report, R.string.complain),
                    )
                }
            }
            BottomSheetList.create(items) { _, id ->
                val activity = fragment.activity
                if (activity != null) {
                    when (id) {
                        R.string.complain -> {
                            // Complain only sends an analytics event and shows a snackbar; no
                            // request is made here.
                            BribeRiaApp.sendEvent("post", "complain")
                            fragment.showSnackbar(R.string.vote_was_counted)
                        }
                        R.string.copy -> {
                            // The clipboard text is the share_secret template filled with the post
                            // id and note, the same text that sharing uses.
                            val clipData = ClipData.newPlainText(null, fragment.getString(R.string.share_secret, post.id, post.note))
                            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboardManager.setPrimaryClip(clipData)
                            fragment.showSnackbar(R.string.secret_has_been_copied)
                        }
                        R.string.to_edit -> {
                            val postText = post.note
                            fragment.navigateTo(R.id.action_main_to_edit, EditFragment.getSecretBundle(postText, post.id))
                        }
                        R.string.why_see_this -> {
                            fragment.navigateTo(R.id.action_main_to_faq, FAQFragment.getVIPBundle(itemView.context))
                        }
                    }
                }
            }.show(fm, BottomSheetList::class.java.name)
        }
        hideOverlayingViews()
    }

    /**
     * Sends an ACTION_SEND chooser. An image post shares the bitmap shown in photoView as a stream
     * and adds either the formatted note or a fixed caption. A text post shares only the formatted
     * note. If there is neither an image nor note text, a bare ACTION_SEND intent is started. When
     * no app can handle it, a snackbar is shown instead.
     */
    private fun shareSecret() {
        try {
            BribeRiaApp.sendEvent("post", "sendto", "unknown")
            val sharingIntent = Intent(Intent.ACTION_SEND)
            if (post.isContainsImage) {
                sharingIntent.type = "image/*"
                sharingIntent.putExtra(Intent.EXTRA_STREAM, MainUtil.getLocalBitmapUri(photoView))
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    if (noteView.text.isNotEmpty()) resources.getString(R.string.share_secret, post.id, post.note) else "Подслушано | Секрет #${post.id}\nhttp://app.example"
                )
            } else if (noteView.text.isNotEmpty()) {
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_secret, post.id, post.note))
            }
            fragment.startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.send_with)))
        } catch (e: ActivityNotFoundException) {
            fragment.showSnackbar(R.string.do_not_have_app_to_share)
        }
    }

    /**
     * Guests are sent to authorization. Otherwise the bookmark state is toggled at once in the
     * model and the icon, then confirmed with an API call. On failure the previous state and icon
     * come back and an error toast is shown. Night mode tints the icon; day mode clears the
     * filter.
     */
    private fun addToBookmarks() {
        if (!BribeRiaApp.app().isAuthorized) {
            fragment.navigateTo(R.id.action_main_to_auth)
            return
        }
        if (!post.bookmarked) {
            post.bookmarked = true
            addToBookmarksView.setImageResource(R.drawable.bookmark_active)
            if (BribeRiaApp.app().isNightModeActivated) {
                addToBookmarksView.setColorFilter(getColor(R.color.colorAccent))
            } else {
                addToBookmarksView.clearColorFilter()
            }
            BribeRiaApp.getApi().addPostToBookmarks(post.id)
                .enqueue(object : ApiCallback<SinglePostModel>() {
                    override fun onResponse(result: SinglePostModel) {
                        Log.i(TAG, "Post ${result.post.id} has been bookmarked")
                        post.bookmarked = true
                        BribeRiaApp.sendEvent("post", "bookmarked", Integer.toString(result.post.id))
                        // The confirmation snackbar appears only while the stored counter is below
                        // 5, and each success adds one. For example, a count of 4 shows it and
                        // saves 5, and after that it is never shown again.
                        val count =  PrefsManager.getInt("bookmarked_posts_count")
                        if (count < 5) {
                            val message = context.getString(R.string.added_to_bookmarks, context.getString(R.string.secret))
                            fragment.showSnackbar(message, true)
                            PrefsManager.save("bookmarked_posts_count", count + 1)
                        }
                        // Removes the cached bookmarks list, so the next time it is loaded it
                        // includes this post.
                        BribeRiaApp.removeFromCache("https://api.example/api/v3.3/bookmarks/posts")
                    }

                    override fun onError(error: ApiError.Error) {
                        Log.e(TAG, "Can't add post to bookmarks. Reason: " + error.message)
                        post.bookmarked = false
                        addToBookmarksView.setImageResource(R.drawable.bookmark)
                        if (BribeRiaApp.app().isNightModeActivated) {
                            addToBookmarksView.setColorFilter(getColor(R.color.tint))
                        } else {
                            addToBookmarksView.clearColorFilter()
                        }
                        error.showErrorToast(context)
                    }
                })
        } else {
            // Removing a bookmark follows the same pattern: update the icon and model first, then
            // restore them in onError.
            addToBookmarksView.setImageResource(R.drawable.bookmark)
            if (BribeRiaApp.app().isNightModeActivated) {
                addToBookmarksView.setColorFilter(getColor(R.color.tint))
            } else {
                addToBookmarksView.clearColorFilter()
            }
            post.bookmarked = false
            BribeRiaApp.getApi().removePostFromBookmarks(post.id)
                .enqueue(object : ApiCallback<Void?>() {
                    override fun onResponse() {
                        Log.i(TAG, "Post ${post.id} has been removed from bookmarks")
                        post.bookmarked = false
                        // The cached list is dropped here too, so the removed post disappears from
                        // it.
                        BribeRiaApp.removeFromCache("https://api.example/api/v3.3/bookmarks/posts")
                    }

                    override fun onError(error: ApiError.Error) {
                        Log.e(TAG, "Can't remove post from bookmarks. Reason: " + error.message)
                        post.bookmarked = true
                        addToBookmarksView.setImageResource(R.drawable.bookmark_active)
                        if (BribeRiaApp.app().isNightModeActivated) {
                            addToBookmarksView.setColorFilter(getColor(R.color.colorAccent))
                        } else {
                            addToBookmarksView.clearColorFilter()
                        }
                        error.showErrorToast(context)
                    }
                })
        }
    }

    /**
     * Hidden comment button: all three comment views are gone. Comments disabled: the closed icon
     * is shown without a count. Comments enabled: the count is shown in the accent colour if the
     * user commented, and the hot marker is shown if the post has one. changeVisibilityOnly skips
     * the icon, colour and text updates.
     */
    fun bindComments(changeVisibilityOnly: Boolean) {
        if (!post.hideCommentButton) {
            if (!post.enableComments) {
                if (!changeVisibilityOnly) {
                    commentsView.clearColorFilter()
                    commentsView.setImageResource(R.drawable.comments_closed)
                }
                viewGone(commentsCountView, hotDiscussionView)
            } else {
                if (!changeVisibilityOnly) {
                    commentsCountView.text = post.commentsCount.toString()
                    commentsView.setImageResource(R.drawable.comments)
                    if (post.commented) {
                        commentsCountView.setTextColor(getColor(R.color.colorAccent))
                        commentsView.setColorFilter(getColor(R.color.colorAccent))
                    } else {
                        commentsCountView.setTextColor(getColor(R.color.secret_tint))
                        if (BribeRiaApp.app().isNightModeActivated) {
                            commentsView.setColorFilter(getColor(R.color.tint))
                        } else {
                            commentsView.clearColorFilter()
                        }
                    }
                }
                viewShow(commentsCountView)
                hotDiscussionView.visibility = if (post.hotDiscussion) View.VISIBLE else View.GONE
            }
            viewShow(commentsView)
        } else {
            viewGone(commentsCountView, commentsView, hotDiscussionView)
        }
    }

    /**
     * Closes the emotion rows without animation before leaving. With comments disabled, it shows a
     * dialog with a single dismiss button instead of navigating.
     */
    private fun openComments() {
        hideOverlayingViews(false, true, true)
        if (post.enableComments) {
            Log.i(TAG, "comment id: $commentId")
            BribeRiaApp.sendEvent("post", "comment")
            fragment.navigateTo(
                R.id.action_main_to_post_comments,
                PostCommentsFragment.getBundle(post.id, commentId, rootCommentId, true)
            )
        } else {
            AlertDialog.Builder(context, R.style.AppAlertDialog)
                .setMessage(R.string.disabled_comments)
                .setPositiveButton(R.string.good, null)
                .setCancelable(true)
                .show()
        }
    }

    /**
     * Expands the emotion row. It first closes the rows in nearby posts without animation and then
     * hides the regular controls so the emojis have room. The emojis animate in with 40 ms between
     * each one, so the eighth starts at 280 ms.
     */
    private fun showLikeTypeChanging() {
        hideOverlayingViews(false, false, true)
        likesPanelOpen = true
        viewGone(
            emotionView,
            secondEmotionView,
            thirdEmotionView,
            likesCountView,
            fakeLikesCountView,
            shareView,
            addToBookmarksView
        )
        for ((idx, emoji) in emojis.withIndex()) {
            viewShow(emoji)
            val animation = AnimationUtils.loadAnimation(context, R.anim.show_emoji)
            animation.startOffset = idx * 40L
            emoji.startAnimation(animation)
        }
        Log.d(TAG, "Last emotion right edge position: $lastEmotionRightEdgePosition")
        // Left edge of the comments counter in screen pixels, plus 16dp of margin.
        val commentsCounterLeftEdgePosition = Rect().run {
            commentsCountView.getGlobalVisibleRect(this)
            left + MainUtil.dp(16)
        }
        Log.d(TAG, "Comments count left edge position: $commentsCounterLeftEdgePosition")
        // For example, an emoji row ending at 632px and a counter at 600px give 616 < 632, so the
        // comments views are hidden while the row is open.
        if (lastEmotionRightEdgePosition > commentsCounterLeftEdgePosition) {
            Log.d(TAG, "Emotions overlap comments counter and button. Need to hide comments views")
            viewGone(commentsCountView, commentsView, hotDiscussionView)
        } else {
            viewShow(commentsCountView, commentsView)
            if (post.hotDiscussion) viewShow(hotDiscussionView)
        }
    }

    /**
     * Closes this row's emotion row and restores the normal controls. isNeedToChangeState chooses
     * the emotion animation that is played; animate also controls the emoji fade;
     * isNeedToCloseOtherLikePanels also closes the rows in nearby posts. Each nested call passes
     * false for that flag, so it cannot start another pass.
     */
    protected fun hideOverlayingViews(
        isNeedToChangeState: Boolean = false,
        animate: Boolean = true,
        isNeedToCloseOtherLikePanels: Boolean = true) {

        if (isNeedToCloseOtherLikePanels && isFeedFragment) {
            val task = feedFragment!!.adapter.openedLikePanelsCloserTask
            // The message code is queued at the start of a pass and removed at its end, so while a
            // pass runs, hasMessages reports it as in progress.
            if (!task.hasMessages(openedLikePanelsCloserTask)) {
                // Close the like panels of the neighbouring posts, marking the pass as running meanwhile
                task.post {
                    task.sendEmptyMessage(openedLikePanelsCloserTask)
                    val rv = feedFragment!!.recycler
                    // Chooses which positions to scan. Position 1 gives 0..2, position 3 gives
                    // 1..5, position 10 gives 8..12. Positions not laid out return no view and are
                    // skipped, and this holder's own position is skipped too.
                    val firstItemPosition = if (adapterPosition <= 2) 0 else adapterPosition

                    val realFirstItemPosition = if (firstItemPosition <= 2) 0 else firstItemPosition - 2

                    for (idx in realFirstItemPosition..(firstItemPosition + 2)) {
                        val lm = rv.layoutManager
                        if (lm != null) {
                            val view = lm.findViewByPosition(idx)
                            if (view != null) {
                                val viewHolder = rv.getChildViewHolder(view) as BaseViewHolder
                                if (viewHolder is PostViewHolder && idx != adapterPosition) {
                                    viewHolder.hideOverlayingViews(
                                        isNeedToChangeState,
                                        animate,
                                        false
                                    )
                                }
                            }
                        }
                    }
                    task.removeMessages(openedLikePanelsCloserTask)
                }
            }
        }

        // The emojis are faded only if the row was open. The controls are then shown again as the
        // post flags allow, because showLikeTypeChanging hid them.
        if (likesPanelOpen) hideEmotions(animate)
        if (!post.hideLikeButton) {
            bindLikes(changeVisibilityOnly = true, animateEmotionsAlpha = false)
        }
        if (!post.hideShareButton) viewShow(shareView)
        if (!post.hideBookmarksButton) viewShow(addToBookmarksView)

        bindComments(changeVisibilityOnly = true)
        likesPanelOpen = false
        // Also cuts short a double-tap overlay that is still visible.
        doubletapLikeView.visibility = View.GONE
        // Plays the "like decrease" animation when the state changed, and a rotation otherwise.
        if (animate) {
            emotionView.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    if (isNeedToChangeState) R.anim.anim_like_like_decrease else R.anim.emoji_rotate
                )
            )
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The tag set in init holds the emotion type string. Choosing like or love closes the
            // row with the state-change animation.
            R.id.like,
            R.id.joke,
            R.id.wow,
            R.id.facepalm,
            R.id.sad,
            R.id.angry,
            R.id.ugh,
            R.id.love -> {
                interactionListener?.onInteractionOccurred()
                like(view.tag.toString(), false)
                hideOverlayingViews(view.id == R.id.like || view.id == R.id.love)
            }
            R.id.more -> showMoreBottomSheet()
            // Any of the three summary icons opens the emotion row, or cancels the like when the
            // post is already liked.
            R.id.emotion, R.id.second_emotion, R.id.third_emotion -> expandEmotions()
            R.id.add_to_bookmarks -> {
                interactionListener?.onInteractionOccurred()
                addToBookmarks()
            }
            R.id.share -> {
                interactionListener?.onInteractionOccurred()
                shareSecret()
            }
            R.id.comments, R.id.comments_count, R.id.hot_discussion -> {
                interactionListener?.onInteractionOccurred()
                openComments()
            }
            R.id.category -> {
                interactionListener?.onInteractionOccurred()
                goToCategory()
            }
            R.id.note_expander -> expandClippedNote()
            R.id.likes_count -> goToLikes()
        }
    }

    /**
     * Guests go to authorization. A liked post loses its like when the icon is tapped; otherwise
     * the emotion row opens, so it only opens on posts that are not liked.
     */
    private fun expandEmotions() {
        if (!BribeRiaApp.app().isAuthorized) {
            fragment.navigateTo(
                MainNavGraphDirections.actionMainToAuth()
                    .setIsOpenedFromBottomMenu(false)
                    .setIsOpenedFromStart(false)
            )
        } else if (post.liked) {
            like(null, false)
        } else {
            showLikeTypeChanging()
        }
    }

    /**
     * Guests are sent to authorization instead of the emotions list.
     */
    private fun goToLikes() {
        interactionListener?.onInteractionOccurred()
        if (BribeRiaApp.app().isAuthorized) {
            fragment.navigateTo(R.id.action_main_to_post_emotions, EmotionsFragment.getBundle(post.id))
        } else {
            fragment.navigateTo(R.id.action_main_to_auth)
        }
    }

    /**
     * Uses the bottom menu controller and acts only for a positive categoryId. It does nothing
     * while that controller is already showing the category screen. Every call on the controller
     * is null-safe, so a missing controller makes the method do nothing.
     */
    private fun goToCategory() {
        val bottomNavController = fragment.findBottomMenuNavController()
        if (post.categoryId > 0) {
            val isCurrentFragment = bottomNavController?.currentDestination?.id == R.id.category
            if (!isCurrentFragment) {
                var destination = bottomNavController?.graph?.findNode(R.id.category)
                // The bottom menu graph may lack the category screen, so it is added on demand
                if (destination == null) {
                    hideOverlayingViews(false, false, true)
                    // Builds a fragment destination for CategoryFragment and adds it to the graph,
                    // so the navigate call below can resolve R.id.category.
                    destination = bottomNavController?.navigatorProvider?.getNavigator(FragmentNavigator::class.java)
                        ?.let { FragmentNavigatorDestinationBuilder(it, R.id.category, CategoryFragment::class).build() }
                    if (destination != null) bottomNavController?.graph?.addDestination(destination)
                }
                bottomNavController?.navigate(
                    R.id.category,
                    CategoryFragment.getBundle(post.categoryId, post.categoryName))
                // Emotion rows are closed again after navigating, so no open row remains when the
                // user comes back.
                hideOverlayingViews(false, false, true)
            }
        }
    }

    /**
     * Without animation it sets imageAlpha to 255 or 128 on the views at once. With animation it
     * animates the drawable's alpha property between 128 and 255 over 200 ms, accelerating when it
     * brightens and decelerating when it dims. The third icon changes only when it is shown.
     */
    private fun changeEmotionsAlpha(isFullOpacity: Boolean, animate: Boolean) {
        val isNeedToShowThirdEmotion = isNeedToShowThirdEmotion()
        if (!animate) {
            if (isFullOpacity) {
                secondEmotionView.imageAlpha = 255
                if (isNeedToShowThirdEmotion) {
                    thirdEmotionView.imageAlpha = 255
                }
            } else {
                secondEmotionView.imageAlpha = 128
                if (isNeedToShowThirdEmotion) {
                    thirdEmotionView.imageAlpha = 128
                }
            }
            return
        }
        if (isFullOpacity) {
            val oa = ObjectAnimator.ofPropertyValuesHolder(
                secondEmotionView.drawable,
                PropertyValuesHolder.ofInt("alpha", 128, 255)
            )
            oa.interpolator = AccelerateInterpolator()
            oa.duration = 200
            oa.start()
            if (isNeedToShowThirdEmotion) {
                val oa2 = ObjectAnimator.ofPropertyValuesHolder(
                    thirdEmotionView.drawable,
                    PropertyValuesHolder.ofInt("alpha", 128, 255)
                )
                oa2.interpolator = AccelerateInterpolator()
                oa2.duration = 200
                oa2.start()
            }
        } else {
            val oa: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                secondEmotionView.drawable,
                PropertyValuesHolder.ofInt("alpha", 255, 128)
            )
            oa.interpolator = DecelerateInterpolator()
            oa.duration = 200
            oa.start()
            if (isNeedToShowThirdEmotion) {
                val oa2 = ObjectAnimator.ofPropertyValuesHolder(
                    thirdEmotionView.drawable,
                    PropertyValuesHolder.ofInt("alpha", 255, 128)
                )
                oa2.interpolator = DecelerateInterpolator()
                oa2.duration = 200
                oa2.start()
            }
        }
    }

    /**
     * A null likeType cancels the current vote. The model and counters change before the request,
     * and the callback is stored in postVoteTask before it is queued. While a request is running,
     * later calls return before changing anything. On error the task is cleared and a toast shown;
     * the model keeps its new state.
     */
    private fun like(likeType: String?, isDoubleTap: Boolean) {
        // The double-tap visuals run before the auth and running-vote checks. The fake counter
        // shows likesCount+1 when the post is not yet liked, for example 9 becomes "10". The real
        // counter is muted until the fake counter's animation ends.
        if (isDoubleTap) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_doublelike_pulse)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // empty
                }

                override fun onAnimationEnd(animation: Animation) {
                    viewGone(doubletapLikeView)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // empty
                }
            })
            val likeCountDoubleTapAnimation = AnimationUtils.loadAnimation(context, R.anim.fake_likes_count_doubletap)
            likeCountDoubleTapAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // empty
                }

                override fun onAnimationEnd(animation: Animation) {
                    likesCountView.setTextColor(
                        getColor(R.color.colorAccent))
                    viewGone(fakeLikesCountView)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // empty
                }
            })
            fakeLikesCountView.text = (if (post.liked) post.likesCount else post.likesCount + 1).toString()
            likesCountView.setTextColor(getColor(R.color.secret_tint))
            doubletapLikeView.invalidate()
            viewShow(
                fakeLikesCountView,
                doubletapLikeView
            )
            doubletapLikeView.startAnimation(animation)
            emotionView.startAnimation(
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.anim_doubletap_small
                )
            )
            fakeLikesCountView.startAnimation(likeCountDoubleTapAnimation)
            // When the post is already liked with LIKE, only the animation plays and no request is
            // sent.
            if (post.liked && LIKE == post.likedType) {
                Log.e(TAG, "Do not need to like post. Reason: it's already liked")
                return
            } else {
                emotionView.setImageResource(getEmotionResourceId(
                    LIKE,
                    EMOTION_STATE_WITH_FRAME
                ))
            }
        }
        // A guest is sent to authorization, and nothing in the model changes.
        if (!BribeRiaApp.app().isAuthorized) {
            fragment.navigateTo(MainNavGraphDirections.actionMainToAuth().setIsOpenedFromBottomMenu(false).setIsOpenedFromStart(false))
            return
        }
        if (postVoteTask != null) {
            Log.e(TAG, "Can't like/cancel like on Post. Reason there are active post vote task")
            return
        }
        // The chosen type is always stored. Only a post that was not liked gets its count raised
        // and a full animated rebind; if it was already liked, only likedType changes and the
        // counter stays the same.
        if (likeType != null) {
            post.likedType = likeType
            if (!post.liked) {
                post.likesCount++
                likesCountView.text = post.likesCount.toString()
                fakeLikesCountView.text = likesCountView.text
                post.liked = true
                bindLikes(false, true)
            }
        } else {
            // Cancelling: the fake counter keeps the old count and the real counter gets the new
            // one, for example 10 becomes "10" over "9". When the current icon's hide animation
            // ends, the neutral icon and the fake counter animate out and the panel rebinds.
            post.liked = false
            post.likedType = null
            fakeLikesCountView.text = post.likesCount.toString()
            post.likesCount--
            likesCountView.text = post.likesCount.toString()
            val animation = AnimationUtils.loadAnimation(context, R.anim.hide_current_emoji)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // empty
                }

                override fun onAnimationEnd(animation: Animation) {
                    viewShow(fakeLikesCountView)
                    val emojiAnimation =
                        AnimationUtils.loadAnimation(context, R.anim.show_default_emotion)
                    val likeCountAnimation =
                        AnimationUtils.loadAnimation(context, R.anim.fake_likes_count_cancel)
                    likeCountAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            // empty
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            viewGone(fakeLikesCountView)
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                            // empty
                        }
                    })
                    fakeLikesCountView.startAnimation(likeCountAnimation)
                    emotionView.startAnimation(emojiAnimation)
                    bindLikes(false, true)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // empty
                }
            })
            emotionView.startAnimation(animation)
        }
        // Analytics: a tap sends the chosen type, a double tap sends its own event, and a cancel
        // sends none.
        if (!isDoubleTap && likeType != null) {
            BribeRiaApp.sendEvent("post", "like", likeType)
        } else if (isDoubleTap) {
            BribeRiaApp.sendEvent("post", "like_double")
        }
        postVoteTask = object : ApiCallback<SinglePostModel>() {
            override fun onResponse(result: SinglePostModel) {
                Log.d(TAG, "Post id: ${result.post.id} has been voted. Like type: $likeType")
                // The like type is also reported through sendFBEvent after the server accepts the
                // vote; it is null for a cancel.
                val bundle = Bundle(1)
                bundle.putString("like", likeType)
                BribeRiaApp.sendFBEvent("post", bundle)
                postVoteTask = null
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't like/dislike post. Reason: " + error.message)
                postVoteTask = null
                error.showErrorToast(context)
            }
        }
        // A type means a vote request and null means a cancel request. Both use the same callback.
        val call: Call<SinglePostModel>
        if (likeType != null) {
            call = BribeRiaApp.getApi().votePost(post.id, likeType)
            call.enqueue(postVoteTask!!)
        } else {
            call = BribeRiaApp.getApi().cancelPostVote(post.id)
            call.enqueue(postVoteTask!!)
        }
    }

    /**
     * The drawable name is the emotion type plus an optional state suffix, for example "joke" or
     * "joke_with_frame". It is looked up by name and mutated, so alpha changes stay local to the
     * view.
     */
    private fun getMutableEmotionDrawable(emotionType: String, emotionState: String?): Drawable {
        val drawableName = StringBuilder(emotionType)
        emotionState?.let { drawableName.append(it) }
        return getDrawable(drawableName.toString()).mutate()
    }

    /**
     * Builds the same kind of name as getMutableEmotionDrawable but returns a resource id.
     * Subclasses can change the name before the lookup through processFixedState.
     */
    private fun getEmotionResourceId(emotionType: String, emotionState: String?): Int {
        val drawableName = StringBuilder(emotionType)
        emotionState?.let { drawableName.append(it) }
        processFixedState(drawableName)
        return getResourceIdByName(drawableName.toString())
    }

    /**
     * Hook that can rewrite the drawable name; by default the name is left as it is.
     */
    protected open fun processFixedState(sb: StringBuilder) = Unit

    /**
     * Cancels any view animation running on the photo, the like icons, the fake counter and the
     * eight emojis of this row.
     */
    fun clearAnimations() {
        photoView.animation?.cancel()
        doubletapLikeView.animation?.cancel()
        emotionView.animation?.cancel()
        secondEmotionView.animation?.cancel()
        thirdEmotionView.animation?.cancel()
        fakeLikesCountView.animation?.cancel()
        for (emoji in emojis) {
            emoji.animation?.cancel()
        }
    }
}
