/*
 * Shows one underside secret in the feed, with a note that can be clipped and expanded and vote
 * thumbs shown only when voting is allowed. bind stores the secret, and every click handler reads
 * it afterwards; one click listener routes taps on the more button, the thumbs, the expander and
 * the card. A vote repaints the thumbs at once and then sends the request. A successful reply
 * removes a disliked secret from the adapter or records a like on the secret; an error repaints
 * the thumbs from the stored result. rateTask holds the call in flight and blocks a second vote
 * until either callback clears it.
 */
package ru.briberia.android.ui.feed.adapter.holders

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.feed.UndersideSecret
import ru.briberia.android.models.underside.UndersideResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.underside.UndersideFragment.Reaction
import ru.briberia.android.utils.HasDynamicTextSize
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

class UndersideSecretViewHolder(
    val feedFragment: FeedFragment,
    itemView: View
) : BaseViewHolder(itemView), View.OnClickListener, HasDynamicTextSize {
    private val noteView = findViewById<TextView>(R.id.text)
    private val noteExpanderView = findViewById<TextView>(R.id.note_expander)
    private val thumbDown = findViewById<ImageView>(R.id.thumb_down)
    private val thumbUp = findViewById<ImageView>(R.id.thumb_up)
    private val thumbsGroup = findViewById<Group>(R.id.thumbs)
    private val dividerView = findViewById<View>(R.id.divider)
    /**
     * Set only by bind, so bind must run before any click reaches onClick or rate, or reading it
     * throws.
     */
    private lateinit var undersideSecret: UndersideSecret

    /**
     * Non-null while a vote request is in flight. It belongs to the holder, not the secret, so it
     * keeps blocking votes even if the holder is rebound before the reply arrives.
     */
    private var rateTask: ApiCallback<UndersideResponse>? = null

    init {
        // Opens the bottom sheet menu
        findViewById<View>(R.id.more).setOnClickListener(this)
        noteExpanderView.setOnClickListener(this)
        thumbDown.setOnClickListener(this)
        thumbUp.setOnClickListener(this)
        itemView.setOnClickListener(this)
        // Applies the current size once at creation; later size changes take effect only through
        // further calls to updateNoteTextSize.
        updateNoteTextSize()
    }

    private fun bindNote() {
        // Clips only when the secret reports a long note and the feed setting enables clipping;
        // the expander is visible in exactly that case.
        val needToClip = undersideSecret.isNeedToClipNote() && FeedUtil.isNoteClippingEnabled
        noteView.text = undersideSecret.getNote(needToClip)
        ViewUtil.viewShow(noteView)
        if (needToClip) ViewUtil.viewShow(noteExpanderView) else ViewUtil.viewGone(noteExpanderView)
    }

    /**
     * The full text lasts only until the next bind, because bindNote clips again, so a recycled
     * holder starts collapsed.
     */
    fun expandClippedNote() {
        noteView.text = undersideSecret.getNote(false)
        ViewUtil.viewGone(noteExpanderView)
    }

    override fun updateNoteTextSize() {
        val textSize = FeedUtil.noteSize
        // Both views use the same sp size, so the expander text matches the note.
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        noteExpanderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
    }

    fun setDividerBackground(isStateBackground: Boolean) {
        dividerView.setBackgroundResource(if (isStateBackground) R.drawable.feed_divider_state else R.drawable.feed_divider)
    }

    fun bind(undersideSecret: UndersideSecret) {
        this.undersideSecret = undersideSecret
        bindNote()
        // bindThumbs runs only when the thumbs will be visible.
        if (undersideSecret.undersideCanVote) {
            bindThumbs(undersideSecret.undersideVoteResult)
            ViewUtil.viewShow(thumbsGroup)
        } else {
            ViewUtil.viewGone(thumbsGroup)
        }
    }

    /**
     * Every branch sets a filter on both thumbs, because a recycled holder would otherwise keep
     * the previous secret's colours. For example, a Dislike result gives thumbDown the accent
     * colour, and thumbUp gets the tint at night or no filter by day. A null or unrecognised
     * result leaves neither thumb highlighted.
     */
    private fun bindThumbs(undersideVoteResult: String?) {
        when (undersideVoteResult) {
            Reaction.Like.attitude -> {
                thumbUp.setColorFilter(getColor(R.color.colorAccent))
                if (BribeRiaApp.app().isNightModeActivated) {
                    thumbDown.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP)
                } else {
                    thumbDown.clearColorFilter()
                }
            }
            Reaction.Dislike.attitude -> {
                if (BribeRiaApp.app().isNightModeActivated) {
                    thumbUp.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP)
                } else {
                    thumbUp.clearColorFilter()
                }
                thumbDown.setColorFilter(getColor(R.color.colorAccent))
            }
            else -> {
                if (BribeRiaApp.app().isNightModeActivated) {
                    thumbUp.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP)
                    thumbDown.setColorFilter(getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP)
                } else {
                    thumbUp.clearColorFilter()
                    thumbDown.clearColorFilter()
                }
            }
        }
    }

    private fun rate(attitude: String) {
        if (rateTask != null) {
            Log.e(TAG, "Can't rate underside. Another task in process")
            return
        }
        BribeRiaApp.sendEvent("underside_secret", if (attitude == Reaction.Like.attitude) "like" else "dislike")
        // Optimistic repaint before the server answers; onError restores the stored result.
        bindThumbs(attitude)
        // Captured so that onResponse updates or removes the secret that was voted on, even if the
        // holder has been rebound in the meantime.
        val ratedSecret = undersideSecret
        rateTask = object : ApiCallback<UndersideResponse>() {
            override fun onResponse(response: UndersideResponse) {
                Log.i(TAG, "Underside secret has been rated. Secrets left: ${response.secretsLeft}")
                if (attitude == Reaction.Dislike.attitude) {
                    // A dislike takes the secret out of the feed. A like stays and records its
                    // result, which makes the onClick checks refuse further votes on it.
                    feedFragment.adapter.remove(ratedSecret)
                } else {
                    ratedSecret.undersideVoteResult = attitude
                }
                var votesCount = PrefsManager.getInt("feed_underside_secrets_votes_count")
                // Limits the confirmation snackbar to the first five successful votes: stored
                // counts 0 to 4 show it and increment, and from 5 on nothing happens.
                if (votesCount < 5) {
                    feedFragment.showSnackbar(R.string.vote_was_counted)
                    votesCount += 1
                    PrefsManager.save("feed_underside_secrets_votes_count", votesCount)
                }
                // Cleared last, after all response handling, so the next vote can start.
                rateTask = null
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't rate underside secret. Reason: ${error.message}")
                // The stored result was not changed by the optimistic repaint, so this undoes the
                // highlight.
                bindThumbs(undersideSecret.undersideVoteResult)
                error.showErrorToast(context)
                rateTask = null
            }

        }
        // The id is sent as a string; rateTask was assigned just above, so the non-null assertion
        // holds.
        BribeRiaApp.getApi().rateUndersideSecret(mapOf(
            "secret_id" to undersideSecret.id.toString(),
            "attitude" to attitude
        )).enqueue(rateTask!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.more -> {
                // With no fragment manager the menu is not shown.
                feedFragment.fragmentManager?.let { fm ->
                    BottomSheetList.create(
                        arrayListOf(
                            BottomSheetList.SheetItem(R.drawable.menu_categories, R.string.configure_feed)
                        )
                    ) { dialog, _ ->
                        if (feedFragment.context != null) {
                            // Unauthorized users are sent to sign in instead of the feed settings;
                            // the callback ignores which item was tapped because the sheet has
                            // only one.
                            if (BribeRiaApp.app().isAuthorized) {
                                feedFragment.navigateTo(R.id.action_main_to_feed_settings)
                            } else {
                                feedFragment.navigateTo(R.id.action_main_to_auth)
                            }
                            dialog?.dismiss()
                        }
                    }.show(fm, BottomSheetList::class.java.name)
                }
            }
            R.id.thumb_down -> {
                // Any stored result blocks both thumbs, so each secret can be voted on once.
                if (undersideSecret.undersideVoteResult != null) {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted")
                    return
                }
                rate(Reaction.Dislike.attitude)
            }
            R.id.thumb_up -> {
                if (undersideSecret.undersideVoteResult != null) {
                    Log.i(TAG, "Can't vote secret. Reason: secret is already voted")
                    return
                }
                rate(Reaction.Like.attitude)
            }
            // A tap on the card itself opens the FAQ dialog instead of voting.
            itemView.id -> {
                feedFragment.fragmentManager?.let { fm ->
                    DialogManager.getPostFromUndersideFAQDialog().show(fm, DialogManager::class.java.name)
                }
            }
            R.id.note_expander -> expandClippedNote()
        }
    }

    companion object {
        private val TAG: String = Log.getNormalizedTag(UndersideSecretViewHolder::class.java)
    }
}
