/*
 * Keeps one OkHttp WebSocket to the chat server and drives it with JSON commands that subscribe to
 * channels, unsubscribe, report typing and mark messages viewed. Each constructor opens the socket
 * through start() and then subscribes. Incoming text frames are first read as a
 * SocketResponseMessage envelope. Service types are dropped, and the rest are decoded into a
 * SocketMessage and handed to the single chatListener. Connection failures reach that listener as
 * an error message. Every sending method returns early while socket is null.
 */
package ru.briberia.android.network.sockets;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.utils.Log;

public class WebSocketManager {

    private static final String TAG = Log.getNormalizedTag(WebSocketManager.class);
    /**
     * Shared by all instances; start() fills it from the briberia.socket system property, or its
     * default, only while it is still null.
     */
    public static String SOCKET_SERVER_URL;
    // Stays null when start() finds an invalid url; sends and close() then do nothing.
    private WebSocket socket;
    /**
     * Single receiver for every decoded frame and error, whichever channel it came from.
     */
    private SocketListener chatListener;

    private static final String CHATS_LIST_IDENTIFIER = "\"identifier\":\"{\\\"channel\\\":\\\"ChatsChannel\\\"}\"";

    /**
     * The connect URL is the server URL followed by the auth token as a query parameter. An
     * invalid URL makes Request.Builder.url throw IllegalArgumentException, which is reported to
     * the listener as an error message and leaves no socket open.
     */
    public void start() {
        String token = PrefsManager.getString("auth_token");
        Log.i(TAG, "Token loaded");

        if (SOCKET_SERVER_URL == null) {
            SOCKET_SERVER_URL = System.getProperty("briberia.socket", "wss://sockets.example/");
        }

        try {
            Request request = new Request.Builder()
                    .url(SOCKET_SERVER_URL + "?token=" + token)
                    .build();

            ChatSocketListener listener = new ChatSocketListener();
            OkHttpClient client = new OkHttpClient();
            socket = client.newWebSocket(request, listener);

            // shutdown() lets already started work finish but refuses new tasks on this client's
            // dispatcher; the client is local and serves only this socket.
            client.dispatcher().executorService().shutdown();

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Can't open socket connection. Reason: invalid socket server url", e);
            // Relies on chatListener being set beforehand, which both constructors do before
            // calling start().
            chatListener.onObtainSocketMessage(generateError());
        }
    }

    public void close() {
        Log.i(TAG, "SocketManager has been closed");
        if (socket == null) return;
        // 1000 is the WebSocket normal-closure status code.
        socket.close(1000, "All is ok");
    }

    /**
     * Ids of zero or below are rejected before the listener is replaced, so a bad id keeps the
     * previous listener. For chatId 42 the frame is
     * {"command":"subscribe","identifier":"{\"channel\":\"ChatChannel\",\"chat_id\":42}"}.
     */
    public void subscribeOnChannel(int chatId, SocketListener listener) {
        if (chatId <= 0) {
            Log.e(TAG, "Can't subscribe on channel. Reason: Chat id equals " + chatId);
            return;
        }

        this.chatListener = listener;
        Log.i(TAG, "Subscribed on channel chat_id: " + chatId);
        if (socket == null) return;
        socket.send("{\"command\":\"subscribe\"," + getChatIdentifier(chatId) + "}");
    }

    /**
     * Same id check and frame as subscribing, but with the unsubscribe command; the listener is
     * left in place.
     */
    public void unsubscribeFromChannel(int chatId) {
        if (chatId <= 0) {
            Log.e(TAG, "Can't unsubscribe from channel. Reason: Chat id equals " + chatId);
            return;
        }

        Log.i(TAG, "Unsubscribed from channel chat_id: " + chatId);
        if (socket == null) return;
        socket.send("{\"command\":\"unsubscribe\"," + getChatIdentifier(chatId) + "}");
    }

    public void subscribeOnChatsListChannel() {
        Log.i(TAG, "Subscribed on chats list channel");
        if (socket == null) return;
        // The chats list channel has no chat id, so its identifier holds only the channel name.
        socket.send("{\"command\":\"subscribe\",\"identifier\":\"{\\\"channel\\\":\\\"ChatsChannel\\\"" +
                "}\"}");
    }

    public void unsubscribeFromChatListChannel() {
        Log.i(TAG, "Unsubscribed from chats list channel");
        if (socket == null) return;
        socket.send("{\"command\":\"unsubscribe\",\"identifier\":\"{\\\"channel\\\":\\\"ChatsChannel\\\"" +
                "}\"}");
    }

    public void sendTyping(int chatId) {
        if (chatId <= 0) {
            Log.e(TAG, "Can't send typing. Reason: Chat id equals " + chatId);
            return;
        }

        Log.i(TAG, "Typing has been sent chat_id: " + chatId);
        if (socket == null) return;
        // The data value, like identifier, is a JSON object carried as an escaped string inside
        // the outer JSON.
        socket.send("{\"command\":\"message\"," + getChatIdentifier(chatId) + "" +
                ",\"data\":\"{\\\"action\\\":\\\"typing\\\"}\"}");
    }

    public void markedMessageViewed(int chatId, int messageId) {
        if (chatId <= 0 || messageId <= 0) {
            Log.e(TAG, "Can't send typing. Reason: Chat id equals " + chatId + " ; Message id equals "
                    + messageId);
            return;
        }

        Log.i(TAG, "Message " + messageId + " has been viewed chat_id" + chatId);
        if (socket == null) return;
        // For chat 7 and message 15 this sends
        // {"command":"message","identifier":"{\"channel\":\"ChatChannel\",\"chat_id\":7}","data":"{\"action\":\"mark_viewed\",\"id\":15}"}.
        socket.send("{\"command\":\"message\"," + getChatIdentifier(chatId) +
                ",\"data\":\"{\\\"action\\\":\\\"mark_viewed\\\",\\\"id\\\":" + messageId + "}\"}");
    }

    /**
     * Message given to the listener on connection or parse problems: type "error" and a newly
     * constructed ApiError.Error with no fields set here.
     */
    private static final SocketMessage generateError() {
        SocketMessage msg = new SocketMessage();
        msg.type = SocketListener.TYPE_ERROR;
        msg.error = new ApiError.Error();
        return msg;
    }

    /**
     * OkHttp calls these methods on its own threads, so the listener is notified off the main
     * thread.
     */
    private final class ChatSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.i(TAG, "onOpen");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // The envelope's type decides filtering. Its message is kept as a JsonElement and
            // parsed into a SocketMessage only for frames that pass.
            SocketResponseMessage responseMsg = BribeRiaApp.GSON.fromJson(text, SocketResponseMessage.class);

            if (!SocketListener.TYPE_PING.equals(responseMsg.type)) {
                Log.i(TAG, "onMessage: " + text);
            }

            if (!isNeedToFilter(responseMsg.type)) {
                Log.i(TAG, "Socket message has been received");
                SocketMessage msg;
                try {
                    try {
                        // An envelope without a message gives a null element, for which Gson
                        // returns null, so the listener then receives null.
                        msg = BribeRiaApp.GSON.fromJson(responseMsg.message, SocketMessage.class);
                    } catch (JsonSyntaxException exception) { // Server can send bad answer
                        msg = generateError();
                    }
                } catch (Throwable throwable) {
                    chatListener.onObtainSocketMessage(null);
                    throw throwable;
                }
                chatListener.onObtainSocketMessage(msg);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.i(TAG, "onMessage bytes: " + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.i(TAG, "onClosing: Code: " + code + "; Reason: " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e(TAG, "onFailure", t);
            chatListener.onObtainSocketMessage(generateError());
        }
    }

    /**
     * True for ping, welcome and the two subscription confirmations; such frames never reach the
     * listener.
     */
    private boolean isNeedToFilter(String type) {
        return SocketListener.TYPE_PING.equals(type) || SocketListener.TYPE_WELCOME.equals(type) ||
                SocketListener.TYPE_CONFIRMED_SUBSCRIBE.equals(type) ||
                SocketListener.TYPE_CONFIRMED_UNSUBSCRIBE.equals(type);
    }

    /**
     * A chatId of zero or below skips the chat subscription, leaving only the chats list
     * subscription.
     */
    public WebSocketManager(int chatId, SocketListener chatListener) {
        this.chatListener = chatListener;
        start();
        subscribeOnChannel(chatId, chatListener);
        subscribeOnChatsListChannel();
    }

    public WebSocketManager(SocketListener chatListListener) {
        this.chatListener = chatListListener;
        start();
        subscribeOnChatsListChannel();
    }

    /**
     * For chatId 42 this returns "identifier":"{\"channel\":\"ChatChannel\",\"chat_id\":42}", a
     * key and value that are spliced into a command object.
     */
    private String getChatIdentifier(int chatId) {
        return String.format("\"identifier\":\"{\\\"channel\\\":\\\"ChatChannel\\\",\\\"chat_id\\\":%d}\"", chatId);
    }

    public interface SocketListener {

        String TYPE_ERROR = "error";

        String TYPE_PING = "ping";
        String TYPE_WELCOME = "welcome";
        String TYPE_CONFIRMED_SUBSCRIBE = "confirm_subscription";
        String TYPE_CONFIRMED_UNSUBSCRIBE = "confirm_unsubscription";

        /**
         * Receives null when a frame's message is missing or fails to parse for a reason other
         * than bad JSON syntax.
         */
        void onObtainSocketMessage(@Nullable SocketMessage message);
    }
}
