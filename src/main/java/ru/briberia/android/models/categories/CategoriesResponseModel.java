package ru.briberia.android.models.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson response body with the categories and, for the feed settings, whether underside secrets
 * are hidden from the feed.
 */
public class CategoriesResponseModel {
    public ArrayList<Category> categories = new ArrayList<>();
    @SerializedName("hide_underside_in_posts")
    public boolean hideUndersideInPosts;
}
