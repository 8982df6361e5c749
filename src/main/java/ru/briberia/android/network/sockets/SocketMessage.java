/*
 * Decoded payload of one socket event: its type plus, depending on it, a message, user or error.
 */
package ru.briberia.android.network.sockets;

import ru.briberia.android.models.messages.Message;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.network.ApiError;

public class SocketMessage {

    public String type;
    public Message message;
    public User user;
    public ApiError.Error error;
}
