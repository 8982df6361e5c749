/*
 * Response wrapper holding one post under the post key.
 */
package ru.briberia.android.models.feed;

public class SinglePostModel {
    public PostModel post;
}
