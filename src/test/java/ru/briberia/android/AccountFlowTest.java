package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.auth.AuthViewModel;
import ru.briberia.android.ui.auth.DeleteAccountFragment;
import ru.briberia.android.ui.auth.LoginFragment;
import ru.briberia.android.ui.auth.SignInFragment;
import ru.briberia.android.ui.auth.SignUpFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.ui.settings.SettingsFragment;

/** The account's life as a new user lives it: sign up, sign out, sign in again, delete. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends AuthTestBase {

    @Test
    public void newUserSignsUpSignsOutSignsInAgainAndDeletesAccount() {
        startAsGuest();
        assertEquals(R.id.auth, destination(activity));

        // sign up with an e-mail; the server asks for the captcha first
        click(R.id.signUp);
        screen(SignUpFragment.class);
        type(R.id.textview_signup_email, "life@mail.example");
        type(R.id.textview_signup_email_repeat, "life@mail.example");
        type(R.id.textview_signup_password, "secret1");
        click(R.id.email_sign_up);
        DialogManager captcha = dialogManager(screen());
        String key = captcha.requireArguments().getString("captcha_key");
        ((EditText) captcha.requireView().findViewById(R.id.code)).setText(server.captchaAnswer(key));
        captcha.requireView().findViewById(R.id.send_code).performClick();
        waitUntil("main after sign-up", () -> destination(activity) == R.id.main);
        String token = PrefsManager.getString("auth_token");
        assertTrue(server.userId(token) > 0);
        assertEquals("life@mail.example", UserManager.me().email);
        // the new user is asked to confirm the e-mail; not now
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav).getChildFragmentManager().getPrimaryNavigationFragment();
        dialogManager(main).requireView().findViewById(R.id.ty).performClick();
        idle();

        // sign out from the account screen: profile tab, settings, account
        activity.findViewById(R.id.profile_graph).performClick();
        idle();
        screen(ProfileFragment.class);
        openAccount();
        click(R.id.sign_out);
        answer(YES);
        // signed out once the app's own profile reload after the sign-out is answered
        AuthViewModel auth = new ViewModelProvider(activity).get(AuthViewModel.class);
        waitUntil("signed out", () -> !auth.authStateUpdates().getValue().isAuthorized() && screen() instanceof SettingsFragment);
        assertFalse(BribeRiaApp.app().isAuthorized());
        assertEquals(-1, server.userId(token));

        // sign in again: a wrong password shows the server's error, the right one signs in
        tapRow(string(R.string.account));
        screen(LoginFragment.class);
        click(R.id.signIn);
        screen(SignInFragment.class);
        type(R.id.email, "life@mail.example");
        type(R.id.password, "wrong12");
        click(R.id.email_sign_in);
        waitForSnackbar("Неверный e-mail или пароль");
        assertFalse(BribeRiaApp.app().isAuthorized());
        type(R.id.password, "secret1");
        click(R.id.email_sign_in);
        screen(ProfileFragment.class);
        token = PrefsManager.getString("auth_token");
        assertTrue(server.userId(token) > 0);

        // delete the account: the app restarts as a guest
        openAccount();
        click(R.id.deleteAccount);
        screen(DeleteAccountFragment.class);
        click(R.id.deleteAccount);
        answer(YES);
        waitUntil("restart", () -> activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(activity.getComponentName(), restart.getComponent());
        assertEquals(-1, server.userId(token));
        assertFalse(BribeRiaApp.app().isAuthorized());
    }
}
