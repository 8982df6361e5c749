/*
 * Gson-mapped feed entry for a user's secret, rendered as a post row when a post is attached and
 * as an unpublished row otherwise. getNote chooses between the full note and a cached clipped
 * copy. getCreatedTime turns the created_at string into compact past time through TimeUtil.
 */
package ru.briberia.android.models.feed

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient
import ru.briberia.android.R
import ru.briberia.android.models.FeedItem
import ru.briberia.android.utils.TimeUtil

data class Secret(
        val id: Int,
        @SerializedName("user_id") val userId: Int,
        val note: String,
        @SerializedName("created_at") val createdAt: String,
        val post: PostModel?,
        val status: String,
        val editable: Boolean
) : FeedItem() {

    @Transient
    private var _clippedNote: CharSequence? = null

    override val itemViewType: Int get() = if (post != null) R.layout.item_post else R.layout.item_unpublished_secret

    fun isNeedToClipNote(): Boolean = note.length > 750

    fun getNote(clipNote: Boolean): CharSequence = if (clipNote) getClippedNote() else note

    // Cuts the note at the first separator after 510 characters and appends an ellipsis
    private fun getClippedNote(): CharSequence {
        var result = _clippedNote
        if (result == null) {
            if (note.length > 510) {
                // Example: a 600-character note whose first space at or after index 510 is at
                // index 515 becomes its first 515 characters plus an ellipsis. With no separator,
                // the cut falls at exactly 510.
                for (i in 510 until note.length) {
                    if (note[i] == ' ' || note[i] == ',' || note[i] == '.' || note[i] == '?' || note[i] == '\n') {
                        result = TextUtils.concat(note.subSequence(0, i), "…")
                        _clippedNote = result
                        return result
                    }
                }
                result = TextUtils.concat(note.subSequence(0, 510), "…")
                _clippedNote = result
                return result
            }
            // Notes of 510 characters or fewer are returned unchanged and not cached, so the
            // length check repeats on each call.
            result = note
        }
        return result
    }

    fun getCreatedTime(): String {
        val millis = TimeUtil.parseToUnix(createdAt)
        return TimeUtil.getCompactPastTime(millis)
    }

}
