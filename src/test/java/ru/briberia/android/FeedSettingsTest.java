/*
 * Exercises the feed settings screen opened from the profile's settings menu. The first test
 * unchecks too many categories and expects a warning, then saves a valid choice and reads it back
 * from the server's profile/categories. The second test holds the stub server's store object
 * locked while the user opens the settings and moves on to the black list, then checks that the
 * categories still show after going back. Rows are driven by position through tapRow, so both
 * tests depend on the row layout given at the item count.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.settings.FeedSettingsFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.server.StubServer;

/** The feed's categories and underside secrets, from the profile's settings. */
@RunWith(RobolectricTestRunner.class)
public class FeedSettingsTest extends SecretScreensBase {

    @Test
    public void keepsAtLeastFourCategoriesAndSavesTheChoice() {
        MainActivityNew activity = launchSignedIn("Настройщик");
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.profile_graph);
        // The profile must be on screen before its toolbar can be read.
        waitUntil("profile", () -> shown(activity, ProfileFragment.class) != null);
        Toolbar toolbar = shown(activity, ProfileFragment.class).requireView().findViewById(R.id.toolbar);
        // Fires the settings menu item directly, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
        tap(screen(activity), activity.getString(R.string.feed_settings));
        waitUntil("categories", () -> textView(screen(activity), "Любовь") != null);
        RecyclerView list = activity.findViewById(R.id.recycler);
        int rows = list.getAdapter().getItemCount(); // header, choose all, underside, 12 categories, save

        // Positions 3 to 11 are the first nine categories. Turning them off leaves three active,
        // one under the minimum of four.
        for (int position = 3; position < 12; position++) tapRow(list, position); // 9 of 12 off
        // The last row is the save button.
        tapRow(list, rows - 1);
        assertTrue(dialogTexts().contains(activity.getString(R.string.min_category_count)));
        // button1 is the dialog's positive button, which dismisses the warning and leaves the
        // screen open.
        dialogView().findViewById(android.R.id.button1).performClick();

        // Selecting all turns every category back on before the final choice.
        tapRow(list, 1); // choose all
        // Position 3 is the first category, Любовь.
        tapRow(list, 3); // Любовь off
        tapRow(list, 2); // no underside secrets in the feed
        tapRow(list, rows - 1);
        // The settings list shows the feed settings title again once the categories screen has
        // saved and closed.
        waitUntil("saved and closed", () -> textView(screen(activity), activity.getString(R.string.feed_settings)) != null);

        JsonObject saved = json(call("GET", "profile/categories", token, null));
        assertTrue(saved.get("hide_underside_in_posts").getAsBoolean());
        for (JsonElement category : saved.getAsJsonArray("categories")) {
            JsonObject c = category.getAsJsonObject();
            // Every category must be active except Любовь. The name is the failure message, so a
            // failure names the wrong category.
            assertEquals(c.get("name").getAsString(), !"Любовь".equals(c.get("name").getAsString()), c.get("active").getAsBoolean());
        }
    }

    @Test
    public void categoriesThatArriveWhileAnotherScreenIsOpenAreShownOnReturn() throws Exception {
        MainActivityNew activity = launchSignedIn("Торопыга");
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.profile_graph);
        waitUntil("profile", () -> shown(activity, ProfileFragment.class) != null);
        Toolbar toolbar = shown(activity, ProfileFragment.class).requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
        // the server answers only once the user has gone on to the black list
        Field store = StubServer.class.getDeclaredField("store");
        // The store field is private, so reflection opens it. Its value is used below as a
        // monitor.
        store.setAccessible(true);
        FeedSettingsFragment settings;
        // The lock is held until the navigation to the black list has run, and it is released when
        // the block ends.
        synchronized (store.get(server)) {
            tap(screen(activity), activity.getString(R.string.feed_settings));
            settings = shown(activity, FeedSettingsFragment.class);
            NavHostFragment.findNavController(settings).navigate(R.id.black_list);
            idle();
        }
        waitForNetwork();
        // The settings fragment's view is gone while the black list is shown, so the late answer
        // arrives with no view.
        assertNull(settings.getView());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Going back rebuilds the view, and the categories that came in meanwhile must appear.
        waitUntil("categories", () -> textView(screen(activity), "Любовь") != null);
    }

    /**
     * Scrolls first because findViewByPosition only returns rows that are laid out, and it would
     * return null for an off-screen position.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        row.performClick();
        idle();
    }
}
