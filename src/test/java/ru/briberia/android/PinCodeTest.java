/*
 * Robolectric tests of the PIN code set from the settings screen. A new PIN must be entered twice
 * and matching, and the stored value is never the typed digits. Once set, the PIN guards the
 * profile's bookmarks, and the settings row opens a sheet to change it (old PIN, then new) or
 * delete it (current PIN). A mismatch or a wrong PIN keeps the screen open with an error, and the
 * forgotten-PIN reset signs the user out.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;

/** The PIN code, set in the settings, guarding a section of the profile. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeTest extends SettingsAppTest {

    /**
     * Each test sets this right after launch; both helpers below read it, so they must be called
     * only after that.
     */
    private MainActivityNew activity;

    /**
     * Valid only while no PIN is stored: with one set, the same row opens a sheet instead of the
     * entry screen.
     */
    private void createPin(String pin) {
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.pin_code));
        assertEquals(R.id.pin_code, tabDestination(activity));
        typePin(activity, pin);
        assertTrue(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.re_enter_pin_code)));
        // The second entry confirms the first; when it matches, the screen returns to settings.
        typePin(activity, pin);
    }

    /**
     * Switches to the profile tab and opens bookmarks; idle lets the navigation to the guarded
     * screen, or to the PIN screen, finish.
     */
    private void openBookmarks() {
        tab(activity, R.id.profile_graph);
        shown(activity).requireView().findViewById(R.id.bookmarksBtn).performClick();
        idle();
    }

    @Test
    public void pinIsCreatedTwiceGuardsBookmarksThenChangesAndGoes() {
        signedIn("pin@mail.example");
        activity = launch().get();

        createPin("1234");
        assertEquals(R.id.settings, tabDestination(activity));
        String stored = PrefsManager.getString("pin_code");
        // The stored value is non-empty but not the plain digits "1234".
        assertFalse(stored.isEmpty());
        assertNotEquals("1234", stored);

        activity.onBackPressed();
        idle();
        openBookmarks();
        // Bookmarks do not open directly: the PIN screen comes first and names the section it
        // guards.
        assertEquals(R.id.pin_code, tabDestination(activity));
        assertTrue(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.bookmarks)));
        typePin(activity, "1234");
        assertEquals(R.id.bookmarks, tabDestination(activity));

        activity.onBackPressed();
        idle();
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.pin_code));
        // With a PIN stored, the settings row offers a change or a delete in a bottom sheet.
        tapSheetItem(activity, activity.getString(R.string.change_pin));
        // The old PIN is asked first, then the new one.
        typePin(activity, "1234");
        assertTrue(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.enter_new_pin_code)));
        typePin(activity, "5678");
        assertEquals(R.id.settings, tabDestination(activity));
        // A different PIN leaves a different stored value.
        assertNotEquals(stored, PrefsManager.getString("pin_code"));

        tapRow(shown(activity).requireView(), activity.getString(R.string.pin_code));
        // Deleting also needs the current PIN, after which the stored value is empty.
        tapSheetItem(activity, activity.getString(R.string.delete_pin));
        typePin(activity, "5678");
        assertEquals(R.id.settings, tabDestination(activity));
        assertTrue(PrefsManager.getString("pin_code").isEmpty());
    }

    @Test
    public void changingThePinToTheSameOneSavesItAndLeaves() {
        signedIn("pin-same@mail.example");
        activity = launch().get();
        createPin("1234");
        String stored = PrefsManager.getString("pin_code");

        tapRow(shown(activity).requireView(), activity.getString(R.string.pin_code));
        tapSheetItem(activity, activity.getString(R.string.change_pin));
        typePin(activity, "1234");
        typePin(activity, "1234");
        assertEquals(R.id.settings, tabDestination(activity));
        // Changing 1234 to 1234 leaves exactly the value stored before, and the screen still
        // returns to settings.
        assertEquals(stored, PrefsManager.getString("pin_code"));
    }

    @Test
    public void repeatMustMatchWrongPinKeepsBookmarksShutAndForgottenPinSignsOut() {
        String token = signedIn("pin-rules@mail.example");
        activity = launch().get();

        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.pin_code));
        // Two different entries (1234, then 4321) save nothing and bring the first prompt back.
        typePin(activity, "1234");
        typePin(activity, "4321");
        assertEquals(activity.getString(R.string.pin_code_error_not_match), snackbar(activity));
        assertTrue(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.enter_pin_code)));
        assertTrue(PrefsManager.getString("pin_code").isEmpty());
        typePin(activity, "1234");
        typePin(activity, "1234");
        assertFalse(PrefsManager.getString("pin_code").isEmpty());

        activity.onBackPressed();
        idle();
        openBookmarks();
        // A wrong PIN keeps the PIN screen, shows the error and empties the entry field.
        typePin(activity, "4321");
        assertEquals(R.id.pin_code, tabDestination(activity));
        assertEquals(activity.getString(R.string.pin_code_error), snackbar(activity));
        assertEquals("", ((TextView) shown(activity).requireView().findViewById(R.id.pin_code)).getText().toString());

        // The reset link asks for confirmation; its positive button signs the user out.
        shown(activity).requireView().findViewById(R.id.reset_pin_code).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("signed out", () -> !BribeRiaApp.app().isAuthorized());
        assertEquals(R.id.auth, destination(activity));
        assertTrue(PrefsManager.getString("pin_code").isEmpty());
        // After the reset the server no longer maps the old token to a user, and the local PIN is
        // cleared.
        assertEquals(-1, server.userId(token));
    }
}
