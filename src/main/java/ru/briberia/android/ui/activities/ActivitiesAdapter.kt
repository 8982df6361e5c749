/*
 * Renders ActivitiesFragment's activity feed as a RecyclerView list, where optional header rows
 * split new items from viewed ones. Each row opens the post, comment thread, profile or FAQ it
 * refers to. init replaces the list from a server response and toggles both the clear button and
 * the fragment's empty state. clearNotifications asks the server to clear, empties the list at
 * once without waiting for the reply, and shows the empty state after a delay. Header rows are
 * private marker subclasses of NotificationModel, so choosing the view type and binding both test
 * an item's class.
 */
package ru.briberia.android.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.extensions.LayoutContainer
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.notifications.ActivitiesResponseModel
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.comments.postcomments.PostCommentsFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.SinglePostFragment
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil

/** Show activities */
class ActivitiesAdapter(private val fragment: ActivitiesFragment) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Holds both server items and inserted header markers, and adapter positions index straight
     * into it.
     */
    val notifications = ArrayList<ActivitiesResponseModel.NotificationModel>()
    /**
     * Set to true at the end of every init call; nothing in this class sets it back to false.
     */
    var isInitialized = false

    /** Updates whole list */
    fun init(response: ActivitiesResponseModel) {
        // Cleared first so both branches start from an empty list, which means an empty response
        // leaves no stale rows.
        notifications.clear()
        if (response.activities.isEmpty()) {
            // Show empty label
            fragment.requireView().findViewById<ImageView>(R.id.clearNotifications)?.apply {
                // Fades the clear button out only if it is showing, then marks it GONE when the
                // fade ends so it leaves layout and touch handling.
                if (visibility == View.VISIBLE) {
                    animate()
                        .alpha(0f)
                        .setDuration(150)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                this@apply.visibility = View.GONE
                            }
                        })
                        .start()
                }
            }
            fragment.listController.showEmpty(
                R.drawable.olen_nonotifications,
                R.string.empty_notifications
            )
        } else {
            // Hide empty label
            fragment.listController.hideStates()
            fragment.requireView().findViewById<ImageView>(R.id.clearNotifications)?.apply {
                // The view is made VISIBLE at animation start so the fade from the earlier alpha
                // back to 1 can be seen.
                if (visibility != View.VISIBLE) {
                    animate()
                        .alpha(1f)
                        .setDuration(150)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                this@apply.visibility = View.VISIBLE
                            }
                        })
                        .start()
                }
            }

            // This code inserts the header items "New" and "Viewed"
            notifications.addAll(response.activities)
            // activityBadge counts the new items at the top. With 5 activities and a badge of 2, a
            // header goes in at index 0 (size 6); since 6 > 3, a second header goes in at index 3,
            // giving New, a, b, Viewed, c, d, e. With a badge of 5 and 5 items, 6 is not greater
            // than 6, so no Viewed header is added. A badge of 0 adds no headers.
            if (response.activityBadge > 0) {
                notifications.add(0, ActivitiesStickyHeader())
                if (notifications.size > response.activityBadge + 1) {
                    notifications.add(response.activityBadge + 1, ActivitiesStickyHeader())
                }
            }
        }
        // A full refresh is used because the whole list, including the header positions, may have
        // changed.
        notifyDataSetChanged()
        isInitialized = true
    }

    /** Clears all notifications in list */
    fun clearNotifications() {
        // An empty list skips the server call entirely.
        if (notifications.isEmpty()) return
        // The call is asynchronous: the list below is emptied right away, before either callback
        // runs, and onError only logs and shows a toast.
        BribeRiaApp.getApi()
            .clearActivities()
            .enqueue(object : ApiCallback<Void>() {
                override fun onResponse() {
                    // Builds the same activities request only to read its URL, so that response is
                    // dropped from the cache and the next load fetches fresh data; the request
                    // itself is not enqueued.
                    BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getActivities().request().url.toString())
                    // The badge is zeroed and then broadcast on the UI so that badge views
                    // elsewhere refresh.
                    UserManager.setActivityBadge(0)
                    NotificationCenter.postNotificationUI(NotificationCenter.badgesNotify)
                }

                override fun onError(error: ApiError.Error) {
                    Log.d(
                        this::class.java.simpleName,
                        "Activities wasn't cleared. Reason: ${error.message}"
                    )
                    error.showErrorToast(fragment.context)
                }
            })
        // The size is captured before clearing, because notifyItemRangeRemoved needs the count of
        // rows that were removed.
        val size = notifications.size
        notifications.clear()
        notifyItemRangeRemoved(0, size)
        fragment.requireView().findViewById<ImageView>(R.id.clearNotifications).apply {
            if (visibility == View.VISIBLE) {
                animate()
                    .alpha(0f)
                    .setDuration(150)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            this@apply.visibility = View.GONE
                        }
                    })
                    .start()
            }
        }
        // After 500 ms, which is longer than the 150 ms button fade, the recycler is hidden and
        // the empty state shown. If the fragment's view is gone by then, view!! throws a
        // NullPointerException, which is caught and logged.
        Handler().postDelayed({
            try {
                ViewUtil.viewGone(fragment.view!!.findViewById(R.id.recycler))
                fragment.listController.showEmpty(
                    R.drawable.olen_nonotifications,
                    R.string.empty_notifications
                )
            } catch (e: NullPointerException) {
                Log.d(this::class.java.simpleName, "Unhandled NPE")
            }
        }, 500)
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can map it straight back to a
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (notifications[position] is ActivitiesStickyHeader)
            R.layout.item_activities_sticky_header else R.layout.item_notification
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any type other than the header layout gets a notification row.
        return if (viewType != R.layout.item_activities_sticky_header) {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_notification,
                    parent,
                    false
                )
            ActivityViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_activities_sticky_header, parent, false)
            StickyHeaderViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is ActivityViewHolder -> {
                holder.bind(notifications[position])
            }
            is StickyHeaderViewHolder -> {
                (holder.findViewById(R.id.title) as TextView).apply {
                    // The header label depends only on position: index 0 reads "new", and any
                    // other header reads "viewed". This holds because init inserts at most two
                    // headers, with the first at 0.
                    setText(if (position == 0) R.string.new_events else R.string.viewed)
                }
            }
        }
    }

    override fun getItemCount(): Int = notifications.size

    /**
     * A data-less marker; only its type is checked, to place header rows.
     */
    private class ActivitiesStickyHeader : ActivitiesResponseModel.NotificationModel()

    private inner class StickyHeaderViewHolder(itemView: View) : BaseViewHolder(itemView)

    private inner class ActivityViewHolder(override val containerView: View) :
        BaseViewHolder(containerView), LayoutContainer {
        /**
         * Holders are recycled, so the alert icon is hidden first and shown again only for like
         * and reply kinds.
         */
        fun bind(notification: ActivitiesResponseModel.NotificationModel) {
            containerView.findViewById<TextView>(R.id.createdTime)
                .setText(notification.updatedTime)
            ViewUtil.viewGone(containerView.findViewById(R.id.alertIcon))
            // Approve and next_rank rows skip avatar loading, because the when below replaces
            // their image with a fixed icon.
            if (APPROVE != notification.kind && NEXT_RANK != notification.kind) {
                if (notification.user != null && notification.user.avatarSmall != null) {
                    Picasso.get()
                        .load(notification.user.avatarSmall)
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.avatar_placeholder)
                        .into(containerView.findViewById<CircleImageView>(R.id.placeholder))
                } else {
                    containerView.findViewById<CircleImageView>(R.id.placeholder).run {
                        // Cancels any load still pending from this holder's previous row, so it
                        // cannot overwrite the placeholder.
                        Picasso.get().cancelRequest(this)
                        setImageResource(R.drawable.avatar_placeholder)
                    }
                }
            }
            // Tapping the avatar opens the user's profile or shows the moderator snackbar; rows
            // without a user fall back to the row's click action.
            containerView.findViewById<CircleImageView>(R.id.placeholder).setOnClickListener {
                if (notification.user != null) {
                    if (notification.user.isModerator) {
                        fragment.showSnackbar(R.string.moderator_profile_is_hidden)
                    } else {
                        fragment.navigateTo(
                            R.id.action_main_to_profile,
                            ProfileFragment.getProfileBundle(notification.user)
                        )
                    }
                } else {
                    onClickAction(notification)
                }
            }
            // Builds the legend from styled chunks, empty when chunks are null. Font "bold" maps
            // to medium and "italic" to italic, with anything else regular. Color "light_brown"
            // and "gray" map to their resources, with anything else regular. TextUtils.concat
            // keeps each chunk's spans.
            var legend: CharSequence = ""
            if (notification.legendChunks != null) {
                for (chunk in notification.legendChunks) {
                    val text = Text(chunk.text)
                    when {
                        "bold" == chunk.font -> text.medium()
                        "italic" == chunk.font -> text.italic()
                        else -> text.regular()
                    }
                    text.color(
                        getColor(
                            when {
                                "light_brown" == chunk.color -> R.color.nav_menu_badge
                                "gray" == chunk.color -> R.color.gray
                                else -> R.color.regular
                            }
                        )
                    )
                    legend = TextUtils.concat(legend, text)
                }
            }
            containerView.findViewById<TextView>(R.id.legendChunks).setText(legend)
            // Like and comment_like get a 22 dp like icon and reply a 19 dp comment icon. Approve
            // and next_rank replace the avatar image. Any other kind keeps the icon hidden.
            when (notification.kind) {
                COMMENT_LIKE, LIKE -> {
                    containerView.findViewById<ImageView>(R.id.alertIcon).run {
                        layoutParams.width = MainUtil.dp(22)
                        layoutParams.height = MainUtil.dp(22)
                    }
                    containerView.findViewById<ImageView>(R.id.alertIcon)
                        .setImageResource(R.drawable.like_with_bg)
                    ViewUtil.viewShow(containerView.findViewById(R.id.alertIcon))
                }
                REPLY -> {
                    containerView.findViewById<ImageView>(R.id.alertIcon).run {
                        layoutParams.width = MainUtil.dp(19)
                        layoutParams.height = MainUtil.dp(19)
                    }
                    containerView.findViewById<ImageView>(R.id.alertIcon)
                        .setImageResource(R.drawable.alert_comment)
                    ViewUtil.viewShow(containerView.findViewById(R.id.alertIcon))
                }
                APPROVE ->
                    containerView.findViewById<CircleImageView>(R.id.placeholder)
                        .setImageResource(R.drawable.alert_posted)
                NEXT_RANK ->
                    containerView.findViewById<CircleImageView>(R.id.placeholder)
                        .setImageResource(R.drawable.alert_levelup)
            }
            itemView.setOnClickListener { onClickAction(notification) }
        }

        /**
         * Branches are checked in order. next_rank opens the FAQ levels page. A positive postId
         * opens the comment thread when commentId > 0, otherwise the single post (postId 10,
         * commentId 0 gives the single post). Failing that, a user opens the profile. A row
         * matching none of these does nothing.
         */
        private fun onClickAction(notification: ActivitiesResponseModel.NotificationModel) {
            when {
                NEXT_RANK == notification.kind ->
                    fragment.navigateTo(
                        R.id.action_main_to_faq,
                        FAQFragment.getFAQBundle(
                            itemView.context.getString(R.string.faq_levels),
                            itemView.context.getString(R.string.help)
                        )
                    )
                notification.postId > 0 -> {
                    if (notification.commentId > 0)
                        fragment.navigateTo(
                            R.id.action_main_to_post_comments,
                            PostCommentsFragment.getBundle(
                                notification.postId, notification.commentId,
                                notification.rootCommentId, false
                            )
                        )
                    else {
                        // The analytics event is sent only on the single-post path.
                        BribeRiaApp.sendEvent("notifications", "select")
                        fragment.navigateTo(
                            R.id.action_main_to_single_post,
                            SinglePostFragment.getPost(notification.postId, -1, null)
                        )
                    }
                }
                notification.user != null -> {
                    if (notification.user.isModerator) {
                        fragment.showSnackbar(R.string.moderator_profile_is_hidden)
                    } else {
                        fragment.navigateTo(
                            R.id.action_main_to_profile,
                            ProfileFragment.getProfileBundle(notification.user)
                        )
                    }
                }
            }
        }
    }

    /**
     * Values of NotificationModel.kind that select the row's icon and its click behaviour.
     */
    companion object {
        private const val COMMENT_LIKE = "comment_like"
        private const val LIKE = "like"
        private const val APPROVE = "approve"
        private const val REPLY = "reply"
        private const val COMMENT = "comment"
        private const val NEXT_RANK = "next_rank"
    }
}
