/*
 * Robolectric tests that open the chats tab against the test server and check who gets in. An
 * e-mail sign-up left unconfirmed sees the locked placeholders, whose links lead to the FAQ and to
 * billing. A guest is sent to sign in, and a stored PIN is asked for before any chat text shows. A
 * user who is otherwise locked still gets a received message as an open chat and can reply to it.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;

/** Who may not chat (or open the underside) sees the locked placeholder; guests go to login. */
@RunWith(RobolectricTestRunner.class)
public class LockedChatsTest extends ChatTestBase {

    /** Signs up by e-mail from another device, leaving the e-mail unconfirmed; returns the token. */
    private static String unconfirmedUser(String email) {
        // The first sign-up request carries no captcha; its answer holds the captcha_key, which
        // must come back with its answer in a second request.
        JsonObject captcha = api("POST", "auth/sign_up?type=email&password=secret1&email=" + email, null);
        String key = captcha.get("captcha_key").getAsString();
        // The token sits under "user" in the second answer; nothing confirms the e-mail
        // afterwards, so the account stays unconfirmed.
        return api("POST", "auth/sign_up?type=email&password=secret1&email=" + email + "&captcha_key=" + key
                + "&captcha=" + server.captchaAnswer(key), null).getAsJsonObject("user").get("auth_token").getAsString();
    }

    @Test
    public void unconfirmedUserSeesTheLockedPlaceholdersWithHelpAndVip() {
        String token = unconfirmedUser("locked1@mail.example");
        MainActivityNew activity = openChats(token);
        View root = activity.getWindow().getDecorView();

        // Both the title and the text of the disabled-chats placeholder must be present, not just
        // one of them.
        assertTrue(texts(activity).containsAll(List.of(activity.getString(R.string.chats_access_disabled_title),
                activity.getString(R.string.chats_access_disabled_text))));
        tap(root, activity.getString(R.string.fragment_content_placeholder_about_levels), false);
        assertEquals(R.id.faq, destination(activity));
        assertTrue(texts(activity).contains(activity.getString(R.string.faq_levels)));
        // Back returns from the FAQ to the chats placeholder; idle lets the navigation finish
        // before the next lookup.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        View buy = activity.findViewById(R.id.button_account_card_buy);
        // Asks the scrolling parents to bring the whole buy button into view, so the tap by text
        // below finds it on screen.
        buy.requestRectangleOnScreen(new Rect(0, 0, buy.getWidth(), buy.getHeight()), true);
        idle();
        tap(root, activity.getString(R.string.fragment_content_placeholder_buy), false);
        assertEquals(R.id.billing, destination(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.underside_graph);
        idle();
        assertTrue(texts(activity).contains(activity.getString(R.string.iznanka_access)));
        tap(root, activity.getString(R.string.fragment_content_placeholder_about_underside), false);
        assertTrue(texts(activity).contains(activity.getString(R.string.faq_iznanka)));
    }

    @Test
    public void guestGoesToLogin() {
        pastIntro();
        // Only this preference is set before launch; the test never signs in, so the chats tab
        // sees a guest.
        PrefsManager.save("unauthorized_launches_count", 5);
        MainActivityNew activity = launch().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.chats_graph);
        idle();
        assertTrue(texts(activity).contains(activity.getString(R.string.sign_in)));
    }

    @Test
    public void aSetPinIsAskedBeforeTheChats() {
        String token = newUser("Анна");
        // Another user writes to Анна first, so there is chat text the PIN screen must keep
        // hidden.
        write(newUser("Борис"), server.userId(token), "Секретный разговор");
        // The PIN is put straight into preferences and never typed; the test only checks that the
        // view with id one shows and the message text does not.
        PrefsManager.save("pin_code", "1234");
        MainActivityNew activity = openChats(token);
        assertTrue(activity.findViewById(R.id.one).isShown());
        assertFalse(texts(activity).contains("Секретный разговор"));
    }

    @Test
    public void aMessageReceivedOpensChatsAndTheReply() {
        String token = unconfirmedUser("locked2@mail.example");
        // The server id of the unconfirmed user is the recipient of Борис's message.
        int id = server.userId(token);
        // write returns the chat id, which is used at the end to read the chat's messages back
        // from the server.
        int chatId = write(newUser("Борис"), id, "Добро пожаловать!");

        MainActivityNew activity = openChats(token);
        // The chat list loads asynchronously, so the test polls until the message text appears.
        waitUntil("the chat", () -> texts(activity).contains("Добро пожаловать!"));
        tap(activity.getWindow().getDecorView(), "Добро пожаловать!", false);
        waitUntil("the open chat", () -> destination(activity) == R.id.chat
                && find(activity.findViewById(R.id.recycler), "Добро пожаловать!") != null);
        send(activity, "Спасибо");
        // The reply is checked on the server, not in the view, so it must really have been sent.
        waitUntil("the reply kept", () -> api("GET", "chat_messages?chat_id=" + chatId, token).toString().contains("Спасибо"));
    }
}
