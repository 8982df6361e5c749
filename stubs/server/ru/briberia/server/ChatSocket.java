/*
 * Server replacement for tests and local runs, not the real server: the chat WebSocket the app's
 * network/sockets/WebSocketManager talks to (channel frames with "command" / "identifier" /
 * "data"; events as {"identifier":..., "message":{"type":..., ...}}).
 */
package ru.briberia.server;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class ChatSocket extends WebSocketServer {

    static final String CHATS_CHANNEL = "{\"channel\":\"ChatsChannel\"}";

    private static final class Session {
        final int userId;
        boolean chatsList;
        final Set<Integer> chatIds = new HashSet<>();

        Session(int userId) {
            this.userId = userId;
        }
    }

    private final StubServer server;
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    ChatSocket(StubServer server, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    static String chatChannel(int chatId) {
        return "{\"channel\":\"ChatChannel\",\"chat_id\":" + chatId + "}";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = null;
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        synchronized (server.store) {
            Data.User user = server.store.userByToken(token);
            if (user == null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 1);
                error.addProperty("message", "Необходимо войти в аккаунт");
                JsonObject message = new JsonObject();
                message.addProperty("type", "error");
                message.add("error", error);
                JsonObject frame = new JsonObject();
                frame.addProperty("type", "error");
                frame.add("message", message);
                conn.send(frame.toString());
                conn.close(1008, "unauthorized");
                return;
            }
            conn.setAttachment(new Session(user.id));
        }
        conn.send("{\"type\":\"welcome\"}");
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Session session = conn.getAttachment();
        if (session == null) return;
        JsonObject frame;
        String identifier;
        JsonObject channel;
        try {
            frame = new JsonParser().parse(text).getAsJsonObject();
            identifier = frame.get("identifier").getAsString();
            channel = new JsonParser().parse(identifier).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String command = frame.has("command") ? frame.get("command").getAsString() : "";
        boolean chatsList = "ChatsChannel".equals(channel.get("channel").getAsString());
        int chatId = channel.has("chat_id") ? channel.get("chat_id").getAsInt() : 0;
        synchronized (server.store) {
            switch (command) {
                case "subscribe":
                    if (chatsList) {
                        session.chatsList = true;
                    } else {
                        Data.Chat chat = server.store.chats.get(chatId);
                        if (chat == null || !chat.has(session.userId)) return;
                        session.chatIds.add(chatId);
                    }
                    conn.send(confirmation(identifier, "confirm_subscription"));
                    break;
                case "unsubscribe":
                    if (chatsList) session.chatsList = false; else session.chatIds.remove(chatId);
                    conn.send(confirmation(identifier, "confirm_unsubscription"));
                    break;
                case "message":
                    JsonObject data;
                    try {
                        JsonElement raw = frame.get("data");
                        data = new JsonParser().parse(raw.getAsString()).getAsJsonObject();
                    } catch (RuntimeException e) {
                        return;
                    }
                    String action = data.has("action") ? data.get("action").getAsString() : "";
                    if ("typing".equals(action)) {
                        server.routes.typing(session.userId, chatId);
                    } else if ("mark_viewed".equals(action) && data.has("id")) {
                        server.routes.markViewed(session.userId, chatId, data.get("id").getAsInt());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static String confirmation(String identifier, String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("identifier", identifier);
        frame.addProperty("type", type);
        return frame.toString();
    }

    /** Sends an event to each open socket of the user listening to that chat or to the chats list; the caller holds the store's lock. */
    void deliver(int userId, int chatId, Map<String, Object> payload) {
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session == null || session.userId != userId || !conn.isOpen()) continue;
            String identifier = session.chatIds.contains(chatId) ? chatChannel(chatId)
                    : session.chatsList ? CHATS_CHANNEL : null;
            if (identifier == null) continue;
            JsonObject frame = new JsonObject();
            frame.addProperty("identifier", identifier);
            frame.add("message", StubServer.GSON.toJsonTree(payload));
            conn.send(frame.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        conn.setAttachment(null);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
