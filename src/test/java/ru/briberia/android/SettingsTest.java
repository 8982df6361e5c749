/*
 * Robolectric tests that sign a user in and open the settings from the profile tab's toolbar menu,
 * using the SettingsAppTest helpers, then drive the settings rows, choice dialogs and lists and
 * check both the screen and what PrefsManager stored. The text-settings test first publishes two
 * secrets through the server's HTTP API so that the feed has posts, then changes the note size and
 * clipping and measures post text back on the home tab. The notification test turns a type off,
 * waits until the server reports it, changes another type over HTTP with the same token, and
 * relaunches to check both switches.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.feed.adapter.holders.PostViewHolder;

/** Settings, text settings and notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsAppTest {

    @Test
    public void settingsKeepCommentOrderShareTheAppAndSwitchToNightTheme() {
        signedIn("settings@mail.example");
        MainActivityNew activity = launch().get();
        openSettings(activity);
        // openSettings navigates inside the tabs' NavController, so the settings are a tab
        // destination and not a separate activity.
        assertEquals(R.id.settings, tabDestination(activity));
        List<String> rows = visibleTexts(shown(activity).requireView());
        assertTrue(rows.contains(activity.getString(R.string.created)));
        assertTrue(rows.contains(activity.getString(R.string.notifications_settings)));

        tapRow(shown(activity).requireView(), activity.getString(R.string.default_comments));
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        // The order dialog stores the index of the checked item, so picking item 1 and pressing OK
        // must read back as 1 and show the R.string.old label in the row.
        shadowOf(order.getListView()).performItemClick(1);
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, PrefsManager.getInt("default_comments_position"));
        assertTrue(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.old)));

        tapRow(shown(activity).requireView(), activity.getString(R.string.share_with_friends));
        // getNextStartedActivity takes the next queued start from the application; the share row
        // starts a chooser whose EXTRA_INTENT carries the app url as its text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.app_url),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // The night theme row stores MODE_NIGHT_YES and recreates the activity, so the old
        // instance is destroyed and the new one is looked up as the resumed activity.
        tapRow(shown(activity).requireView(), activity.getString(R.string.night_theme));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PrefsManager.getInt("night_mode"));
        assertTrue(activity.isDestroyed());
        MainActivityNew recreated = (MainActivityNew) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, and the recreated
        // activity must still be on the settings destination.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(R.id.settings, tabDestination(recreated));
    }

    @Test
    public void cancelledCommentOrderIsNotSavedByALaterOk() {
        signedIn("order@mail.example");
        MainActivityNew activity = launch().get();
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.default_comments));
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is checked but the dialog is closed with the neutral button, so nothing should be
        // stored.
        shadowOf(order.getListView()).performItemClick(2);
        order.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        tapRow(shown(activity).requireView(), activity.getString(R.string.default_comments));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, PrefsManager.getInt("default_comments_position"));
        assertFalse(visibleTexts(shown(activity).requireView()).contains(activity.getString(R.string.best)));
    }

    @Test
    public void noteSizeAndClippingChosenInTextSettingsAreKeptForTheFeed() {
        // The loop appends until the note is at least 900 characters, so clipping has text to act
        // on; the second, short secret gives the feed more than one post.
        StringBuilder longNote = new StringBuilder("Длинный секрет.");
        while (longNote.length() < 900) longNote.append(" Очень длинная история, которую не видно целиком.");
        publishedSecret(longNote.toString());
        publishedSecret("Короткий секрет над длинным: каждый вечер я пересчитываю ступеньки в подъезде.");
        signedIn("text@mail.example");
        MainActivityNew activity = launch().get();
        // The feed has to show more than one child before the settings are opened, because the
        // size check at the end needs several posts.
        waitUntil("the feed", () -> shownFeed(activity) != null && shownFeed(activity).recycler.getChildCount() > 1);
        openSettings(activity);
        tapRow(shown(activity).requireView(), activity.getString(R.string.text_settings));
        assertEquals(R.id.text_settings, tabDestination(activity));

        View screen = shown(activity).requireView();
        assertTrue(visibleTexts(screen).contains("Обычный"));
        // The size and clip rows are taken by position in the screen's ViewGroup; the clip row's
        // title assertion catches any change in that order.
        View sizeRow = ((android.view.ViewGroup) screen).getChildAt(1);
        View clipRow = ((android.view.ViewGroup) screen).getChildAt(2);
        assertEquals(activity.getString(R.string.clip_note), ((android.widget.TextView) clipRow.findViewById(R.id.title)).getText().toString());
        sizeRow.performClick();
        idle();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the size list is 19, shown as its label; both FeedUtil and the font_size pref
        // must hold 19.
        shadowOf(sizes.getListView()).performItemClick(4);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(visibleTexts(screen).contains("Еще больше"));
        assertEquals(19f, FeedUtil.INSTANCE.getNoteSize(), 0f);
        assertEquals(19f, PrefsManager.getFloat("font_size"), 0f);

        // Clipping is flipped relative to its current value, so the check holds whatever the
        // starting state is.
        boolean clipping = FeedUtil.INSTANCE.isNoteClippingEnabled();
        clipRow.performClick();
        idle();
        assertEquals(!clipping, FeedUtil.INSTANCE.isNoteClippingEnabled());
        assertEquals(!clipping, PrefsManager.getBool("feed_is_need_to_clip_note"));

        tab(activity, R.id.home_graph);
        RecyclerView feed = shownFeed(activity).recycler;
        List<Float> shownSizes = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            // Only PostViewHolder rows are measured; other holders in the feed are skipped.
            if (feed.getChildViewHolder(feed.getChildAt(i)) instanceof PostViewHolder) {
                shownSizes.add(((TextView) feed.getChildAt(i).findViewById(R.id.text)).getTextSize());
            }
        }
        // FeedUtil keeps its values in a shared INSTANCE, so they are set back before the
        // assertions, which keeps later tests unaffected even if an assertion here fails.
        FeedUtil.INSTANCE.setNoteSize(15f);
        FeedUtil.INSTANCE.setNoteClippingEnabled(clipping);
        assertTrue(shownSizes.size() > 1);
        for (float size : shownSizes) {
            // getTextSize is in pixels, so the expected 19 sp is converted with the display
            // metrics and compared within 0.01.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, activity.getResources().getDisplayMetrics()), size, 0.01f);
        }
    }

    /** The resumed feed page of the home tab. */
    private static FeedFragment shownFeed(MainActivityNew activity) {
        // The home tab's fragment holds the feed pages as children, and only the resumed page
        // counts; null means no page is ready yet, which waitUntil treats as keep waiting.
        for (Fragment page : shown(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof FeedFragment && page.isResumed()) return (FeedFragment) page;
        }
        return null;
    }

    @Test
    public void notificationTypeTurnedOffStaysOffAfterRestart() {
        String token = signedIn("notify@mail.example");
        ActivityController<MainActivityNew> first = launch();
        openSettings(first.get());
        tapRow(shown(first.get()).requireView(), first.get().getString(R.string.notifications_settings));
        assertEquals(R.id.notifications_settings, tabDestination(first.get()));
        // The types list is loaded from the server, so the row must appear before it is tapped;
        // tapping it flips its switch.
        waitUntil("types loaded", () -> visibleTexts(shown(first.get()).requireView()).contains("Личные сообщения"));
        tapRow(shown(first.get()).requireView(), "Личные сообщения");
        first.get().onBackPressed();
        // After leaving the screen, the test polls the server's JSON until chat_message comes back
        // with value false.
        waitUntil("server kept it", () -> call("GET", "profile/notifications", token)
                .contains("\"type\":\"chat_message\",\"title\":\"Личные сообщения\",\"value\":false"));
        // The first activity is destroyed before the outside change to reply, so the second launch
        // can only learn about it from the server.
        first.pause().stop().destroy();
        // another device turns the replies off
        call("PUT", "profile/notifications?notifications[reply]=false", token);

        MainActivityNew again = launch().get();
        openSettings(again);
        tapRow(shown(again).requireView(), again.getString(R.string.notifications_settings));
        View row = rowOf(shown(again).requireView(), "Личные сообщения");
        // The chat message switch is already off on opening; the reply switch is checked only
        // after the server's list has reached the notifications_settings pref.
        assertFalse(((Switch) row.findViewById(R.id.is_active)).isChecked());
        waitUntil("the server's settings loaded", () -> PrefsManager.getString("notifications_settings")
                .contains("\"type\":\"reply\",\"title\":\"Ответы на мои комментарии\",\"value\":false"));
        assertFalse(((Switch) rowOf(shown(again).requireView(), "Ответы на мои комментарии").findViewById(R.id.is_active)).isChecked());
    }
}
