/*
 * Response carrying only the commented flag, mapped by its field name.
 */
package ru.briberia.android.models.comments;

public class CommentDelete {
    public boolean commented;
}
