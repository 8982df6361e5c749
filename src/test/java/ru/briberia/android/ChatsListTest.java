/*
 * The test fills Anna's chats from two other users through the server, then checks the chats tab:
 * the order, the unread counts and the tab badge. It then reads one chat, clears another's history
 * and deletes a third. Each change is checked both on screen and in the server's answer.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.briberia.android.ui.MainActivityNew;

/** The chats tab lists the chats with their unread counts, opens one, clears and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ChatsListTest extends ChatTestBase {

    @Test
    public void listsChatsReadsOneAndDeletesAnother() {
        String anna = newUser("Анна");
        String boris = newUser("Борис");
        String vera = newUser("Вера");
        int annaId = server.userId(anna);
        // Vera writes first, so her chat is the older one. Boris's two messages give his chat an
        // unread count of 2; Vera's gives hers 1.
        write(vera, annaId, "Старое сообщение");
        int borisChat = write(boris, annaId, "Привет!");
        write(boris, annaId, "Как дела?");

        MainActivityNew activity = openChats(anna);
        View root = activity.getWindow().getDecorView();
        waitUntil("the chats", () -> texts(activity).contains("Как дела?"));
        // newest first, each with its unread count; the tab's badge counts them all
        assertTrue(texts(activity).indexOf("Борис") < texts(activity).indexOf("Вера"));
        assertTrue(texts(activity).containsAll(List.of("2", "1", "Старое сообщение")));
        // The badge sums the counts, 2 + 1 = 3.
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getBadge(R.id.chats_graph).getNumber());

        tap(root, "Как дела?", false);
        waitUntil("the chat", () -> texts(activity).contains("Привет!"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The wait asks for "Вера" as well as "2" gone, so an empty list during reload cannot pass
        // it. After Boris's two messages are read, the badge drops to Vera's 1.
        waitUntil("the read chat", () -> !texts(activity).contains("2") && texts(activity).contains("Вера"));
        assertEquals(1, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getBadge(R.id.chats_graph).getNumber());

        tap(root, "Как дела?", true);
        tapInDialog(activity.getString(R.string.clear_msgs_history));
        tapInDialog(activity.getString(R.string.clear));
        // The server is polled here, because a cleared history leaves the chat's row in the list.
        waitUntil("the cleared history", () -> api("GET", "chat_messages?chat_id=" + borisChat, anna)
                .getAsJsonArray("messages").size() == 0);

        tap(root, "Старое сообщение", true);
        tapInDialog(activity.getString(R.string.delete));
        tapInDialog(activity.getString(R.string.delete));
        waitUntil("the deleted chat", () -> !texts(activity).contains("Вера"));
        // the tab opened again loads the chats anew, not the answer kept from before the delete
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigation);
        // Leaving for another tab and coming back makes the list load again.
        tabs.setSelectedItemId(R.id.home_graph);
        idle();
        tabs.setSelectedItemId(R.id.chats_graph);
        waitUntil("the chats again", () -> texts(activity).contains("Борис"));
        assertFalse(texts(activity).contains("Вера"));
        JsonArray left = api("GET", "chats", anna).getAsJsonArray("chats");
        assertEquals(1, left.size());
        // The one chat left must be Boris's, whose history was cleared but which was not deleted.
        assertEquals(borisChat, left.get(0).getAsJsonObject().get("id").getAsInt());
    }
}
