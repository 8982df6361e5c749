/*
 * Feed page response: the posts plus lookups keyed by post id for like type, commented and
 * bookmarked; secrets has no default and stays null when absent.
 */
package ru.briberia.android.models.feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PostsResponseModel {
    public ArrayList<PostModel> posts = new ArrayList<>();
    public Map<Integer, String> likes = new HashMap<>(); // [post_id] / like_type
    public Set<Integer> commented = new HashSet<>(); // post_id
    public Set<Integer> bookmarked = new HashSet<>(); // post_id
    public ArrayList<Secret> secrets;
}
