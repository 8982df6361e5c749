/*
 * Drives the account screen of a signed-in e-mail user against the in-process server, in three
 * steps. It links a VK account that another sign-up already holds, removes the e-mail login, then
 * links a new e-mail. Each step acts on the shown screen through the base helpers and waits for a
 * status text or the in-memory user to change. Where the result lives on the server, it is checked
 * with direct api calls.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.auth.AccountLinksFragment;
import ru.briberia.android.ui.auth.EmailLinkFragment;
import ru.briberia.android.ui.profile.ProfileFragment;

/** The account screen's links: VK linked (taken from another account on code 203), e-mail unlinked and linked anew. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinksTest extends AuthTestBase {

    /**
     * Reads a status text of the shown screen; the cast fails if the id is not a TextView.
     */
    private String status(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void linksVkAndReplacesEmailLogin() {
        // A separate user signs up with VK id 4004 first, so linking that id later finds it
        // attached elsewhere; that user's token is kept to read its profile at the end.
        String elsewhere = api("POST", "auth/sign_up?type=vk&token=vk-t&user_id=4004", null).getAsJsonObject("user").get("auth_token").getAsString();
        startSignedIn(server.createUser("links@mail.example", "secret1", "Связи"));
        activity.findViewById(R.id.profile_graph).performClick();
        idle();
        screen(ProfileFragment.class);
        openAccount();
        // Before any linking, the registration status shows the account's e-mail.
        assertEquals("links@mail.example", status(R.id.registration_status));

        // the VK account belongs to another user: the app asks, then takes it over
        click(R.id.vk_layout);
        // Hands back the VK result for the same id 4004 signed up above, which is what makes the
        // app ask before taking the account over.
        vkSignedIn(4004, "vk-token-4004");
        assertEquals(string(R.string.social_network_already_attached, string(R.string.vk)),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        answer(YES);
        waitUntil("VK linked", () -> "id4004".equals(status(R.id.vk_status)));
        // After the takeover the other user's profile JSON has no vk_name, so get returns null.
        assertNull(api("GET", "profile/me", elsewhere).getAsJsonObject("user").get("vk_name"));

        // with VK linked, the e-mail login may go
        click(R.id.email_layout);
        answer(YES);
        // The in-memory user loses its e-mail only once the app has the server's answer; polling
        // it avoids reading the screen too early.
        waitUntil("e-mail unlinked", () -> UserManager.me().email == null);
        assertEquals("Не выставлены", status(R.id.registration_status));

        // and a new one is linked
        click(R.id.email_layout);
        screen(EmailLinkFragment.class);
        type(R.id.email, "relinked@mail.example");
        type(R.id.email_repeat, "relinked@mail.example");
        type(R.id.password, "secret2");
        click(R.id.attach_email);
        screen(AccountLinksFragment.class);
        waitUntil("e-mail linked", () -> "relinked@mail.example".equals(status(R.id.registration_status)));
        // The api helper returns an error's JSON as well, so a "user" key is what shows that the
        // new e-mail and password sign in.
        assertTrue(api("POST", "auth/sign_in?type=email&email=relinked@mail.example&password=secret2", null).has("user"));
    }
}
