/*
 * Builds a ban on the in-process server through plain API calls, then checks what the banned
 * author sees in the app. The calls create a secret, publish it with good ratings, add a rude
 * comment and file three complaints. With the user's banned flag set, the create-secret action
 * leads to the ban screen. That screen shows when the ban ends, its reason, the comment and the
 * user's name. Its appeal dialog opens a mail chooser on one button and the FAQ on the other.
 */
package ru.briberia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.auth.BanInfoFragment;
import ru.briberia.android.ui.home.HomeFragment;

/** A user banned for a comment tries to write a secret and sees the ban, the comment, the appeal and the rules. */
@RunWith(RobolectricTestRunner.class)
public class BanInfoTest extends AuthTestBase {

    /**
     * Note and comment go into query strings, and their Cyrillic letters and spaces must be
     * percent-encoded for the URL to be valid.
     */
    private static String q(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * Three users complain about the author's comment under a secret they published on the underside;
     * then its writer hides the secret, so other tests' feeds stay as they were.
     */
    private static void banForComment(String author, String comment) {
        String[] others = new String[3];
        for (int i = 0; i < others.length; i++) {
            // Each witness is a new account, so the first witness starts with no secrets of its
            // own.
            others[i] = server.createUser("ban" + i + "@mail.example", "secret1", "Свидетель " + i);
        }
        String note = "Секрет, под которым кто-то напишет грубый комментарий и будет заблокирован.";
        api("POST", "secrets?note=" + q(note), others[0]);
        // A new account's only unpublished secret is the one just posted, so the first entry gives
        // its id.
        int secretId = api("GET", "secrets/not_published", others[0]).getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt();
        // Good ratings from the other two witnesses; the test relies on them to move the secret to
        // the published list.
        api("POST", "underside/rate?attitude=good&secret_id=" + secretId, others[1]);
        api("POST", "underside/rate?attitude=good&secret_id=" + secretId, others[2]);
        int postId = 0;
        // The post id differs from the secret id, so it is found by matching the secret id in the
        // writer's published list.
        for (JsonElement secret : api("GET", "secrets/published", others[0]).getAsJsonArray("secrets")) {
            if (secret.getAsJsonObject().get("id").getAsInt() == secretId) {
                postId = secret.getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();
            }
        }
        // The author's comment id is needed to complain about that comment.
        int commentId = api("POST", "posts/" + postId + "/comments?text_fixed=" + q(comment), author)
                .getAsJsonObject("comment").get("id").getAsInt();
        // All three witnesses complain; the test expects this to ban the comment's author.
        for (String other : others) api("POST", "comments/" + commentId + "/complain", other);
        api("DELETE", "secrets/" + secretId, others[0]);
    }

    @Test
    public void bannedUserSeesBanWithCommentAppealAndRules() {
        String author = server.createUser("banned@mail.example", "secret1", "Нарушитель");
        banForComment(author, "Грубый комментарий");
        startSignedIn(author);
        // The banned flag arrives with the profile reloaded at start.
        assertTrue(UserManager.me().banned);

        screen(HomeFragment.class);
        menu(R.id.action_create_secret);
        waitUntil("ban info", () -> destination(activity) == R.id.ban_info);
        screen(BanInfoFragment.class);
        // The ban details load after the screen appears, so the wait is on the text rather than on
        // the screen.
        waitUntil("ban shown", () -> ((TextView) view(R.id.ban_until)).getText().toString().startsWith("Вы заблокированы до"));
        assertTrue(((TextView) view(R.id.ban_reason)).getText().toString().contains("Жалобы пользователей на комментарий"));
        assertEquals("Грубый комментарий", ((TextView) view(R.id.comment)).getText().toString());
        assertEquals("Нарушитель", ((TextView) view(R.id.user_name)).getText().toString());

        click(R.id.ban_appeal);
        // The negative button is the one that leads to the mail.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"appeal@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the ban reason shown on the screen.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Жалобы пользователей на комментарий"));

        // The dialog is opened again to check its other button.
        click(R.id.ban_appeal);
        answer(YES);
        assertEquals(R.id.faq, destination(activity));
    }
}
