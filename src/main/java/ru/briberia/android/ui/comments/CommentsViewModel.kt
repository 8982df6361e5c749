/*
 * Shares two LiveData streams between comment screens. One carries single comment updates posted
 * through updateComment. The other carries list refresh events, tagged with an optional source
 * fragment type, posted through updateComments. Observers use the read-only accessors, and
 * defaultTab reads preferences again on each access.
 */
package ru.briberia.android.ui.comments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.models.comments.Comment

class CommentsViewModel : ViewModel() {

    private val commentUpdates = MutableLiveData<CommentUpdate>()
    fun commentUpdates(): LiveData<CommentUpdate> = commentUpdates

    fun updateComment(comment: CommentUpdate) {
        // Assigning value must happen on the main thread, and observers get only the latest value.
        commentUpdates.value = comment
    }

    val defaultTab: Int
        get() = PrefsManager.getInt("default_comments_position")

    private val commentUpdateEvents = MutableLiveData<Int?>()
    fun commentUpdateEvents(): LiveData<Int?> = commentUpdateEvents

    fun updateComments(sourceFragmentType: Int?) {
        commentUpdateEvents.value = sourceFragmentType
    }

    data class CommentUpdate(
        val isSuccessful: Boolean = true,
        val keyId: Int? = null,
        val comment: Comment?,
    )
}
