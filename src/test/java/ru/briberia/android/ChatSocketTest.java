package ru.briberia.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.briberia.android.ui.MainActivityNew;

/** The chats list and the chat over the socket: messages, typing and views reach the other side live. */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest extends ChatTestBase {

    @Test
    public void messagesTypingAndViewsGoLiveBothWays() {
        String anna = newUser("Анна");
        String boris = newUser("Борис");
        int chatId = write(boris, server.userId(anna), "Привет!");
        Device borisDevice = new Device(boris);
        try {
            MainActivityNew activity = openChats(anna);
            View root = activity.getWindow().getDecorView();
            waitUntil("the chats", () -> texts(activity).contains("Привет!"));

            // the list: typing for a while, then a new message with its unread count
            // Boris keeps typing until Anna's socket, connecting meanwhile, shows it
            waitUntil("the typing row", () -> {
                borisDevice.typing(chatId);
                return texts(activity).contains(activity.getString(R.string.typing));
            });
            waitUntil("the last message back after 5 s", () -> {
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                return texts(activity).contains("Привет!");
            });
            api("POST", "chat_messages?chat_id=" + chatId + "&message=" + enc("Ты здесь?"), boris);
            // a typing note still on its way holds the row for 5 s: time runs on as it would
            waitUntil("the new message in the list", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return texts(activity).containsAll(List.of("Ты здесь?", "2"));
            });

            // the open chat: what Anna sees is marked viewed, what she types and sends reaches Boris
            tap(root, "Ты здесь?", false);
            waitUntil("the views", () -> borisDevice.got("message_viewed", "Ты здесь?"));
            send(activity, "Да, я тут");
            waitUntil("Anna's message at Boris", () -> borisDevice.got("new_message", "Да, я тут")
                    && borisDevice.got("user_typing", "Анна"));

            // Boris types, writes and reads: all of it shows in Anna's open chat
            borisDevice.typing(chatId);
            waitUntil("the typing dots", () -> activity.findViewById(R.id.typing).isShown());
            api("POST", "chat_messages?chat_id=" + chatId + "&message=" + enc("Отлично"), boris);
            waitUntil("Boris's message", () -> find(activity.findViewById(R.id.recycler), "Отлично") != null);
            View annasRow = (View) find(activity.findViewById(R.id.recycler), "Да, я тут").getParent();
            assertEquals(View.VISIBLE, annasRow.findViewById(R.id.unread_msg_badge).getVisibility());
            JsonElement sent = api("GET", "chat_messages?chat_id=" + chatId, boris).getAsJsonArray("messages").get(2);
            borisDevice.markViewed(chatId, sent.getAsJsonObject().get("id").getAsInt());
            waitUntil("the viewed badge gone", () -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return annasRow.findViewById(R.id.unread_msg_badge).getVisibility() == View.GONE;
            });
        } finally {
            borisDevice.close();
        }
    }
}
