package ru.briberia.android.models.comments;

/**
 * Request model to use it to create or update comments
 */

public class CommentsCreateRequestModel {
    /**
     * Comment to create or update, sent under the key "comment".
     */
    public CommentModel comment;
}
