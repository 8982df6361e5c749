/*
 * Robolectric tests of e-mail sign-up that drive SignUpFragment through the AuthTestBase helpers
 * and answer the captcha the server issues; server.captchaAnswer gives the expected answer for a
 * key, so a test can send either a wrong or a right one. The first test also follows the two
 * agreement links and, once on the main screen, changes the address in the e-mail confirmation
 * dialog. The second recreates the activity while the captcha is up and answers it in the restored
 * dialog.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.auth.CaptchaFragment;
import ru.briberia.android.ui.auth.SignUpFragment;
import ru.briberia.android.ui.dialogs.DialogManager;

/** Sign-up by e-mail with the captcha (codes 127, 128) and its links; the e-mail dialogs it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AuthTestBase {

    @Test
    public void wrongCaptchaGetsNewOneThenNewUserIsAskedToConfirmEmail() throws Exception {
        startAsGuest();
        click(R.id.signUp);
        SignUpFragment signUp = screen(SignUpFragment.class);

        // the agreement and the privacy policy open in the browser
        TextView description = (TextView) view(R.id.description);
        // The description is Spanned text holding exactly two ClickableSpans; clicking each must
        // start an ACTION_VIEW intent.
        ClickableSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(description);
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }

        type(R.id.textview_signup_email, "captcha@mail.example");
        type(R.id.textview_signup_email_repeat, "captcha@mail.example");
        type(R.id.textview_signup_password, "secret1");
        click(R.id.email_sign_up);
        DialogManager dialog = dialogManager(signUp);
        String firstKey = dialog.requireArguments().getString("captcha_key");
        String answer = server.captchaAnswer(firstKey);
        // The answer sent is always wrong: if the right one is "00000" the test sends "11111",
        // otherwise "00000".
        sendCaptcha(dialog, answer.equals("00000") ? "11111" : "00000");
        waitForSnackbar(string(R.string.incorrect_code));

        // A wrong answer makes the dialog show a new captcha; its key differs and the server no
        // longer knows the old key, so the old answer cannot be reused.
        String key = shownCaptchaKey(dialog);
        assertNotEquals(firstKey, key);
        assertNull(server.captchaAnswer(firstKey));
        sendCaptcha(dialog, server.captchaAnswer(key));
        waitUntil("main", () -> destination(activity) == R.id.main);
        assertEquals("captcha@mail.example", UserManager.me().email);

        // the new user is asked to confirm the address and may change it there
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav).getChildFragmentManager().getPrimaryNavigationFragment();
        // The confirmation dialog is taken from the main screen's fragment; tapping edit_email
        // brings up the e-mail field, which is waited for before typing.
        View confirm = dialogManager(main).requireView();
        confirm.findViewById(R.id.edit_email).performClick();
        idle();
        waitUntil("e-mail field", () -> confirm.findViewById(R.id.email) != null);
        ((EditText) confirm.findViewById(R.id.email)).setText("changed@mail.example");
        confirm.findViewById(R.id.send_code).performClick();
        waitUntil("e-mail changed", () -> "changed@mail.example".equals(UserManager.me().email));
        // After the change the dialog shows the changed-address message and still offers the
        // change_email action.
        waitUntil("sent message", () -> visibleTexts(confirm).contains(string(R.string.email_has_changed_confirm)));
        assertTrue(visibleTexts(confirm).contains(string(R.string.change_email)));
    }

    @Test
    public void captchaShownWhenTheScreenTurnsStaysAndSignsUp() {
        startAsGuest();
        click(R.id.signUp);
        type(R.id.textview_signup_email, "turned@mail.example");
        type(R.id.textview_signup_email_repeat, "turned@mail.example");
        type(R.id.textview_signup_password, "secret1");
        click(R.id.email_sign_up);
        // The key is read from the dialog's arguments before the activity is recreated, because
        // the answer must match this key.
        String key = dialogManager(screen(SignUpFragment.class)).requireArguments().getString("captcha_key");

        activity.recreate();
        idle();
        // recreate leaves the old reference pointing at a destroyed activity, so the resumed one
        // is taken from the lifecycle monitor.
        activity = (MainActivityNew) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        DialogManager dialog = dialogManager(screen(SignUpFragment.class));
        // The restored dialog's toolbar title shows the captcha is still up, and the first key's
        // answer must sign up, so the key survives recreation.
        assertEquals(string(R.string.confirmation), ((TextView) dialog.requireView().findViewById(R.id.toolbar_title)).getText().toString());
        sendCaptcha(dialog, server.captchaAnswer(key));
        waitUntil("signed up", () -> "turned@mail.example".equals(UserManager.me().email));
        // Once signed up, the captcha dialog must be detached.
        waitUntil("captcha closed", () -> !dialog.isAdded());
    }

    /**
     * Types the code into the dialog's code field and taps send_code, then lets the main looper
     * run so the server's answer is handled.
     */
    private void sendCaptcha(DialogManager dialog, String code) {
        ((EditText) dialog.requireView().findViewById(R.id.code)).setText(code);
        dialog.requireView().findViewById(R.id.send_code).performClick();
        idle();
    }

    /** The key of the captcha the dialog shows now (the screen keeps it to send with the answer). */
    private static String shownCaptchaKey(DialogManager dialog) throws Exception {
        // The key is read from the private captchaKey field of the CaptchaFragment child by
        // reflection; with no such child it fails with an AssertionError.
        for (Fragment child : dialog.getChildFragmentManager().getFragments()) {
            if (child instanceof CaptchaFragment) {
                Field key = CaptchaFragment.class.getDeclaredField("captchaKey");
                key.setAccessible(true);
                return (String) key.get(child);
            }
        }
        throw new AssertionError("no captcha shown");
    }
}
