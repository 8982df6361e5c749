/*
 * Drives the underside tab against the server replacement: secrets are seeded as a guest, a user
 * rates them with the buttons, and each test compares the screen and UserManager with what direct
 * server calls return. The helpers share one sequence. underside opens the tab, presses the
 * dialog's negative button and waits for text in the note view; rate clicks a button, waits for
 * the progress bar to hide and then settles. Other tests cover the VIP category picker, the guest
 * and unconfirmed-user paths, the daily limit and a ban.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.categories.CategoriesBottomSheet;

/** The underside tab. */
@RunWith(RobolectricTestRunner.class)
public class UndersideTest extends OtherUsersTest {

    /**
     * Common start of every seeded note; each test appends an index or a word so the notes differ.
     */
    private static final String NOTE = "Секрет изнанки: я никому об этом не рассказывал, но сегодня расскажу всем вам. ";

    /** Opens the underside tab, agrees to the first-visit question and waits for a secret. */
    private static View underside(MainActivityNew activity) {
        openTab(activity, R.id.underside_graph);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        View screen = tab(activity).requireView();
        // The secret comes from the server after the tab opens, so the wait is on the note view
        // holding some text.
        waitUntil("a secret", () -> ((TextView) screen.findViewById(R.id.note)).length() > 0);
        return screen;
    }

    /** A tap on good, bad or skip; waits for the server's answer and the slide to the next secret. */
    private static void rate(View screen, int button) {
        screen.findViewById(button).performClick();
        // The progress bar is visible while the rating request runs. settle then lets the slide to
        // the next secret finish before the next tap.
        waitUntil("the answer", () -> screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        settle();
    }

    @Test
    public void newUserRatesThreeSecrets() {
        // Four secrets are seeded: three get rated and the fourth stays open on screen, which
        // gives 20 − 4 = 16 below.
        for (int i = 0; i < 4; i++) guestSecret(NOTE + i);
        String token = newUser("Оценщица");
        MainActivityNew activity = launchAs(token);
        View screen = underside(activity);

        rate(screen, R.id.thumbUp);
        rate(screen, R.id.thumbDown);
        rate(screen, R.id.next);

        JsonObject me = call(token, "GET", "profile/me").getAsJsonObject("user");
        assertEquals(3, me.get("underside_secrets_count").getAsInt());
        // 20 a day, four shown; the server and the app count alike
        assertEquals(16, UserManager.me().undersideSecretsToday);
        assertEquals(16, me.get("underside_secrets_today").getAsInt());
        // the secret on screen is the one the server holds open for this user
        String open = call(token, "GET", "underside/secret").getAsJsonObject("secret").get("note").getAsString();
        // The app shows the note followed by two line breaks, so the expected text is the server's
        // note plus "\n\n".
        assertEquals(open + "\n\n", ((TextView) screen.findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void vipRatesWithACategory() {
        guestSecret(NOTE + "VIP");
        String token = newUser("Вип");
        // The purchase is recorded on the server replacement and posted to payments before launch,
        // so the user starts as a VIP.
        String purchase = server.recordPurchase("briberia.vip.month");
        call(token, "POST", "payments", "type", "subscription", "data[resource_id]", "briberia.vip.month", "data[purchase_token]", purchase);
        MainActivityNew activity = launchAs(token);
        View screen = underside(activity);

        // Read before rating, so the secret's id and note can be checked after it is published.
        JsonObject secret = call(token, "GET", "underside/secret").getAsJsonObject("secret");

        screen.findViewById(R.id.chooseCategory).performClick();
        idle();
        CategoriesBottomSheet sheet = (CategoriesBottomSheet) tab(activity).getParentFragmentManager().findFragmentByTag(CategoriesBottomSheet.TAG);
        RecyclerView list = sheet.requireDialog().findViewById(R.id.item_list);
        // Position 1 is tapped, so at least two items are awaited. settle lays out the rows so
        // findViewHolderForAdapterPosition returns one.
        waitUntil("the categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        settle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String category = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.performClick();
        idle();
        assertEquals(category, ((TextView) screen.findViewById(R.id.category)).getText().toString());

        rate(screen, R.id.thumbUp);
        assertEquals(1, call(token, "GET", "profile/me").getAsJsonObject("user").get("underside_secrets_count").getAsInt());
        // After a VIP's rating the app holds −1, while the previous test had 16.
        assertEquals(-1, UserManager.me().undersideSecretsToday);
        // more good votes publish the secret in the category the VIP picked
        for (int i = 0; i < 3; i++) {
            // Three fresh users vote good by secret_id, not visit_id.
            call(newUser("Голос " + i), "POST", "underside/rate", "secret_id", secret.get("id").getAsString(), "attitude", "good");
        }
        // A null token reads the posts as a guest; the first post must be this secret.
        JsonObject post = call(null, "GET", "posts").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(secret.get("note"), post.get("note"));
        assertEquals(category, post.get("category_name").getAsString());
    }

    @Test
    public void guestGoesToLoginAndUnconfirmedUserSeesTheLock() {
        pastIntro();
        // With three launches counted, the guest starts on main (compare StartTest), so it is the
        // tab that sends the guest to auth.
        PrefsManager.save("unauthorized_launches_count", 3);
        MainActivityNew guest = launch().get();
        openTab(guest, R.id.underside_graph);
        assertEquals(R.id.auth, tabs(guest).getCurrentDestination().getId());

        // nanoTime makes the e-mail unique between tests.
        String email = "unconfirmed" + System.nanoTime() + "@mail.example";
        // The first sign-up returns only a captcha key. The second repeats it with the answer the
        // server replacement gives for that key, and returns a token for an unconfirmed e-mail.
        String key = call(null, "POST", "auth/sign_up", "type", "email", "email", email, "password", "secret1").get("captcha_key").getAsString();
        String token = call(null, "POST", "auth/sign_up", "type", "email", "email", email, "password", "secret1",
                "captcha_key", key, "captcha", server.captchaAnswer(key)).getAsJsonObject("user").get("auth_token").getAsString();
        MainActivityNew activity = launchAs(token);
        openTab(activity, R.id.underside_graph);
        assertEquals(R.id.placeholder, tabs(activity).getCurrentDestination().getId());
        assertTrue(visibleTexts(tab(activity).requireView()).contains(activity.getString(R.string.iznanka_access)));
    }

    @Test
    public void lastSecretOfTheDayEndsInTheLimitLock() {
        // Twenty secrets, the daily limit used in the first test.
        for (int i = 0; i < 20; i++) guestSecret(NOTE + "лимит " + i);
        String token = newUser("Усердный");
        // 19 of the day's 20 secrets seen on another device, the last of them still open
        for (int i = 0; i < 18; i++) {
            // Each GET opens a secret and returns a visit id; skipping that visit counts the
            // secret as seen.
            String visit = call(token, "GET", "underside/secret").get("visit_id").getAsString();
            call(token, "POST", "underside/rate", "visit_id", visit, "attitude", "skip");
        }
        MainActivityNew activity = launchAs(token);
        // The profile loaded at launch shows one secret left; opening the tab takes it and drops
        // the count to 0.
        assertEquals(1, UserManager.me().undersideSecretsToday);
        View screen = underside(activity);
        assertEquals(0, UserManager.me().undersideSecretsToday);

        // The first next still stays on the underside; the second hits the limit and lands on the
        // placeholder.
        rate(screen, R.id.next);
        assertEquals(R.id.underside, tabs(activity).getCurrentDestination().getId());
        rate(screen, R.id.next);
        assertEquals(R.id.placeholder, tabs(activity).getCurrentDestination().getId());
        assertTrue(visibleTexts(tab(activity).requireView()).contains(activity.getString(R.string.iznanka_day_limit)));
        // Once the limit is reached, the server answers underside/secret with error code 302.
        assertEquals(302, call(token, "GET", "underside/secret").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void bannedUserGoesToBanInfo() {
        String author = newUser("Автор");
        int post = publishedPost(author, NOTE + "бан");
        String token = newUser("Нарушитель");
        MainActivityNew activity = launchAs(token);
        // banned on the server after the profile was loaded: the server answers code 3
        String comment = call(token, "POST", "posts/" + post + "/comments", "text_fixed", "Грубый комментарий")
                .getAsJsonObject("comment").get("id").getAsString();
        // Three complaints from different users on the comment get its author banned on the
        // server.
        for (int i = 0; i < 3; i++) call(newUser("Жалоба " + i), "POST", "comments/" + comment + "/complain");
        openTab(activity, R.id.underside_graph);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The server answers with code 3 and the app navigates to ban_info.
        waitUntil("ban info", () -> destination(activity) == R.id.ban_info);

        // the next start knows it from the profile
        MainActivityNew again = launchAs(token);
        // The relaunch loads the banned flag with the profile, so opening the tab leads straight
        // to ban_info with no dialog to dismiss.
        assertTrue(UserManager.me().banned);
        openTab(again, R.id.underside_graph);
        assertEquals(R.id.ban_info, tabs(again).getCurrentDestination().getId());
    }
}
