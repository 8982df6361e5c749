/*
 * Response wrapper holding one comment under the comment key.
 */
package ru.briberia.android.models.comments;

public class CommentContainer {
    public Comment comment;
}
