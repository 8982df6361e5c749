/*
 * Shows one of the user's unpublished secrets with its creation time and a note that can be
 * clipped and expanded. bind stores the secret, and the click handlers read it afterwards. The
 * more button opens a bottom sheet: an edit entry appears only for editable secrets, and a hide
 * entry always appears. Edit opens the secret editor with the note and id. Hide asks for
 * confirmation and then has the adapter remove the secret by position and id.
 */
package ru.briberia.android.ui.feed.adapter.holders

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ru.briberia.android.R
import ru.briberia.android.models.feed.Secret
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.secrets.UserSecretsFragmentDirections
import ru.briberia.android.utils.HasDynamicTextSize
import ru.briberia.android.utils.ViewUtil

class UnpublishedSecretViewHolder(
    private val feedFragment: FeedFragment,
    itemView: View
) : BaseViewHolder(itemView), View.OnClickListener, HasDynamicTextSize {
    private val updatedTimeView = findViewById<TextView>(R.id.meta)
    private var noteView = findViewById<TextView>(R.id.text)
    private var noteExpanderView = findViewById<TextView>(R.id.note_expander)
    /**
     * Set only by bind; onClick reads it, so bind must come first.
     */
    private lateinit var secret: Secret

    init {
        // Opens the bottom sheet menu
        findViewById<View>(R.id.more).setOnClickListener(this)
        noteExpanderView.setOnClickListener(this)
        updateNoteTextSize()
    }

    fun bind(secret: Secret) {
        this.secret = secret
        updatedTimeView.text = secret.getCreatedTime()
        bindNote()
    }

    private fun bindNote() {
        // The expander is shown only when the note is actually clipped.
        val needToClip = secret.isNeedToClipNote() && FeedUtil.isNoteClippingEnabled
        noteView.text = secret.getNote(needToClip)
        if (needToClip) ViewUtil.viewShow(noteExpanderView) else ViewUtil.viewGone(noteExpanderView)
    }

    override fun updateNoteTextSize() {
        val textSize = FeedUtil.noteSize
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        noteExpanderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
    }

    /**
     * Reverts to the clipped form on the next bind.
     */
    fun expandClippedNote() {
        noteView.text = secret.getNote(false)
        ViewUtil.viewGone(noteExpanderView)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.more -> {
                feedFragment.fragmentManager?.let { fm ->
                    val items = arrayListOf<BottomSheetList.SheetItem>()
                    // Edit is offered only for editable secrets, while hide is always listed, so
                    // the sheet has one or two items.
                    if (secret.editable) {
                        items.add(BottomSheetList.SheetItem(R.drawable.comment_edit, R.string.to_edit))
                    }
                    items.add(BottomSheetList.SheetItem(R.drawable.visibility_off, R.string.hide))
                    // itemId is the string resource of the tapped item, which is why the branches
                    // match on R.string ids.
                    BottomSheetList.create(items) { _, itemId ->
                        when (itemId) {
                            R.string.to_edit -> {
                                // Passes the secret's full note rather than the possibly clipped
                                // text on screen.
                                val text = secret.note
                                val action = UserSecretsFragmentDirections.actionProfileToSecretEditor(
                                    text,
                                    secret.id
                                )
                                feedFragment.navigateTo(action)
                            }
                            R.string.hide -> {
                                // Cancelling, or dismissing the dialog since it is cancelable,
                                // leaves the secret in place. adapterPosition and secret are read
                                // only when the positive button is pressed, so they reflect the
                                // holder at that moment.
                                AlertDialog.Builder(context, R.style.AppAlertDialog)
                                    .setTitle(R.string.about_hiding_title)
                                    .setMessage(R.string.about_hiding)
                                    .setCancelable(true)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.hide) { _, _ ->
                                        feedFragment.adapter.removeSecret(adapterPosition, secret.id)
                                    }.show()
                            }
                        }
                    }.show(fm, BottomSheetList::class.java.name)
                }

            }
            R.id.note_expander -> expandClippedNote()
        }
    }
}
