package ru.briberia.android.models.comments;

/**
 * Request model to use it to send comment complain message
 */
public class CommentsComplainRequestModel {
    /**
     * Complaint text sent to the server for one comment.
     */
    public String message;
}
