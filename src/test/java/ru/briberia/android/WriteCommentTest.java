/*
 * Tests writing comments on one published secret as different users, each with its own launch. A
 * first comment passes through the rules screen, a reply is tied to its parent, a reply whose
 * prefix is typed over becomes a plain comment, and refusals for a guest, an unconfirmed e-mail
 * and a ban lead to their screens. Users are switched by clearing UserManager before the next
 * launchAs. find reads the post's comments from the server as a guest.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.dialogs.DialogManager;

/** Writing a comment or a reply, and what the app does when the server refuses one. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentTest extends CommentsTestBase {

    private JsonObject find(int postId, String text) {
        // Returns the first comment whose text_fixed matches, or null when none does.
        for (JsonElement e : call("GET", "posts/" + postId + "/comments", null).getAsJsonArray("comments")) {
            if (text.equals(e.getAsJsonObject().get("text_fixed").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void twoUsersCommentAndReplyOnOneSecret() {
        int postId = publish(PostCommentsTest.NOTE);
        String anna = newUser("Анна");
        String boris = newUser("Борис");

        // Anna's first comment goes through the comment rules
        MainActivityNew a = launchAs(anna);
        openComments(a);
        writeAndSend(a, "Анна была здесь");
        // A user's first comment opens the faq destination instead of being sent; confirming
        // returns to the comments.
        assertEquals(R.id.faq, destination(a));
        tap(root(a), a.getString(R.string.confirm));
        assertEquals(R.id.post_comments, destination(a));
        // The text is still in the field, so send is tapped again once cached answers are made to
        // expire.
        cachedAnswersExpire();
        a.findViewById(R.id.send).performClick();
        waitUntil("Anna's comment", () -> texts(commentsList(a)).contains("Анна была здесь"));
        int annaComment = find(postId, "Анна была здесь").get("id").getAsInt();

        // Boris replies to it from its row
        UserManager.clearUserInfoFromPrefsAndMemory();
        MainActivityNew b = launchAs(boris);
        openComments(b);
        waitUntil("Anna's comment for Boris", () -> row(b, "Анна была здесь") != null);
        // The row is clicked first, then its reply view, which fills the field with the name, a
        // comma and a space.
        row(b, "Анна была здесь").performClick();
        row(b, "Анна была здесь").findViewById(R.id.reply).performClick();
        idle();
        assertEquals("Анна, ", ((EditText) b.findViewById(R.id.commentEdit)).getText().toString());
        writeAndSend(b, "и Борис тоже");
        waitUntil("Boris's reply", () -> texts(commentsList(b)).contains("и Борис тоже"));
        JsonObject reply = find(postId, "и Борис тоже");
        assertNotNull(reply);
        // On the server, the reply's parent_id is Anna's comment id.
        assertEquals(annaComment, reply.get("parent_id").getAsInt());

        // Anna sees the reply under her comment
        UserManager.clearUserInfoFromPrefsAndMemory();
        MainActivityNew a2 = launchAs(anna);
        openComments(a2);
        waitUntil("reply for Anna", () -> texts(commentsList(a2)).contains("и Борис тоже"));
        // In Anna's list the reply comes right after its parent.
        assertEquals(texts(commentsList(a2)).indexOf("Анна была здесь") + 1, texts(commentsList(a2)).indexOf("и Борис тоже"));
    }

    @Test
    public void replyWhoseNameIsTypedOverBecomesAPlainComment() {
        int postId = publish(PostCommentsTest.NOTE);
        comment(newUser("Анна"), postId, 0, "Анна была здесь");
        MainActivityNew b = launchAs(newUser("Борис"));
        openComments(b);
        waitUntil("Anna's comment for Boris", () -> row(b, "Анна была здесь") != null);
        row(b, "Анна была здесь").performClick();
        row(b, "Анна была здесь").findViewById(R.id.reply).performClick();
        idle();
        EditText edit = b.findViewById(R.id.commentEdit);
        // setText replaces the "Анна, " prefix, so the text no longer addresses Anna, and the send
        // button stays visible.
        edit.setText("Просто");
        edit.append(" комментарий");
        idle();
        assertEquals("Просто комментарий", edit.getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.send).getVisibility());
    }

    @Test
    public void guestIsAskedToSignUp() {
        publish(PostCommentsTest.NOTE);
        pastIntro();
        // With five launches counted, the guest reaches main, and the comments screen offers
        // sign-up.
        PrefsManager.save("unauthorized_launches_count", 5);
        MainActivityNew activity = launch().get();
        openComments(activity);

        tap(root(activity), activity.getString(R.string.fragment_post_comments_signup));
        assertEquals(R.id.auth, destination(activity));
    }

    @Test
    public void unconfirmedEmailAndBanAreAnsweredByTheirScreens() {
        int postId = publish(PostCommentsTest.NOTE);
        // a user signed up by e-mail who hasn't confirmed it: the server answers code 4
        String email = "new" + System.nanoTime() + "@mail.example";
        String key = call("POST", "auth/sign_up", null, "type", "email", "email", email, "password", "secret1").get("captcha_key").getAsString();
        String unconfirmed = call("POST", "auth/sign_up", null, "type", "email", "email", email, "password", "secret1",
                "captcha_key", key, "captcha", server.captchaAnswer(key)).getAsJsonObject("user").get("auth_token").getAsString();
        // Marks the comment rules as already seen, so the send goes to the server instead of to
        // the faq screen.
        PrefsManager.save("comments_is_first_launch", false);
        MainActivityNew activity = launchAs(unconfirmed);
        openComments(activity);
        writeAndSend(activity, "Без почты");
        // The app answers with a dialog under DialogManager.TAG among the screen's child
        // fragments, and the edit field stays enabled.
        waitUntil("e-mail dialog", () -> screen(activity).getChildFragmentManager().findFragmentByTag(DialogManager.TAG) != null);
        assertTrue(((EditText) activity.findViewById(R.id.commentEdit)).isEnabled());

        // a user banned while the comments are open: the server answers code 3
        UserManager.clearUserInfoFromPrefsAndMemory();
        String banned = newUser("Нарушитель");
        int own = comment(banned, postId, 0, "Грубость");
        MainActivityNew second = launchAs(banned);
        openComments(second);
        // Three complaints from new witnesses ban the author after the comments are already open.
        for (int i = 0; i < 3; i++) call("POST", "comments/" + own + "/complain", newUser("Свидетель"));
        writeAndSend(second, "Ещё грубость");
        waitUntil("ban info", () -> destination(second) == R.id.ban_info);
    }
}
