/*
 * Binds one comment from a user's comment list into a row and handles taps on it. The constructor
 * hides the reply, rating, role and action widgets once and wires the click listeners. bind then
 * stores the comment and sets the name colour, avatar size, body text and footer each time the row
 * is reused. onClick reads the stored comment to open the owner's profile, explain the clock or
 * shield icon, or show a bottom sheet for opening the post or its comments and toggling the
 * bookmark, with navigation going through the owning fragment and bookmark changes going through
 * asynchronous API callbacks.
 */
package ru.briberia.android.ui.comments.usercomments

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.extensions.LayoutContainer

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.models.comments.Comment
import ru.briberia.android.models.comments.CommentContainer
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.showUserIsBannedDialog

/**
 * Holds the hosting fragment so row actions can navigate, show snackbars and reach its parent
 * fragment manager for the bottom sheet.
 */
class UserCommentsViewHolder(
    override val containerView: View,
    private val fragment: BaseFragment
) : BaseViewHolder(containerView), LayoutContainer, View.OnClickListener {

    /**
     * Set only by bind, and onClick reads it, so a click before the first bind would throw because
     * the property is not yet initialized.
     */
    private lateinit var comment: Comment

    /**
     * Runs once per inflated row, so only settings that are the same for every comment belong
     * here; bind resets the per-comment state on every reuse.
     */
    init {
        // hide components
        ViewUtil.viewGone(
            containerView.findViewById<ImageButton>(R.id.more),
            containerView.findViewById<RatingBar>(R.id.user_rating),
            containerView.findViewById<TextView>(R.id.role),
            containerView.findViewById<TextView>(R.id.replies_counter),
            containerView.findViewById<View>(R.id.replies_expander),
            containerView.findViewById<CircleImageView>(R.id.reply_indicator),
            containerView.findViewById<LinearLayout>(R.id.actions_container)
        )

        // The text view takes no clicks, focus or long clicks itself, while the movement method
        // handles the spans that bind puts into its text.
        containerView.findViewById<TextView>(R.id.text).run {
            movementMethod = Text.ClickableMovementMethod.getInstance()
            isFocusable = false
            isClickable = false
            isLongClickable = false
            setTextSize(FeedUtil.noteSize)
        }
        containerView.findViewById<View>(R.id.divider).run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = MainUtil.dp(6)
        }

        // The clock or shield icon, the name and the avatar share this holder as their listener;
        // any other tap on the row reaches the itemView branch of onClick.
        containerView.findViewById<ImageView>(R.id.clock_or_shield).setOnClickListener(this)
        containerView.findViewById<TextView>(R.id.user_name).setOnClickListener(this)
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    fun bind(comment: Comment) {
        this.comment = comment

        // Forces the comment visible before its text is built below.
        if (!comment.visible) comment.visible = true

        containerView.findViewById<TextView>(R.id.user_name).text = comment.owner.fullname

        // Deleted owners are checked before keepers, so a deleted keeper's name shows in gray;
        // every other owner gets the badge colour.
        when {
            comment.owner.isUserDeleted -> containerView.findViewById<TextView>(R.id.user_name).setTextColor(getColor(R.color.gray))
            comment.owner.isKeeper() -> containerView.findViewById<TextView>(R.id.user_name).setTextColor(getColor(R.color.colorAccent))
            else -> containerView.findViewById<TextView>(R.id.user_name).setTextColor(getColor(R.color.nav_menu_badge))
        }

        // avatar
        Picasso.get()
            .load(comment.owner.avatarSmall)
            .fit()
            .centerCrop()
            .placeholder(R.drawable.avatar_placeholder)
            .into(containerView.findViewById<CircleImageView>(R.id.avatar))

        // Non-VIP owners get a 40dp avatar with no border and no crown; VIP owners get the 43dp
        // bordered avatar with a crown, as in a post's comments, so a reused row shows its own owner.
        if (!comment.owner.vip) {
            containerView.findViewById<FrameLayout>(R.id.avatar_container).run {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.height = MainUtil.dp(40)
                params.width = MainUtil.dp(40)
                params.topMargin = MainUtil.dp(12)
                params.leftMargin = MainUtil.dp(12)
                layoutParams = params
            }
            containerView.findViewById<CircleImageView>(R.id.avatar).borderWidth = 0
            containerView.findViewById<CircleImageView>(R.id.crown).visibility = View.GONE
        } else {
            containerView.findViewById<FrameLayout>(R.id.avatar_container).run {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.height = MainUtil.dp(43)
                params.width = MainUtil.dp(43)
                params.topMargin = MainUtil.dp(9)
                params.leftMargin = MainUtil.dp(9)
                layoutParams = params
            }
            containerView.findViewById<CircleImageView>(R.id.avatar).borderWidth = MainUtil.dp(2)
            containerView.findViewById<CircleImageView>(R.id.crown).visibility = View.VISIBLE
        }

        // text
        containerView.findViewById<TextView>(R.id.text).text = comment.getText(context) { user ->
            val userProfile = user

            if (userProfile.isModerator) {
                fragment.showSnackbar(R.string.moderator_profile_is_hidden)
            } else {
                fragment.navigateTo(
                    R.id.action_main_to_profile,
                    ProfileFragment.getProfileBundle(userProfile)
                )
            }
        }

        // footer
        when {
            // Branch order decides the footer: a moderator's comment shows the shield even when it
            // has a rating, an unrated comment shows the clock, and only a rated comment from a
            // non-moderator shows the like count with the icon hidden.
            comment.owner.isModerator() -> {
                containerView.findViewById<TextView>(R.id.created_time).text = comment.getCreatedTime(true)
                containerView.findViewById<ImageView>(R.id.clock_or_shield).setImageResource(R.drawable.shield)
                ViewUtil.viewShow(containerView.findViewById<ImageView>(R.id.clock_or_shield))
            }
            comment.rating == null -> {
                containerView.findViewById<TextView>(R.id.created_time).text = comment.getCreatedTime(true)
                containerView.findViewById<ImageView>(R.id.clock_or_shield).setImageResource(R.drawable.clock)
                ViewUtil.viewShow(containerView.findViewById<ImageView>(R.id.clock_or_shield))
            }
            else -> {
                // This branch is reached only when rating is non-null, because the previous branch
                // caught null.
                containerView.findViewById<TextView>(R.id.created_time).text = comment.getLikesCounter(context, comment.rating!!)
                ViewUtil.viewGone(containerView.findViewById<ImageView>(R.id.clock_or_shield))
            }
        }
    }

    /**
     * Reads the comment stored by the latest bind, so it acts on whichever comment the row shows
     * at the moment of the tap.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.avatar, R.id.user_name -> {
                when {
                    comment.owner.isModerator() -> fragment.showSnackbar(R.string.moderator_profile_is_hidden)
                    comment.owner.isUserDeleted -> showUserIsBannedDialog(context)
                    else -> fragment.navigateTo(R.id.action_main_to_profile, ProfileFragment.getProfileBundle(comment.owner))
                }
            }
            R.id.clock_or_shield -> {
                // Builder.show can throw BadTokenException when the window behind the context is
                // gone; the catch logs the error so the tap does nothing instead of crashing.
                try {
                    AlertDialog.Builder(context, R.style.AppAlertDialog)
                        .setMessage(R.string.why_no_rating)
                        .setCancelable(true)
                        .setPositiveButton(R.string.good, null)
                        .show()
                } catch (e: WindowManager.BadTokenException) {
                    Log.e("", "Can't show dialog", e)
                }
            }
            itemView.id -> {
                // The sheet offers only the action opposite to the current flag, and that string
                // id is the resId the callback receives, so only one of the two bookmark branches
                // can match.
                val bookmarkText = if (comment.bookmarkedByMe) R.string.remove_from_bookmarks else R.string.add_to_bookmarks
                val sheetItems = arrayOf(
                    BottomSheetList.SheetItem(R.string.open_post),
                    BottomSheetList.SheetItem(R.string.open_comments),
                    BottomSheetList.SheetItem(bookmarkText)
                )

                BottomSheetList.create(arrayListOf(*sheetItems)) { dialog, resId ->
                    when (resId) {
                        // Both navigation targets receive the post id together with this comment's
                        // id and root id.
                        R.string.open_post -> fragment.navigateTo(
                            R.id.action_main_to_single_post,
                            SinglePostFragment.getPost(comment.postId, comment.id, comment.rootId)
                        )
                        R.string.open_comments -> fragment.navigateTo(
                            R.id.action_main_to_post_comments,
                            PostCommentsFragment.getBundle(comment.postId, comment.id, comment.rootId, false)
                        )
                        R.string.add_to_bookmarks -> {
                            // Captures the comment now, so if the row is rebound before the
                            // response arrives, the flag still changes on the comment that was
                            // requested and not on the new one.
                            val requested = comment
                            BribeRiaApp.getApi().addCommentToBookmarks(requested.id)
                                .enqueue(object : ApiCallback<CommentContainer>() {
                                    override fun onResponse(response: CommentContainer) {
                                        requested.bookmarkedByMe = true
                                        // After success, clears the app cache entry for the
                                        // bookmarked-comments endpoint; the removal path below
                                        // clears the same key.
                                        BribeRiaApp.removeFromCache("https://app.example/api/v3.3/bookmarks/comments")
                                    }

                                    override fun onError(error: ApiError.Error) {
                                        // On failure the flag stays unchanged and a toast reports
                                        // the error.
                                        error.showErrorToast(context)
                                    }
                                })
                        }
                        R.string.remove_from_bookmarks -> {
                            // Captured for the same reason as in the add branch.
                            val requested = comment
                            BribeRiaApp.getApi().removeCommentFromBookmarks(requested.id)
                                .enqueue(object : ApiCallback<Void>() {
                                    public override fun onResponse() {
                                        requested.bookmarkedByMe = false
                                        BribeRiaApp.removeFromCache("https://app.example/api/v3.3/bookmarks/comments")
                                    }

                                    override fun onError(error: ApiError.Error) {
                                        error.showErrorToast(context)
                                    }
                                })
                        }
                    }
                    // Runs after any choice, so the sheet closes right away while a bookmark
                    // request may still be pending.
                    dialog.dismiss()
                }.show(fragment.parentFragmentManager, BottomSheetList::class.java.name)
            }
        }
    }
}
