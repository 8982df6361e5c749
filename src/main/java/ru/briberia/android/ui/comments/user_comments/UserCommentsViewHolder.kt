/*
 * Binds one user comment into a shared comment row layout and handles taps on it. The constructor
 * hides the parts of the layout this list does not use, wires click listeners, and records the
 * layout's initial name colour, avatar size and margins, border width and crown visibility. bind()
 * must run before any click, because onClick reads the comment it stores. Each bind resets those
 * styling values, from the recorded defaults for VIP owners or from fixed dp values otherwise, so
 * a recycled row keeps nothing from its previous comment. A tap on the row opens a bottom sheet
 * for navigation and bookmark requests.
 */
package ru.briberia.android.ui.comments.user_comments

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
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
import ru.briberia.android.ui.comments.PostCommentsFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil

class UserCommentsViewHolder(
    override val containerView: View,
    private val fragment: BaseFragment
) : BaseViewHolder(containerView), LayoutContainer, View.OnClickListener {

    /**
     * Set only by bind(); onClick reads it, so a click before the first bind would throw.
     */
    private lateinit var comment: Comment

    /**
     * The colours are read once from the freshly inflated layout so that non-keeper owners can get
     * the original colour back after a keeper's accent colour was applied to this recycled view.
     */
    private val defaultNameColors = containerView.findViewById<TextView>(R.id.user_name).textColors
    /**
     * A copy is required: the non-VIP branch of bind() edits the live layout params object in
     * place, and without the copy the saved VIP size and margins would be overwritten by the 40dp
     * values.
     */
    private val defaultAvatarParams = ViewGroup.MarginLayoutParams(
        containerView.findViewById<FrameLayout>(R.id.avatar_container).layoutParams as ViewGroup.MarginLayoutParams
    )
    /**
     * The border width and crown visibility are saved from the inflated layout because the non-VIP
     * branch sets them to 0 and GONE, and the VIP branch puts these values back.
     */
    private val defaultAvatarBorderWidth = containerView.findViewById<CircleImageView>(R.id.avatar).borderWidth
    private val defaultCrownVisibility = containerView.findViewById<View>(R.id.crown).visibility

    init {
        // Parts of the comment layout that are not used in this list
        ViewUtil.viewGone(
            containerView.findViewById(R.id.more),
            containerView.findViewById(R.id.user_rating),
            containerView.findViewById(R.id.role),
            containerView.findViewById(R.id.replies_counter),
            containerView.findViewById(R.id.replies_expander),
            containerView.findViewById(R.id.reply_indicator),
            containerView.findViewById(R.id.actions_container)
        )

        // The movement method makes spans in the text react to taps, while the TextView itself is
        // not focusable, clickable or long-clickable.
        containerView.findViewById<TextView>(R.id.text).movementMethod =
            Text.ClickableMovementMethod.getInstance()
        containerView.findViewById<TextView>(R.id.text).isFocusable = false
        containerView.findViewById<TextView>(R.id.text).isClickable = false
        containerView.findViewById<TextView>(R.id.text).isLongClickable = false
        containerView.findViewById<TextView>(R.id.text).textSize = FeedUtil.getNoteSize()

        val dividerParams = containerView.findViewById<View>(R.id.divider).layoutParams as ViewGroup.MarginLayoutParams
        // The divider's margin object is changed in place and is not assigned back to the view.
        dividerParams.topMargin = MainUtil.dp(6)

        containerView.findViewById<ImageView>(R.id.clock_or_shield).setOnClickListener(this)
        containerView.findViewById<TextView>(R.id.user_name).setOnClickListener(this)
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    fun bind(comment: Comment) {
        // The comment is stored for onClick and for the bookmark callbacks.
        this.comment = comment
        if (!comment.visible) {
            // This writes to the Comment object itself, so the flag stays true after this holder
            // is bound to another comment.
            comment.visible = true
        }
        containerView.findViewById<TextView>(R.id.user_name).text = comment.owner.fullname

        // Both branches set a colour, so no previous row's colour remains on a recycled view.
        if (comment.owner.isKeeper) {
            containerView.findViewById<TextView>(R.id.user_name).setTextColor(getColor(R.color.colorAccent))
        } else {
            containerView.findViewById<TextView>(R.id.user_name).setTextColor(defaultNameColors)
        }
        Picasso.get()
            .load(comment.owner.avatarSmall)
            .fit()
            .centerCrop()
            .placeholder(R.drawable.avatar_placeholder)
            .into(containerView.findViewById<ImageView>(R.id.avatar))
        // Non-VIP owners get a fixed 40dp avatar with 12dp top and left margins, no border and no
        // crown; VIP owners get the values recorded at construction.
        if (!comment.owner.vip) {
            val layout = containerView.findViewById<FrameLayout>(R.id.avatar_container)
            val params = containerView.findViewById<FrameLayout>(R.id.avatar_container).layoutParams as ViewGroup.MarginLayoutParams
            params.height = MainUtil.dp(40)
            params.width = MainUtil.dp(40)
            params.topMargin = MainUtil.dp(12)
            params.leftMargin = MainUtil.dp(12)
            layout.layoutParams = params

            containerView.findViewById<CircleImageView>(R.id.avatar).borderWidth = 0
            containerView.findViewById<View>(R.id.crown).visibility = View.GONE
        } else {
            val layout = containerView.findViewById<FrameLayout>(R.id.avatar_container)
            val params = layout.layoutParams as ViewGroup.MarginLayoutParams
            params.height = defaultAvatarParams.height
            params.width = defaultAvatarParams.width
            params.topMargin = defaultAvatarParams.topMargin
            params.leftMargin = defaultAvatarParams.leftMargin
            layout.layoutParams = params

            containerView.findViewById<CircleImageView>(R.id.avatar).borderWidth = defaultAvatarBorderWidth
            containerView.findViewById<View>(R.id.crown).visibility = defaultCrownVisibility
        }

        // The lambda runs when a user mentioned in the text is tapped, and it uses the same
        // moderator rule as a tap on the owner's name.
        containerView.findViewById<TextView>(R.id.text).text =
                comment.getText(context) { user ->
                    if (user.isModerator) {
                        fragment.showToast(R.string.moderator_profile_is_hidden)
                    } else {
                        fragment.navigateTo(
                            R.id.action_main_to_profile, ProfileFragment.getProfileBundle(
                                user
                            )
                        )
                    }
                }
        // There are three cases: a moderator owner shows the created time with a shield icon; a
        // null rating shows the created time with a clock icon; any other rating shows the likes
        // counter in place of the time and hides the icon.
        if (comment.owner.isModerator) {
            containerView.findViewById<TextView>(R.id.created_time).text = comment.getCreatedTime(true)
            containerView.findViewById<ImageView>(R.id.clock_or_shield).setImageResource(R.drawable.shield)
            ViewUtil.viewShow(containerView.findViewById(R.id.clock_or_shield))
        } else if (comment.rating == null) {
            containerView.findViewById<TextView>(R.id.created_time).text = comment.getCreatedTime(true)
            containerView.findViewById<ImageView>(R.id.clock_or_shield).setImageResource(R.drawable.clock)
            ViewUtil.viewShow(containerView.findViewById(R.id.clock_or_shield))
        } else {
            containerView.findViewById<TextView>(R.id.created_time).text = comment.getLikesCounter(context, comment.rating)
            ViewUtil.viewGone(containerView.findViewById(R.id.clock_or_shield))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The icon only appears when no likes counter is shown, and the dialog explains that.
            // Showing a dialog from a context whose window is gone throws BadTokenException, which
            // is logged here and not thrown.
            R.id.clock_or_shield -> try {
                AlertDialog.Builder(context, R.style.AppAlertDialog)
                    .setMessage(R.string.why_no_rating)
                    .setCancelable(true)
                    .setPositiveButton(R.string.good, null)
                    .show()
            } catch (e: WindowManager.BadTokenException) {
                Log.e("", "Can't show dialog", e)
            }
            // Moderator profiles are not opened; the user gets a toast.
            R.id.user_name, R.id.avatar -> if (comment.owner.isModerator) {
                fragment.showToast(R.string.moderator_profile_is_hidden)
            } else {
                fragment.navigateTo(
                    R.id.action_main_to_profile, ProfileFragment.getProfileBundle(
                        comment.owner
                    )
                )
            }
            else -> if (v.id == itemView.id) {
                val items = arrayListOf(
                    BottomSheetList.SheetItem(R.string.open_post),
                    BottomSheetList.SheetItem(R.string.open_comments),
                    if (comment.bookmarkedByMe) {
                        BottomSheetList.SheetItem(R.string.remove_from_bookmarks)
                    } else {
                        BottomSheetList.SheetItem(R.string.add_to_bookmarks)
                    }
                )
                val list =
                    BottomSheetList.create(items) { dialog, id ->
                        when (id) {
                            R.string.open_post -> {
                                // The post id, this comment's id and its root id go into the
                                // bundle, so the target fragment receives the comment as well as
                                // the post.
                                fragment.navigateTo(
                                    R.id.action_main_to_single_post,
                                    SinglePostFragment.getPost(
                                        comment.postId,
                                        comment.id,
                                        comment.rootId
                                    )
                                )
                            }
                            R.string.open_comments -> {
                                // The same three ids go into this bundle, plus a false flag.
                                fragment.navigateTo(
                                    R.id.action_main_to_post_comments,
                                    PostCommentsFragment.getBundle(
                                        comment.postId,
                                        comment.id,
                                        comment.rootId,
                                        false
                                    )
                                )
                            }
                            R.string.add_to_bookmarks -> {
                                // The comment is saved in a local value because the holder may be
                                // rebound to another comment before the response arrives; the flag
                                // must change on the comment that was requested.
                                val requested = comment
                                BribeRiaApp.api.addCommentToBookmarks(requested.id)
                                    .enqueue(object : ApiCallback<CommentContainer>() {
                                        override fun onResponse(response: CommentContainer) {
                                            requested.bookmarkedByMe = true
                                            // After a successful change, the cached
                                            // bookmarked-comments response is removed, so the next
                                            // load of that list fetches it again.
                                            BribeRiaApp.removeFromCache("https://podslyshano.com/api/v3.3/bookmarks/comments")
                                        }

                                        override fun onError(error: ApiError.Error) {
                                            // On failure the flag is left unchanged and the error
                                            // is shown as a toast.
                                            error.showErrorToast(context)
                                        }
                                    })
                            }
                            R.string.remove_from_bookmarks -> {
                                // The same capture as for adding protects the right comment when
                                // the holder is recycled.
                                val requested = comment
                                BribeRiaApp.api.removeCommentFromBookmarks(requested.id)
                                    .enqueue(object : ApiCallback<Void>() {
                                        override fun onResponse() {
                                            // ApiCallback<Void> calls the no-argument onResponse
                                            // here, since there is no body to read.
                                            requested.bookmarkedByMe = false
                                            BribeRiaApp.removeFromCache("https://podslyshano.com/api/v3.3/bookmarks/comments")
                                        }

                                        override fun onError(error: ApiError.Error) {
                                            error.showErrorToast(context)
                                        }
                                    })
                            }
                        }
                        // The sheet closes right after any choice; bookmark requests finish later
                        // in their callbacks.
                        dialog.dismiss()
                    }
                // The fragment must still be attached here, because its fragmentManager is forced
                // non-null; the class name serves as the sheet's tag.
                list.show(fragment.fragmentManager!!, BottomSheetList::class.java.name)
            }
        }
    }
}
