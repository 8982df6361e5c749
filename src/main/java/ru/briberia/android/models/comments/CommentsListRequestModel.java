package ru.briberia.android.models.comments;

import java.util.ArrayList;

/**
 * Request model to use it to receive comments list from server
 */

public class CommentsListRequestModel {
    /**
     * Comments received from the server; null until assigned.
     */
    public ArrayList<CommentModel> comments;
}
