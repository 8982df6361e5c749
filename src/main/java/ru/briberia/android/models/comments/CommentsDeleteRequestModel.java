package ru.briberia.android.models.comments;

/**
 * Request model to use it to delete comments
 */

public class CommentsDeleteRequestModel {
    /**
     * Sole field of the delete request body, sent as "commented".
     */
    public boolean commented;
}
