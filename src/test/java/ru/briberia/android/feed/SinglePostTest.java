/*
 * Robolectric tests that start the main activity from a push about one post. They check that the
 * single_post destination opens and shows either the post or the server's error text. openPush
 * signs the recipient in first, then launches with the push map wrapped in a PushNotification
 * under NOTIFICATION_KEY.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import ru.briberia.android.R;
import ru.briberia.android.push.PushNotification;
import ru.briberia.android.ui.MainActivityNew;

/** A secret on its own screen, opened from the push about it. */
@RunWith(RobolectricTestRunner.class)
public class SinglePostTest extends FeedTest {

    private MainActivityNew openPush(String token, Map<String, String> push) {
        signIn(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class)
                .putExtra(PushNotification.NOTIFICATION_KEY, new PushNotification(push));
        return launchWith(intent);
    }

    @Test
    public void pushAboutAnEmotionOpensTheSecret() {
        String author = newUser("Автор поста");
        String text = note("Отдельный экран");
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("note", text);
        post(author, "secrets", body.toString());
        int secretId = call(author, "GET", "secrets/not_published").getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt();
        // Two good underside ratings are expected to publish the secret. A love reaction from
        // another user then makes the server queue a like push for the author, and the latest push
        // queued for the author is the one opened.
        for (int i = 0; i < 2; i++) call(newUser("Читатель"), "POST", "underside/rate?secret_id=" + secretId + "&attitude=good");
        int postId = call(author, "GET", "secrets/published").getAsJsonArray("secrets").get(0).getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();
        call(newUser("Ценитель"), "POST", "posts/" + postId + "/like?type=love");
        List<Map<String, String>> pushes = server.pushesFor(server.userId(author));
        Map<String, String> like = pushes.get(pushes.size() - 1);
        assertEquals("like", like.get("type"));

        MainActivityNew activity = openPush(author, like);

        assertEquals(R.id.single_post, destination(activity));
        waitUntil("the secret", () -> screen(activity).contains(text));
        // The screen must show the note, the post id after a # sign, and a 1 for the new reaction.
        assertTrue(screen(activity).contains("#" + postId));
        assertTrue(screen(activity).contains("1"));
    }

    @Test
    public void missingSecretShowsTheServersError() {
        int postId = publish(note("Последний опубликованный"));
        String author = newUser("Получатель");
        // An id 100000 above the newest published post matches no post. The server answers with
        // its not-found message, and the screen must show that text.
        Map<String, String> push = Map.of("type", "like", "post_id", String.valueOf(postId + 100000));

        MainActivityNew activity = openPush(author, push);

        assertEquals(R.id.single_post, destination(activity));
        waitUntil("the error", () -> screen(activity).contains("Секрет не найден"));
    }
}
