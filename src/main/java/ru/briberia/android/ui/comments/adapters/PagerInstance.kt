/*
 * Describes which comments the pager shows: a post's comments with an optional target and root
 * comment, or a user's comments. The sealed hierarchy keeps the adapter's when branches
 * exhaustive, and enterFragment supplies strings and the parent of created pages.
 */
package ru.briberia.android.ui.comments.adapters

import androidx.fragment.app.Fragment
import ru.briberia.android.ui.comments.CommentNavigationSource

sealed interface PagerInstance {
    data class FromPostComments(
        val commentId: Int = 0,
        val rootCommentId: Int? = null,
        val isNeedToSaveLastViewedComment: Boolean,
        val source: CommentNavigationSource? = null,
        val postId: Int = 0,
        val enterFragment: Fragment,
    ) : PagerInstance
    data class FromUserComments(
        val userId: Int = 0,
        val isNeedToSaveLastViewedComment: Boolean,
        val enterFragment: Fragment,
        val userCommentsType: UserCommentsType
    ) : PagerInstance
}
