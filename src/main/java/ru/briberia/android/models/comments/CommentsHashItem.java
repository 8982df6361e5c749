/*
 * Pairs a comment id with its nullable root id.
 */
package ru.briberia.android.models.comments;

public class CommentsHashItem {
    public int commentId;
    public Integer rootId;

    public CommentsHashItem(int commentId, Integer rootId) {
        this.commentId = commentId;
        this.rootId = rootId;
    }
}
