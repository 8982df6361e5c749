/*
 * Renders a pinned feed post that the user can collapse into a single 48dp reveal bar and expand
 * again. The holder builds the bar and a pin icon in code and adds them to the parent's constraint
 * layout in place of the creation-time view. Fold state is kept in FeedUtil.foldedFixedPostsIds,
 * keyed by post id, so it outlives the holder. bind reads that state, and the sheet's fold action
 * writes it and animates the collapse. A tap on the bar removes the id and asks the adapter to
 * rebind the row, which then draws the full post.
 */
package ru.briberia.android.ui.feed.adapter.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.res.ResourcesCompat

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.feed.PostModel
import ru.briberia.android.ui.FragmentType
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.PostInteractionListener
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.ViewUtil

/**
 * Passes true to the parent constructor; what that flag controls is decided in PostViewHolder.
 */
class PinnedPostViewHolder(itemView: View, fragment: BaseFragment, listener: PostInteractionListener?) : PostViewHolder(itemView, fragment, true, listener) {

    companion object {
        /**
         * Suffix that processFixedState appends to the builder the base class passes in.
         */
        const val FIXED = "_fixed"
    }

    /**
     * Collapsed-state bar: full width, 48dp high and constrained to all four parent edges, so once
     * the other content is gone it alone sets the row height. Clicks go to this holder's onClick,
     * which recognises the bar by its id.
     */
    private val revealFixedPostView = FrameLayout(context).apply {
        id = R.id.reveal_fixed_post
        setOnClickListener(this@PinnedPostViewHolder)
        setBackgroundResource(R.color.colorStatesBg)

        layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MainUtil.dp(48)).apply {
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
        }

        // Centred label in the accent colour, with an arrow drawable on its end side.
        addView(TextView(context).apply {
            setText(R.string.reveal_fixed_post)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
            setTextColor(getColor(R.color.colorAccent))
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reveal_rotated_arrow_drawable, 0)

            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        })
    }

    /**
     * The constraints refer to the bar's id, so the bar must be in the same layout; init adds it
     * before this view.
     */
    private val pinView = ImageView(context).apply {
        id = R.id.pin
        setImageResource(R.drawable.pinned)

        // Centred vertically on the bar, with its end edge 14dp before the bar's start edge.
        layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            topToTop = R.id.reveal_fixed_post
            bottomToBottom = R.id.reveal_fixed_post
            endToStart = R.id.reveal_fixed_post
            marginEnd = MainUtil.dp(14)
        }
    }

    init {
        createdTimeView.visibility

        // The creation time is not shown for pinned posts, and setTime is overridden as empty to
        // match.
        constraintLayout.removeView(createdTimeView)
        constraintLayout.addView(revealFixedPostView)
        constraintLayout.addView(pinView)
        constraintLayout.setBackgroundColor(getColor(R.color.colorStatesBg))

        // Pinned posts use their own double-tap image, and the second emotion is tinted with the
        // same colour as the background.
        doubletapLikeView.setImageResource(R.drawable.doubletap_like_fixed)
        secondEmotionView.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorStatesBg)))
    }

    /**
     * Assigns post first, because isNeedToFoldFixedPost and foldFixedPost read post.id.
     */
    override fun bind(post: PostModel) {
        this.post = post

        // For a folded post, super.bind is skipped, so the row shows only the bar;
        // foldFixedPost(false) stores the id again and hides the content without animation.
        if (isNeedToFoldFixedPost()) {
            foldFixedPost(false)
        } else {
            super.bind(post)

            // Shows the header views and divider and hides the bar, so a recycled holder that last
            // showed a folded post comes back expanded.
            ViewUtil.viewShow(secretIdView, pinView, moreView, dividerView)
            ViewUtil.viewGone(revealFixedPostView)
        }
    }

    /**
     * Left empty because init removed createdTimeView from the layout.
     */
    override fun setTime() {}

    private fun isNeedToFoldFixedPost(): Boolean {
        // Folding happens only in the FEED fragment type, so elsewhere a pinned post is drawn in
        // full even if its id is stored. The !! throws when feedFragment is null.
        return feedFragment!!.type == FragmentType.FEED && FeedUtil.foldedFixedPostsIds.contains(post.id)
    }

    /**
     * animated is true when the sheet's fold action calls this, and false when bind does, since
     * the row must appear collapsed at once.
     */
    private fun foldFixedPost(animated: Boolean) {
        // The id is stored before any animation runs, so a later rebind folds the row even if the
        // animation is cancelled.
        FeedUtil.foldedFixedPostsIds.add(post.id)

        if (animated) {
            // Animates a fixed layout height from the current height to 48dp. For example, a 600px
            // row on a density-2 screen goes from 600 to 96px over 400ms, decelerating.
            val animator = ValueAnimator.ofInt(constraintLayout.height, MainUtil.dp(48))
            // On every frame, writes the value into layoutParams.height and requests layout so the
            // row is re-measured.
            animator.addUpdateListener { animation ->
                val layoutParams = constraintLayout.layoutParams
                layoutParams.height = animation.animatedValue as Int
                constraintLayout.requestLayout()
            }

            animator.interpolator = DecelerateInterpolator()
            animator.setDuration(400)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The bar appears at the start and fades in while the content views fade out
                    // over the same 400ms; all the fading views share one AlphaAnimation instance.
                    ViewUtil.viewShow(revealFixedPostView)

                    val alphaAnimation1 = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation1.setDuration(400)
                    revealFixedPostView.startAnimation(alphaAnimation1)

                    val alphaAnimation2 = AlphaAnimation(1.0f, 0.0f)
                    alphaAnimation2.setDuration(400)
                    secretIdView.startAnimation(alphaAnimation2)
                    pinView.startAnimation(alphaAnimation2)
                    moreView.startAnimation(alphaAnimation2)
                    noteView.startAnimation(alphaAnimation2)
                    noteExpanderView.startAnimation(alphaAnimation2)
                    photoView.startAnimation(alphaAnimation2)
                    categoryView.startAnimation(alphaAnimation2)
                    emotionView.startAnimation(alphaAnimation2)
                    secondEmotionView.startAnimation(alphaAnimation2)
                    thirdEmotionView.startAnimation(alphaAnimation2)
                    likesCountView.startAnimation(alphaAnimation2)
                    fakeLikesCountView.startAnimation(alphaAnimation2)
                    shareView.startAnimation(alphaAnimation2)
                    addToBookmarksView.startAnimation(alphaAnimation2)
                    commentsCountView.startAnimation(alphaAnimation2)
                    commentsView.startAnimation(alphaAnimation2)
                    hotDiscussionView.startAnimation(alphaAnimation2)
                    doubletapLikeView.startAnimation(alphaAnimation2)
                    dividerView.startAnimation(alphaAnimation2)
                }

                // Content is hidden only after the height reaches 48dp, and then the height goes
                // back to WRAP_CONTENT so the bar alone sets it.
                override fun onAnimationEnd(animation: Animator) {
                    foldPostContent()
                    constraintLayout.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    constraintLayout.requestLayout()
                }

                // Cancel restores WRAP_CONTENT but does not hide the content; the id stays stored,
                // so the next bind folds the row.
                override fun onAnimationCancel(animation: Animator) {
                    constraintLayout.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    constraintLayout.requestLayout()
                }
            })
            animator.start()
        } else {
            // No height change is needed here, because once the content is gone the row wraps to
            // the bar.
            ViewUtil.viewShow(revealFixedPostView)
            foldPostContent()
        }
    }

    override fun processFixedState(sb: StringBuilder) {
        sb.append(FIXED)
    }

    override fun showMoreBottomSheet() {
        val fragmentManager = fragment.fragmentManager
        fragmentManager?.let {
            // Branch order matters. An internal ad gets only the why-see-this item in any
            // fragment, and own published secrets get only copy. The main feed adds fold, which
            // matches the only fragment type where isNeedToFoldFixedPost folds.
            val list: ArrayList<BottomSheetList.SheetItem> = when {
                post.isInternalAd -> arrayListOf(
                    BottomSheetList.SheetItem(R.drawable.why_ads, R.string.why_see_this)
                )
                isFeedFragment && feedFragment!!.type == FragmentType.MY_PUBLISHED_SECRETS -> arrayListOf(
                    BottomSheetList.SheetItem(R.drawable.copy, R.string.copy)
                )
                isFeedFragment && feedFragment!!.type == FragmentType.FEED -> arrayListOf(
                    BottomSheetList.SheetItem(R.drawable.copy, R.string.copy),
                    BottomSheetList.SheetItem(R.drawable.report, R.string.complain),
                    BottomSheetList.SheetItem(R.drawable.fold, R.string.fold)
                )
                else -> arrayListOf(
                    BottomSheetList.SheetItem(R.drawable.copy, R.string.copy),
                    BottomSheetList.SheetItem(R.drawable.report, R.string.complain)
                )
            }

            // A choice is ignored if the fragment is no longer attached to an activity.
            BottomSheetList.create(list) { _, res ->
                fragment.activity?.let {
                    when (res) {
                        R.string.copy -> {
                            // The clipboard text is the share_secret string filled with the post
                            // id and note.
                            val clip =
                                ClipData.newPlainText(null, fragment.getString(R.string.share_secret, post.id, post.note))
                            (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
                            fragment.showSnackbar(R.string.secret_has_been_copied)
                        }
                        R.string.complain -> {
                            // A complaint only sends an analytics event and shows a confirmation.
                            BribeRiaApp.sendEvent("post", "complain")
                            fragment.showSnackbar(R.string.vote_was_counted)
                        }
                        R.string.fold -> foldFixedPost(true)
                        R.string.why_see_this -> fragment.navigateTo(R.id.action_main_to_faq, FAQFragment.getVIPBundle(itemView.context))
                    }
                }
            }.show(fragmentManager, BottomSheetList::class.java.name)
        }

        // Runs whether or not the sheet could be shown.
        hideOverlayingViews()
    }

    /**
     * Hides every content view, including bottomPanelSpace, which the fade animation does not
     * touch; the bar is left as it is.
     */
    private fun foldPostContent() {
        ViewUtil.viewGone(
            secretIdView, pinView, moreView,
            noteView, noteExpanderView, photoView, categoryView,
            emotionView, secondEmotionView, thirdEmotionView, likesCountView,
            fakeLikesCountView, bottomPanelSpace, shareView, addToBookmarksView,
            commentsCountView, commentsView, hotDiscussionView, doubletapLikeView,
            dividerView
        )
    }

    private fun revealFixedPost() {
        FeedUtil.foldedFixedPostsIds.remove(post.id)
        // Rebinding this row makes bind take the expanded path, since the id is no longer stored.
        feedFragment!!.adapter.notifyItemChanged(adapterPosition)
    }

    /**
     * Taps on the bar are handled here, and every other click goes to the base handler.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.reveal_fixed_post) {
            revealFixedPost()
        } else {
            super.onClick(v)
        }
    }
}
