/*
 * Groups a chat, its users and its message list into one container, and each field stays null
 * until it is set.
 */
package ru.briberia.android.models.messages;

import java.util.ArrayList;

import ru.briberia.android.models.chat.Chat;
import ru.briberia.android.models.profile.User;

public class Messages {

    public Chat chat;
    public User[] users;
    public ArrayList<Message> messages;
}
