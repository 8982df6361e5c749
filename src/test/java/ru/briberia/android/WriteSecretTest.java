/*
 * Drives the secret-writing screen in Robolectric against the server replacement, checking each
 * outcome both on screen and through the author's secrets/not_published listing. The first test
 * signs a new user in through the intro and the sign-in form, sends a note, and has it published.
 * It then finds the note in a fresh feed, reacts to it, opens its reactions list and finds it by
 * search. The second test checks the rules gate, the length bounds and the confirmation on
 * leaving. The third uses up the day's quota from outside the app, then checks the server's
 * refusal and the later check made before the screen opens.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.widgets.MaterialTextInputView;

/** Writing a secret (with its length and daily rules), and its acceptance path. */
@RunWith(RobolectricTestRunner.class)
public class WriteSecretTest extends SecretScreensBase {

    /**
     * Over the 50-character minimum, so only the quota can refuse it. Its last word is what the
     * first test searches for in lower case.
     */
    private static final String NOTE = "Я никогда никому не говорил, что до сих пор боюсь темноты. Ночник.";

    /**
     * The author's secrets not yet published, as raw JSON text; tests read its secrets array to
     * see what reached the server.
     */
    private static String sentNotes(String token) {
        return call("GET", "secrets/not_published", token, null);
    }

    @Test
    public void newUserWritesSecretThatGetsPublishedFoundAndShowsOwnReaction() {
        // The nanosecond suffix keeps the address distinct from users created earlier on the same
        // server replacement.
        String email = "writer" + System.nanoTime() + "@mail.example";
        String token = server.createUser(email, "secret1", "Писатель");
        MainActivityNew activity = launch().get();
        // Taps Next while the intro is still the destination, at most four times, so an intro that
        // never advances cannot loop forever.
        for (int i = 0; i < 4 && destination(activity) == R.id.intro; i++) {
            activity.findViewById(R.id.button_next).performClick();
            idle();
        }
        activity.findViewById(R.id.signIn).performClick();
        idle();
        ((MaterialTextInputView) activity.findViewById(R.id.email)).getInputEditText().setText(email);
        ((MaterialTextInputView) activity.findViewById(R.id.password)).getInputEditText().setText("secret1");
        activity.findViewById(R.id.email_sign_in).performClick();
        // A new user's profile reports 3 secrets left today; waiting for that value means the
        // profile has loaded, which the dialog checked below depends on.
        waitUntil("main after sign-in", () -> destination(activity) == R.id.main && UserManager.me().remainSecretsToday == 3);

        homeMenu(activity, R.id.action_create_secret);
        assertEquals(R.id.post_create, destination(activity));
        // Agreeing to the rules is what reveals the input, as the second test checks.
        tap(screen(activity), activity.getString(R.string.fragment_post_create_rules_agree));
        ((EditText) activity.findViewById(R.id.postInput)).setText(NOTE);
        // The counter shows the typed length over the 500 limit.
        assertEquals(NOTE.length() + "/500", ((TextView) activity.findViewById(R.id.charsCount)).getText().toString());
        activity.findViewById(R.id.sendPostBtn).performClick();
        waitUntil("back on main", () -> destination(activity) == R.id.main);
        // The dialog counts down from the 3 allowed: one sent leaves two.
        assertTrue(dialogTexts().contains("Секрет отправлен на модерацию. Сегодня вы можете опубликовать ещё два секрета."));
        // The first entry of the not-published list is taken as the just-sent note; it stays
        // pending until moderation.
        JsonObject sent = json(sentNotes(token)).getAsJsonArray("secrets").get(0).getAsJsonObject();
        assertEquals(NOTE, sent.get("note").getAsString());
        assertEquals("pending", sent.get("status").getAsString());

        // The returned post id is used later to read the reaction back from posts/{id}.
        int postId = publishNewestSecret(token, null);
        later();
        // the feed opens at its top, as after a visit that ended there (else near the row last seen)
        FeedUtil.INSTANCE.setLastViewedPostId(0);
        // A second activity loads the feed anew, now holding the published secret.
        MainActivityNew again = launch().get();
        // Both conditions are needed: the recycler may not exist yet, and the row appears only
        // after the list loads.
        waitUntil("the secret in the feed", () -> shown(again, FeedFragment.class).recycler != null
                && row(shown(again, FeedFragment.class).recycler, NOTE) != null);
        View post = row(shown(again, FeedFragment.class).recycler, NOTE);
        // The emotion button opens the picker, and love is chosen from it.
        post.findViewById(R.id.emotion).performClick();
        idle();
        post.findViewById(R.id.love).performClick();
        // The reaction is read back from the server with the author's token, since the author is
        // the one reacting.
        waitUntil("reaction kept", () -> call("GET", "posts/" + postId, token, null).contains("\"liked_type\":\"love\""));

        post.findViewById(R.id.likes_count).performClick();
        // The reactions screen's all tab counts one reaction, and the author's display name is
        // listed under it.
        waitUntil("emotions screen", () -> textView(screen(again), "ВСЕ 1") != null);
        assertEquals(R.id.post_emotions, destination(again));
        assertNotNull(textView(screen(again), "Писатель"));
        // Going back returns to the feed, where search is opened.
        again.getOnBackPressedDispatcher().onBackPressed();
        idle();

        openSearch(again);
        EditText field = again.findViewById(R.id.edittext_search_field);
        field.requestFocus();
        field.setText("ночник");
        waitUntil("found by search", () -> {
            RecyclerView results = shown(again, FeedFragment.class).recycler;
            // Search results reuse the shown FeedFragment's recycler, so it must be visible and
            // hold the note.
            return results.getVisibility() == View.VISIBLE && row(results, NOTE) != null;
        });
    }

    @Test
    public void rulesFirstThenTooShortRefusedTooLongCutAndLeavingAsks() {
        // launchSignedIn is expected to leave the inherited token set, since it is used below to
        // read the server.
        MainActivityNew activity = launchSignedIn("Краткий");
        homeMenu(activity, R.id.action_create_secret);
        // On the first visit only the rules are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rulesText).getVisibility());
        tap(screen(activity), activity.getString(R.string.fragment_post_create_rules_agree));
        EditText input = activity.findViewById(R.id.postInput);

        // 49 characters once trimmed
        input.setText("  " + "Короткий секрет. ".repeat(3).substring(0, 49) + "\n");
        // The text is 49 characters after the two leading spaces and the trailing newline are
        // trimmed, one short of the minimum, so the post_create_50 dialog is expected.
        activity.findViewById(R.id.sendPostBtn).performClick();
        idle();
        assertTrue(dialogTexts().contains(activity.getString(R.string.post_create_50)));

        // More than 600 characters are built so the input's cap has something to cut.
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 600) longText.append("очень длинный секрет ");
        input.setText(longText);
        // The input keeps only the first 500 characters, and the counter reads 500/500.
        assertEquals(500, input.length());
        assertEquals("500/500", ((TextView) activity.findViewById(R.id.charsCount)).getText().toString());

        // The toolbar's only ImageButton is taken as its navigation button.
        findView(activity.findViewById(R.id.toolbar), v -> v instanceof android.widget.ImageButton).performClick();
        idle();
        // Leaving with text in the input asks for confirmation first.
        assertTrue(dialogTexts().contains(activity.getString(R.string.want_leave)));
        tap(dialogView(), activity.getString(R.string.yes));
        assertEquals(R.id.main, destination(activity));
        // Neither the refused note nor the abandoned text reached the server.
        assertEquals(0, json(sentNotes(token)).getAsJsonArray("secrets").size());

        // the rules are shown the first time only
        homeMenu(activity, R.id.action_create_secret);
        // Once agreed, the rules stay hidden and the input is shown at once.
        assertEquals(View.GONE, activity.findViewById(R.id.rulesText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.postInput).getVisibility());
    }

    @Test
    public void dailyLimitAnsweredWith403ThenCheckedBeforeOpening() {
        MainActivityNew activity = launchSignedIn("Плодовитый");
        // Three secrets written with the same token, outside the app, use up the day while the app
        // still believes some remain.
        for (int i = 1; i <= 3; i++) {
            writeSecret(token, "Секрет номер " + i + ", написанный с другого устройства того же человека сегодня.");
        }
        homeMenu(activity, R.id.action_create_secret);
        tap(screen(activity), activity.getString(R.string.fragment_post_create_rules_agree));
        ((EditText) activity.findViewById(R.id.postInput)).setText(NOTE);
        activity.findViewById(R.id.sendPostBtn).performClick();
        waitUntil("back on main", () -> destination(activity) == R.id.main);
        // The app's count was stale, so it let the screen open; the server refused the send and
        // the create_limit dialog is shown.
        assertTrue(dialogTexts().contains(activity.getString(R.string.create_limit)));
        JsonArray secrets = json(sentNotes(token)).getAsJsonArray("secrets");
        // Still three: the refused fourth was not stored.
        assertEquals(3, secrets.size());

        ShadowDialog.getLatestDialog().dismiss();
        // the next start learns the count from the profile, and the limit is checked before the screen opens
        later();
        MainActivityNew next = launch().get();
        // The next launch reloads the profile, which now reports none left.
        waitUntil("profile reload", () -> UserManager.me().remainSecretsToday == 0);
        homeMenu(next, R.id.action_create_secret);
        // With none left, the menu item keeps the user on main and shows the limit dialog instead
        // of opening the screen.
        assertEquals(R.id.main, destination(next));
        assertTrue(dialogTexts().contains(next.getString(R.string.create_limit)));
    }
}
