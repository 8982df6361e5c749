package ru.briberia.android.models.messages;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.User;

/**
 * Chat message. Snake_case JSON keys map to fields through SerializedName.
 */
public class Message {
    public int id;

    @SerializedName("chat_id")
    public int chatId;

    @SerializedName("user_id")
    public int userId;

    public String text;

    /**
     * Null on an incoming message not seen yet (the chat screen then marks it viewed); an own
     * message has false until the partner sees it.
     */
    public Boolean viewed;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * The author, when the server sends it along.
     */
    public User user;

    public boolean writtenByMe() {
        return userId == UserManager.me().id;
    }
}
