/*
 * Outer envelope of a socket frame; message stays raw JSON so it can be parsed a second time.
 */
package ru.briberia.android.network.sockets;

import com.google.gson.JsonElement;

public class SocketResponseMessage {

    public String identifier;
    public String type;
    public JsonElement message;
}
