/*
 * Robolectric tests of sign-in and sign-up with the vk and fb buttons, where the AuthTestBase
 * helpers vkSignedIn and facebookSignedIn complete the outside sign-in with a given id or token,
 * and the app's alert is then answered with YES. Accounts that must already exist are created
 * first by a direct auth/sign_up API call, and its user id is later compared with
 * UserManager.me(). The last test saves a live token before sign-up and checks that the app signs
 * that session out on the server and still ends signed in as the new account.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.auth.AuthViewModel;
import ru.briberia.android.ui.auth.LoginFragment;
import ru.briberia.android.ui.auth.SignInFragment;
import ru.briberia.android.ui.auth.SignUpFragment;
import ru.briberia.android.ui.profile.ProfileFragment;

/** Sign-in and sign-up with VK (stand-in) and Facebook (real SDK), with the codes 113, 114, 122, 125, 126. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends AuthTestBase {

    /**
     * Text of the shown alert's android.R.id.message view.
     */
    private String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void vkSignInOfUnknownAccountOffersVkSignUp() {
        startAsGuest();
        click(R.id.signIn);
        screen(SignInFragment.class);
        click(R.id.vk_sign_in);
        // The vk id 1001 has no account on the server, so sign-in shows account_not_found; YES
        // signs up, and vkName is built from that id.
        vkSignedIn(1001, "vk-token-1001");

        assertEquals(string(R.string.account_not_found), alertMessage());
        answer(YES);
        waitUntil("main", () -> destination(activity) == R.id.main);
        assertEquals("id1001", UserManager.me().vkName);
        // The stored token maps to a user id above 0 only while it belongs to a live user; a
        // signed-out token gives -1.
        assertTrue(server.userId(PrefsManager.getString("auth_token")) > 0);
    }

    /** From the profile tab the signed-in user lands on the profile. */
    @Test
    public void vkSignUpOfRegisteredAccountOffersSignIn() {
        // The account is created through the API before the app starts; pastIntro and three
        // unauthorized launches set up a guest launch whose profile tab shows LoginFragment.
        int id = api("POST", "auth/sign_up?type=vk&token=vk-t&user_id=3003", null).getAsJsonObject("user").get("id").getAsInt();
        pastIntro();
        PrefsManager.save("unauthorized_launches_count", 3);
        activity = launch().get();
        activity.findViewById(R.id.profile_graph).performClick();
        idle();
        screen(LoginFragment.class);
        click(R.id.signUp);
        screen(SignUpFragment.class);
        click(R.id.vk_sign_up);
        vkSignedIn(3003, "vk-token-3003");

        // The alert names the provider; YES signs in to the existing account and ends on
        // ProfileFragment with the id created above.
        assertEquals(string(R.string.user_with_this_account_is_exit, string(R.string.vk)), alertMessage());
        answer(YES);
        screen(ProfileFragment.class);
        assertEquals(id, UserManager.me().id);
    }

    @Test
    public void facebookSignInOfUnknownAccountOffersSignUp() {
        startAsGuest();
        click(R.id.signIn);
        screen(SignInFragment.class);
        click(R.id.fb_sign_in);
        // The same fb token is used twice: sign-in finds no account, YES opens SignUpFragment, and
        // fb_sign_up with that token creates it.
        facebookSignedIn("fb-new");

        assertEquals(string(R.string.account_not_found), alertMessage());
        answer(YES);
        screen(SignUpFragment.class);
        click(R.id.fb_sign_up);
        facebookSignedIn("fb-new");
        waitUntil("main", () -> destination(activity) == R.id.main);
        assertEquals("Facebook", UserManager.me().fbName);
        assertTrue(server.userId(PrefsManager.getString("auth_token")) > 0);
    }

    @Test
    public void facebookSignUpOfRegisteredAccountOffersSignIn() {
        int id = api("POST", "auth/sign_up?type=fb&token=fb-known", null).getAsJsonObject("user").get("id").getAsInt();
        startAsGuest();
        click(R.id.signUp);
        screen(SignUpFragment.class);
        click(R.id.fb_sign_up);
        facebookSignedIn("fb-known");

        // Sign-up with a token already registered offers sign-in; YES reaches main as the account
        // created through the API.
        assertEquals(string(R.string.user_with_this_account_is_exit, string(R.string.fb)), alertMessage());
        answer(YES);
        waitUntil("main", () -> destination(activity) == R.id.main);
        assertEquals(id, UserManager.me().id);
    }

    /** A session still open on the device (code 122): the app signs it out, then signs up again (Facebook) or lets the user retry (e-mail). */
    @Test
    public void signUpWithSessionOpenSignsOutFirst() {
        startAsGuest();
        click(R.id.signUp);
        screen(SignUpFragment.class);

        // Another user's token saved in prefs plays the part of a session still open on the
        // device.
        String open = server.createUser("open@mail.example", "secret1", "Открыт");
        PrefsManager.save("auth_token", open);
        type(R.id.textview_signup_email, "second@mail.example");
        type(R.id.textview_signup_email_repeat, "second@mail.example");
        type(R.id.textview_signup_password, "secret1");
        AuthViewModel auth = new ViewModelProvider(activity).get(AuthViewModel.class);
        // The auth state is captured before the tap, so a later different value shows a new auth
        // event was posted.
        Object before = auth.authStateUpdates().getValue();
        click(R.id.email_sign_up);
        // signed out once the app's own profile reload after the sign-out is answered (a new auth event)
        waitUntil("signed out", () -> server.userId(open) == -1 && auth.authStateUpdates().getValue() != before);
        assertFalse(BribeRiaApp.app().isAuthorized());
        screen(SignUpFragment.class);

        // A second open session is set up before the fb sign-up to check the same sign-out on that
        // path.
        String other = server.createUser("other@mail.example", "secret1", "Другой");
        PrefsManager.save("auth_token", other);
        click(R.id.fb_sign_up);
        facebookSignedIn("fb-after-122");
        waitUntil("main", () -> destination(activity) == R.id.main);
        waitForNetwork();
        // The old token is revoked, yet the app must stay authorized with the new account rather
        // than be left a guest.
        assertEquals(-1, server.userId(other));
        // signed in as the new account, not left a guest by the old session's sign-out
        assertTrue(BribeRiaApp.app().isAuthorized());
        // Signing in through the API with the same fb token returns the new account's id, which
        // must match the user of the token the app stored.
        int id = api("POST", "auth/sign_in?type=fb&token=fb-after-122", null).getAsJsonObject("user").get("id").getAsInt();
        assertEquals(id, server.userId(PrefsManager.getString("auth_token")));
    }
}
