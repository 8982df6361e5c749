/*
 * Checks how the app's FCM listener service turns server pushes into notifications, badges and
 * navigation. The test server records the pushes it would send. deliver replays the newest one of
 * a type through onMessageReceived and finds the resulting notification by its text. tap fires
 * that notification's content intent and starts the MainActivityNew it names. The tests compare
 * channel ids, the badge counters in UserManager and the bottom navigation, and the destination
 * the tapped notification opens. A last test checks that a new device token reaches the server.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.push.MyFcmListenerService;
import ru.briberia.android.ui.MainActivityNew;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends OtherUsersTest {

    private static MyFcmListenerService service() {
        // A freshly created service is built for each delivery or token call.
        return Robolectric.buildService(MyFcmListenerService.class).create().get();
    }

    /** Delivers the user's newest push of that type as Firebase would and returns the notification shown. */
    private static Notification deliver(int userId, String type) {
        List<Map<String, String>> pushes = server.pushesFor(userId);
        Map<String, String> data = null;
        // The loop keeps the last push of the type, so the newest is the last in the server's
        // list. If none matches, data stays null and the delivery fails.
        for (Map<String, String> push : pushes) if (type.equals(push.get("type"))) data = push;
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build());
        // Idling lets the work posted by the service run before the notifications are read.
        idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            // The notification is matched by its EXTRA_TEXT equalling the payload's message field.
            // If no notification matches, the error names the payload.
            if (data.get("message").equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) return shown;
        }
        throw new AssertionError("no notification " + data);
    }

    /**
     * A tap on the notification while the app runs: the intent differs from the launcher's that
     * started the task, so Android starts a new MainActivityNew on top with it.
     */
    private MainActivityNew tap(Notification notification) throws PendingIntent.CanceledException {
        // Earlier recorded starts are cleared, so the next started activity is the one this send
        // produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    @Test
    public void commentPushShowsNotificationAndOpensTheComments() throws Exception {
        String author = newUser("Автор");
        int post = publishedPost(author, "Я втайне от всех учусь играть на виолончели, и у меня уже неплохо получается.");
        MainActivityNew running = launchAs(author);
        // The badge is read before the comment, so the test checks a rise of exactly one.
        int badge = UserManager.me().activityBadge;
        call(newUser("Слушатель"), "POST", "posts/" + post + "/comments", "text_fixed", "Сыграйте нам!");

        Notification notification = deliver(server.userId(author), "comment");
        assertEquals(running.getString(R.string.notification_channel_id_comment), notification.getChannelId());
        assertEquals("Слушатель", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(badge + 1, UserManager.me().activityBadge);
        BottomNavigationView menu = running.findViewById(R.id.bottomNavigation);
        // The bottom navigation badge on the activities tab shows the same raised number.
        assertEquals(badge + 1, menu.getBadge(R.id.activities_graph).getNumber());

        MainActivityNew opened = tap(notification);
        waitUntil("the comments", () -> destination(opened) == R.id.post_comments);
        // The comments screen was opened for the commented post's id.
        assertEquals(post, opened.getBaseNavController().getCurrentBackStackEntry().getArguments().getInt("postId"));
        // back from the comments, the app stays on main
        opened.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(R.id.main, destination(opened));
    }

    @Test
    public void approveAndChatPushesGoToTheirChannelsBadgesAndTargets() throws Exception {
        String author = newUser("Писатель");
        int post = publishedPost(author, "Я однажды нашёл на улице кошелёк, вернул его хозяину и получил в награду пирожок.");
        String friend = newUser("Друг");
        // The friend opens a chat before the app starts, so a chat_message push exists for the
        // author.
        call(friend, "POST", "chats", "user_id", String.valueOf(server.userId(author)), "message", "Привет!");
        MainActivityNew running = launchAs(author);
        int activityBadge = UserManager.me().activityBadge;

        Notification approve = deliver(server.userId(author), "approve");
        assertEquals(running.getString(R.string.notification_channel_id_approve), approve.getChannelId());
        assertEquals(activityBadge + 1, UserManager.me().activityBadge);
        MainActivityNew opened = tap(approve);
        waitUntil("the post", () -> destination(opened) == R.id.single_post);

        // Both counters are re-read after the approve push, so the chat push's effect is measured
        // alone.
        activityBadge = UserManager.me().activityBadge;
        int chatBadge = UserManager.me().chatMessageBadge;
        Notification chat = deliver(server.userId(author), "chat_message");
        assertEquals(running.getString(R.string.notification_channel_id_chat_message), chat.getChannelId());
        assertEquals(chatBadge + 1, UserManager.me().chatMessageBadge);
        // A chat push raises only the chat counter and leaves the activity badge as it was.
        assertEquals(activityBadge, UserManager.me().activityBadge);
        MainActivityNew chatOpened = tap(chat);
        waitUntil("the chat", () -> destination(chatOpened) == R.id.chat);
        // The chat screen is opened under the sender's name.
        assertEquals("Друг", chatOpened.getBaseNavController().getCurrentBackStackEntry().getArguments().getString("chatName"));
    }

    @Test
    public void newTokenIsSentToTheServer() {
        String token = newUser("Получатель");
        int id = server.userId(token);
        launchAs(token);
        // the start asked Firebase for the token, which no instance id service answers here
        assertNull(server.deviceToken(id));

        // The service is handed a new token directly. The wait is needed because the token reaches
        // the server only after the service call returns.
        service().onNewToken("device-token-" + id);
        waitUntil("the token on the server", () -> ("device-token-" + id).equals(server.deviceToken(id)));
    }
}
