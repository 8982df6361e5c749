/*
 * Walks a first launch through the intro slides with the next button until the login screen
 * appears. It then checks that the first-launch flag is cleared and that the sign-in, sign-up and
 * guest-access choices are shown.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;

/** The intro and the login screen it ends on (its three choices). */
@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTest {

    @Test
    public void slidesEndOnLoginScreenWithItsThreeChoices() {
        MainActivityNew activity = launch().get();
        assertEquals(R.id.intro, destination(activity));

        Button next = activity.findViewById(R.id.button_next);
        // At most four taps, and the loop stops as soon as the destination leaves the intro, so a
        // shorter intro still passes.
        for (int slide = 0; slide < 4 && destination(activity) == R.id.intro; slide++) {
            next.performClick();
            idle();
        }

        assertEquals(R.id.auth, destination(activity));
        // Finishing the intro clears the first-launch preference, so it will not show again.
        assertFalse(PrefsManager.getBool("is_first_launch"));
        assertEquals(activity.getString(R.string.sign_in), ((Button) activity.findViewById(R.id.signIn)).getText().toString());
        assertEquals(activity.getString(R.string.sign_up), ((Button) activity.findViewById(R.id.signUp)).getText().toString());
        // The third choice, access without an account, must be visible too.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.unauthAccess).getVisibility());
    }
}
