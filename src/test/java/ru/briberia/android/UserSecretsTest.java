/*
 * Tests the screen of the user's own secrets, reached from the profile. A pending secret is edited
 * and then hidden, the published tab lists the published secret, and an edit saved after
 * publication is refused. Each test seeds data through server calls, launches signed in, and
 * checks the outcome by reading secrets/not_published or secrets/published back from the server.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.other.EditFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.ui.secrets.UserSecretsFragment;

/** My secrets, not yet published and published; edit one, hide one. */
@RunWith(RobolectricTestRunner.class)
public class UserSecretsTest extends ProfileAppTest {

    /**
     * Created through POST secrets, so it stays unpublished until a test publishes it.
     */
    private static final String PENDING = "Секрет, который ещё ждёт своей очереди на Изнанке и пока никем не прочитан.";
    private static final String EDITED = "Секрет, который я переписал: теперь он честнее и длиннее, чем был раньше, правда.";

    /**
     * Switches to the profile tab, taps its secrets button and waits for the secrets screen.
     */
    private UserSecretsFragment openMySecrets(MainActivityNew activity) {
        tab(activity, R.id.profile_graph);
        ProfileFragment profile = waitForScreen(activity, ProfileFragment.class);
        click(profile.getView().findViewById(R.id.secretsBtn));
        return waitForScreen(activity, UserSecretsFragment.class);
    }

    @Test
    public void editAndHideAnUnpublishedSecretSeePublishedOnes() {
        String token = newUser("Автор Секретов");
        // publishPost makes this secret published at once, while PENDING stays pending.
        publishPost(token, "Этот секрет уже прочитали на Изнанке и опубликовали, его видят все.");
        call("POST", "secrets", token, "note", PENDING);
        MainActivityNew activity = startSignedIn(token);

        UserSecretsFragment secrets = openMySecrets(activity);
        waitUntil("pending secret", () -> visibleTexts(secrets.getView()).contains(PENDING));
        click(secrets.getView().findViewById(R.id.more));
        clickInDialog(R.string.to_edit);
        EditFragment editor = waitForScreen(activity, EditFragment.class);
        ((EditText) editor.getView().findViewById(R.id.postInput)).setText(EDITED);
        // Saving through the toolbar menu item returns to the secrets screen. The server's pending
        // list then holds the edited note.
        menu(editor.getView().findViewById(R.id.toolbar), R.id.menu_edit_save);
        waitForScreen(activity, UserSecretsFragment.class);
        JsonArray pending = call("GET", "secrets/not_published", token).getAsJsonArray("secrets");
        assertEquals(EDITED, pending.get(0).getAsJsonObject().get("note").getAsString());

        // Hiding takes two clicks on hide: the menu action and then its confirmation.
        click(top(activity).getView().findViewById(R.id.more));
        clickInDialog(R.string.hide);
        clickInDialog(R.string.hide);
        // The empty text appears at once; the server's side of the hide is awaited separately on
        // the next line.
        assertTrue(visibleTexts(top(activity).getView()).contains(activity.getString(R.string.empty_my_not_published_secrets)));
        waitUntil("hidden", () -> call("GET", "secrets/not_published", token).getAsJsonArray("secrets").size() == 0);
        // Going back and reopening builds a new screen from the server, which shows that the hide
        // persisted.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        UserSecretsFragment again = openMySecrets(activity);
        waitUntil("still hidden", () -> visibleTexts(again.getView()).contains(activity.getString(R.string.empty_my_not_published_secrets)));

        // Tapping the published title moves the pager to page 1. Its page fragment is found by the
        // "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
        clickText(again.getView(), activity.getString(R.string.published));
        ViewPager pager = again.getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View page = again.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView();
        waitUntil("published secret", () -> shownTexts(page).contains("Этот секрет уже прочитали на Изнанке и опубликовали, его видят все."));
    }

    /** A secret published while its author edits it can't be changed any more (server code 731). */
    @Test
    public void aSecretPublishedMeanwhileCantBeEdited() {
        String token = newUser("Медленный Автор");
        call("POST", "secrets", token, "note", PENDING);
        // The id is read from the server so the secret can be published by id while the editor is
        // open.
        int secretId = call("GET", "secrets/not_published", token).getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt();
        MainActivityNew activity = startSignedIn(token);

        UserSecretsFragment secrets = openMySecrets(activity);
        waitUntil("pending secret", () -> visibleTexts(secrets.getView()).contains(PENDING));
        click(secrets.getView().findViewById(R.id.more));
        clickInDialog(R.string.to_edit);
        EditFragment editor = waitForScreen(activity, EditFragment.class);
        // Published after the editor opened but before the save.
        publish(token, secretId);
        ((EditText) editor.getView().findViewById(R.id.postInput)).setText(EDITED);
        menu(editor.getView().findViewById(R.id.toolbar), R.id.menu_edit_save);

        // After good dismisses the refusal, the app returns to the list, and the server keeps the
        // note as PENDING.
        waitUntil("refusal", () -> dialogTexts().contains("Этот секрет больше нельзя изменить"));
        clickInDialog(R.string.good);
        waitForScreen(activity, UserSecretsFragment.class);
        assertEquals(PENDING, call("GET", "secrets/published", token).getAsJsonArray("secrets").get(0).getAsJsonObject().get("note").getAsString());
    }
}
