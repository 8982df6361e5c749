package ru.briberia.android.models.feed;

import java.util.ArrayList;

/**
 * Superseded shape. Current posts carry their own like and comment state.
 */
@Deprecated
public class OldPostsResponseModel {
    public ArrayList<PostModel> posts = new ArrayList<>();
    public ArrayList<Integer> likes = new ArrayList<>(); // рудиментарное поле, сейчас лайки приходят в каждом посте
    public ArrayList<Integer> commented = new ArrayList<>(); // рудиментарное поле, сейчас тип коммента приходит в каждом посте
}
