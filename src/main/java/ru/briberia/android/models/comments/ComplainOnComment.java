/*
 * Complaint about a comment, holding only its message text.
 */
package ru.briberia.android.models.comments;

public class ComplainOnComment {
    public String message;
}
