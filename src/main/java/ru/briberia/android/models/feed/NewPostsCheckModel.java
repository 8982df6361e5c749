/*
 * Response carrying a single count of new posts.
 */
package ru.briberia.android.models.feed;

public class NewPostsCheckModel {
    public int count;
}
