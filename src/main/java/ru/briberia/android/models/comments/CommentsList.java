/*
 * Page of comments with the page count, an optional root comment and the first comment's order
 * value.
 */
package ru.briberia.android.models.comments;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentsList {
    public int pages;
    public ArrayList<Comment> comments;
    @SerializedName("root_comment")
    public Comment rootComment;
    @SerializedName("first_comment_order")
    public int firstCommentOrder;
}
