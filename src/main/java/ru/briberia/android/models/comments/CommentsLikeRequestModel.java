package ru.briberia.android.models.comments;

/**
 * Request model to use it to like or dislike comments
 */

public class CommentsLikeRequestModel {
    /**
     * Comment whose like or dislike is sent under the key "comment".
     */
    public CommentModel comment;
}
