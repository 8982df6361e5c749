/*
 * Robolectric tests of the login screen and its password reset. Sign in and sign up each open
 * their screen flagged as opened from the start, and guest entry asks for confirmation before
 * landing on main, still unauthorized. The reset form takes over the e-mail typed on sign-in and
 * shows the server's answer for a known and an unknown address. The last test checks that the
 * email and password API calls keep the password out of the URL.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.ui.auth.PasswordResetsFragment;
import ru.briberia.android.ui.auth.SignInFragment;
import ru.briberia.android.ui.auth.SignUpFragment;
import ru.briberia.android.ui.widgets.MaterialTextInputView;

/** The login screen's three ways on, the password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends AuthTestBase {

    @Test
    public void loginScreenLeadsToSignInSignUpOrOnAsGuest() {
        startAsGuest();
        assertEquals(R.id.auth, destination(activity));
        // The start screen shows no toolbar.
        assertEquals(View.GONE, view(R.id.toolbar).getVisibility());

        click(R.id.signIn);
        // Each button passes isOpenedFromStart as true in the arguments of the screen it opens.
        assertTrue(screen(SignInFragment.class).requireArguments().getBoolean("isOpenedFromStart"));
        // Back returns to the start screen before the next button is tried.
        activity.onBackPressed();
        idle();
        click(R.id.signUp);
        assertTrue(screen(SignUpFragment.class).requireArguments().getBoolean("isOpenedFromStart"));
        activity.onBackPressed();
        idle();

        click(R.id.unauthAccess);
        // Guest entry first shows an alert whose first visible text is the guest-entry warning;
        // YES confirms it.
        assertEquals(string(R.string.unauth_enter_alert), visibleTexts(alert().getWindow().getDecorView()).get(0));
        answer(YES);
        assertEquals(R.id.main, destination(activity));
        // Even after landing on main, the guest is not authorized.
        assertFalse(BribeRiaApp.app().isAuthorized());
        // From main, back finishes the activity instead of returning to the login screen.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgottenPasswordIsSentToKnownAddressOnly() {
        // The user is created on the server, so the reset address is a known one.
        server.createUser("reset@mail.example", "secret1", "Сброс");
        startAsGuest();
        click(R.id.signIn);
        screen(SignInFragment.class);
        type(R.id.email, "reset@mail.example");

        click(R.id.pass_resets);
        screen(PasswordResetsFragment.class);
        // The address typed on the sign-in screen is carried into the reset form.
        assertEquals("reset@mail.example",
                ((MaterialTextInputView) view(R.id.textinputview_resetpassword_email)).getInputEditText().getText().toString());
        click(R.id.button_reset_password);
        waitForSnackbar(string(R.string.email_was_sent_to, "reset@mail.example"));

        // An address with no account gets the server's error text shown in a snackbar.
        type(R.id.textinputview_resetpassword_email, "nobody@mail.example");
        click(R.id.button_reset_password);
        waitForSnackbar("Пользователь с таким e-mail не найден");
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotInTheUrl() {
        startAsGuest();
        // request() gives the built HTTP request, so only its URL is inspected.
        assertFalse(BribeRiaApp.getApi().signInByEmail("in@mail.example", "secret1").request().url().toString().contains("secret1"));
        assertFalse(BribeRiaApp.getApi().signUpByEmail("up@mail.example", "secret2", java.util.Map.of()).request().url().toString().contains("secret2"));
        assertFalse(BribeRiaApp.getApi().editProfile(java.util.Map.of("user[password]", "secret3")).request().url().toString().contains("secret3"));
    }
}
