/*
 * Each test drives the app against the test server while a second user acts from outside it,
 * through `api` calls and, where live updates matter, a `Device` socket. The app's state is read
 * from the texts shown on screen and from the navigation destination; the server's state is read
 * through REST answers. The first test pages, sends and uses the message sheet in a chat that
 * holds more than one page. The second starts a chat from a comment's author and then deletes the
 * chat from the list. The third checks the alert shown when the partner has turned chats off.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.ui.MainActivityNew;

/** The chat opened from the list: paging, send, the message sheet and the partner's profile. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    @Test
    public void pagesSendsCopiesDeletesAndOpensThePartner() {
        String anna = newUser("Анна");
        String boris = newUser("Борис");
        int chatId = 0;
        // 25 messages is one full page of 20 plus 5 earlier ones, so the loader above the first
        // page has something to bring. Every write after the first goes to the same chat, so
        // `chatId` ends as that chat's id.
        for (int i = 1; i <= 25; i++) chatId = write(boris, server.userId(anna), "Сообщение " + i);
        int chat = chatId;

        MainActivityNew activity = openChats(anna);
        View root = activity.getWindow().getDecorView();
        waitUntil("the chats", () -> texts(activity).contains("Сообщение 25"));
        tap(root, "Сообщение 25", false);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        waitUntil("the last page", () -> find(recycler, "Сообщение 25") != null);
        // the newest 20 and a loader above them, which brings the earlier ones when scrolled to
        waitUntil("the earlier pages", () -> {
            recycler.scrollToPosition(0);
            return recycler.getAdapter().getItemCount() == 25;
        });
        waitUntil("the first message", () -> texts(activity).contains("Сообщение 1"));

        send(activity, "Привет, Борис");
        waitUntil("the sent message", () -> find(activity.findViewById(R.id.recycler), "Привет, Борис") != null);
        // Boris's own view of the chat shows that the message reached the server, not only Anna's
        // screen.
        assertTrue(api("GET", "chat_messages?chat_id=" + chat, boris).toString().contains("Привет, Борис"));

        // `find` matches only views that are on screen, so the list is scrolled back to the top
        // before the oldest message can be tapped.
        recycler.scrollToPosition(0);
        idle();
        tap(root, "Сообщение 1", false);
        // The message sheet is the latest dialog, and copying needs no confirmation, so the
        // clipboard can be read right away.
        tapInDialog(activity.getString(R.string.copy));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("Сообщение 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(root, "Сообщение 2", false);
        tapInDialog(activity.getString(R.string.complain));
        waitUntil("the complaint's answer", () -> texts(activity).contains("Ваша жалоба была отправлена"));

        tap(root, "Сообщение 1", false);
        // The first tap picks the option in the message sheet; the second confirms it in the alert
        // that follows.
        tapInDialog(activity.getString(R.string.delete_from_my));
        tapInDialog(activity.getString(R.string.delete));
        waitUntil("the deleted message", () -> !texts(activity).contains("Сообщение 1"));
        // The closing quote makes the match exact: it matches the JSON string of message 1, and
        // not messages 10 to 19, which only begin with the same text. Anna no longer has the
        // message, but Boris still has it.
        assertFalse(api("GET", "chat_messages?chat_id=" + chat + "&later=0", anna).toString().contains("Сообщение 1\""));
        assertTrue(api("GET", "chat_messages?chat_id=" + chat + "&later=0", boris).toString().contains("Сообщение 1\""));

        // Tapping the chat's toolbar opens the partner's profile.
        activity.findViewById(R.id.toolbar).performClick();
        idle();
        assertEquals(R.id.profile, destination(activity));
    }

    /** A chat started from a comment's author, live on both sides, deleted from the list. */
    @Test
    public void startsAChatFromACommentsAuthorTalksAndDeletesIt() {
        // The comments helpers are static, so this test can reuse them although it builds on the
        // chat base class.
        int postId = CommentsTestBase.publish(PostCommentsTest.NOTE);
        String vera = newUser("Вера");
        CommentsTestBase.comment(vera, postId, 0, "Пишите, если что");
        String anna = newUser("Анна");
        // Vera's socket is opened and subscribed before Anna writes, so the first `new_message`
        // frame is kept.
        Device veraDevice = new Device(vera);
        try {
            // `launch` is used instead of `openChats` because this test starts from the feed, not
            // the chats tab.
            signedIn(anna);
            MainActivityNew activity = launch().get();
            CommentsTestBase.openComments(activity);
            waitUntil("the comment", () -> CommentsTestBase.row(activity, "Пишите, если что") != null);
            tap(CommentsTestBase.row(activity, "Пишите, если что"), "Вера", false);
            waitUntil("Vera's profile", () -> activity.findViewById(R.id.openChatBtn) != null);
            activity.findViewById(R.id.openChatBtn).performClick();
            idle();
            assertEquals(R.id.chat, destination(activity));

            send(activity, "Здравствуйте, Вера");
            waitUntil("the new chat at Vera", () -> veraDevice.got("new_message", "Здравствуйте, Вера"));
            // Vera has no other chat, so the first entry of her list is the one Anna just started.
            int chatId = api("GET", "chats", vera).getAsJsonArray("chats").get(0).getAsJsonObject().get("id").getAsInt();
            api("POST", "chat_messages?chat_id=" + chatId + "&message=" + enc("Добрый день, Анна"), vera);
            waitUntil("Vera's answer", () -> find(activity.findViewById(R.id.recycler), "Добрый день, Анна") != null);

            // back from the chat, the profile and the comments to the tabs
            for (int i = 0; i < 3; i++) {
                activity.getOnBackPressedDispatcher().onBackPressed();
                idle();
            }
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.chats_graph);
            idle();
            waitUntil("the chat in the list", () -> texts(activity).contains("Добрый день, Анна"));
            // Vera types until the list's socket, connecting meanwhile, shows it
            waitUntil("the typing row", () -> {
                veraDevice.typing(chatId);
                return texts(activity).contains(activity.getString(R.string.typing));
            });
            // A long tap opens the chat's menu; of the two delete taps, the first picks the option
            // and the second confirms it.
            tap(activity.getWindow().getDecorView(), "Вера", true);
            tapInDialog(activity.getString(R.string.delete));
            tapInDialog(activity.getString(R.string.delete));
            String empty = activity.getString(R.string.empty_chats_list);
            waitUntil("the empty list", () -> texts(activity).contains(empty));
            // The server shows the chat gone for Anna as well, not only her list.
            assertEquals(0, api("GET", "chats", anna).getAsJsonArray("chats").size());

            // Vera writes again: the chat comes back live in place of the empty list
            api("POST", "chat_messages?chat_id=" + chatId + "&message=" + enc("Куда вы пропали?"), vera);
            waitUntil("the chat back", () -> texts(activity).contains("Куда вы пропали?") && !texts(activity).contains(empty));
        } finally {
            veraDevice.close();
        }
    }

    @Test
    public void aRefusedMessageShowsTheServersReason() {
        String anna = newUser("Анна");
        String boris = newUser("Борис");
        int chatId = write(boris, server.userId(anna), "Напиши мне");
        MainActivityNew activity = openChats(anna);
        waitUntil("the chats", () -> texts(activity).contains("Напиши мне"));
        tap(activity.getWindow().getDecorView(), "Напиши мне", false);
        waitUntil("the chat", () -> find(activity.findViewById(R.id.recycler), "Напиши мне") != null);

        // Boris turns off chats through his profile after Anna has opened the chat, so her screen
        // still offers to send.
        api("PUT", "profile/me?" + enc("user[enable_chat]") + "=false", boris);
        send(activity, "Ты тут?");
        waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Пользователь отключил личные сообщения") != null);
        // Anna's own history shows that the refused message was not stored.
        assertFalse(api("GET", "chat_messages?chat_id=" + chatId, anna).toString().contains("Ты тут?"));
    }
}
