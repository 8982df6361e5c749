package ru.briberia.android;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;

/**
 * Helpers of the chat tests: the other user acts from another device, through the server's REST
 * calls and a chat socket of its own.
 */
public abstract class ChatTestBase extends AppTest {
    private static int users;

    /** A user with a confirmed e-mail, made on the server; returns the auth token. */
    protected static String newUser(String name) {
        return server.createUser("chat" + (++users) + "@mail.example", "secret1", name);
    }

    /** Starts the app as that user and opens the chats tab once the profile is reloaded. */
    protected MainActivityNew openChats(String token) {
        signedIn(token);
        MainActivityNew activity = launch().get();
        waitUntil("the profile", () -> UserManager.me().email != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.chats_graph);
        idle();
        return activity;
    }

    protected static List<String> texts(MainActivityNew activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The shown view with that text, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps (or long-taps) the shown text the way a finger would: its nearest clickable view. */
    protected static void tap(View root, String text, boolean longTap) {
        View view = find(root, text);
        assertTrue("no shown text " + text, view != null);
        while (!(longTap ? view.isLongClickable() : view.isClickable())) view = (View) view.getParent();
        if (longTap) view.performLongClick(); else view.performClick();
        idle();
    }

    /** Types the text into the open chat and taps send. */
    protected static void send(MainActivityNew activity, String text) {
        ((EditText) activity.findViewById(R.id.message_edit)).setText(text);
        idle();
        activity.findViewById(R.id.send_view).performClick();
        idle();
    }

    /** Taps a text in the dialog on top (a bottom sheet or an alert). */
    protected static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text, false);
    }

    /** Starts the app as the signed-in user of that token, the way the app keeps one. */
    protected static void signedIn(String token) {
        pastIntro();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
    }

    /** Sends a message as that user, starting the chat when there is none yet; returns the chat id. */
    protected static int write(String token, int toUserId, String text) {
        JsonObject answer = api("POST", "chats?user_id=" + toUserId + "&message=" + enc(text), token);
        return answer.getAsJsonObject("chat").get("id").getAsInt();
    }

    protected static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The chat socket of another device: it subscribes to the chats list and keeps every frame. */
    protected static final class Device extends WebSocketListener {
        final List<String> frames = new CopyOnWriteArrayList<>();
        private final WebSocket socket;

        Device(String token) {
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(server.socketUrl() + "?token=" + token).build(), this);
            socket.send("{\"command\":\"subscribe\",\"identifier\":\"{\\\"channel\\\":\\\"ChatsChannel\\\"}\"}");
            waitUntil("the socket's subscription", () -> frames.stream().anyMatch(f -> f.contains("confirm_subscription")));
        }

        /** What the chat screen sends while its user types, and when it shows a message. */
        void typing(int chatId) {
            socket.send("{\"command\":\"message\",\"identifier\":\"{\\\"channel\\\":\\\"ChatChannel\\\",\\\"chat_id\\\":"
                    + chatId + "}\",\"data\":\"{\\\"action\\\":\\\"typing\\\"}\"}");
        }

        void markViewed(int chatId, int messageId) {
            socket.send("{\"command\":\"message\",\"identifier\":\"{\\\"channel\\\":\\\"ChatChannel\\\",\\\"chat_id\\\":"
                    + chatId + "}\",\"data\":\"{\\\"action\\\":\\\"mark_viewed\\\",\\\"id\\\":" + messageId + "}\"}");
        }

        boolean got(String type, String text) {
            return frames.stream().anyMatch(f -> f.contains("\"type\":\"" + type + "\"") && f.contains(text));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        void close() {
            socket.close(1000, null);
        }
    }
}
