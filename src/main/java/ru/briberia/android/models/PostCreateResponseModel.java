package ru.briberia.android.models;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.models.feed.PostModel;

/**
 * Response model to use it to handle post creation result
 */
public class PostCreateResponseModel {
    /**
     * Post returned by the server after creation, read from "candidate_post".
     */
    @SerializedName("candidate_post")
    public PostModel candidatePost;
}
