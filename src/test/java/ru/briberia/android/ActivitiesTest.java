/*
 * Exercises the main screen's activities tab with data set up through inherited helpers before the
 * app starts. The server turns a published secret and its comments into event rows, and the tab's
 * badge counts them. Opening the tab clears the badge, and the rows and avatars open the comments,
 * the post or a profile. A clear empties the list on the server and in the app, and the tab sends
 * a guest to login and a PIN user to the PIN screen. The two static helpers open the tab and find
 * a row by its exact text.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;

/** The activities tab. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends OtherUsersTest {

    /** Opens the tab and waits for the list. */
    private static RecyclerView activities(MainActivityNew activity) {
        openTab(activity, R.id.activities_graph);
        RecyclerView list = tab(activity).requireView().findViewById(R.id.recycler);
        // Needs at least one item, so calling this for a user without events times out after 30 s.
        waitUntil("the activities", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    /**
     * Searches only the rows laid out as children of the list, so a row scrolled out of view is
     * not found; the error then lists the texts that are shown.
     */
    private static View row(RecyclerView list, String legend) {
        // Compares the whole legendChunks text, so the expected legend must include the name, the
        // verb and the quoted comment.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.legendChunks);
            if (text != null && legend.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + legend + " in " + visibleTexts(list));
    }

    @Test
    public void commentOnMySecretShowsUpOpensAndClears() {
        String author = newUser("Автор секрета");
        int post = publishedPost(author, "Я каждое утро здороваюсь с соседским котом, а с соседом ни разу не здоровался.");
        call(newUser("Комментатор"), "POST", "posts/" + post + "/comments", "text_fixed", "Кот того стоит");
        MainActivityNew activity = launchAs(author);
        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);
        // Two unread events: the secret's publication and the comment, the same two rows the next
        // test opens.
        assertEquals(2, menu.getBadge(R.id.activities_graph).getNumber());

        RecyclerView list = activities(activity);
        assertTrue(visibleTexts(list).contains(activity.getString(R.string.new_events)));
        // Opening the tab marks the events as seen: the user's counter drops to 0 and the bottom
        // menu removes its badge instead of showing zero.
        assertEquals(0, UserManager.me().activityBadge);
        assertNull(menu.getBadge(R.id.activities_graph));

        row(list, "Комментатор прокомментировал(а) ваш секрет: «Кот того стоит»").performClick();
        idle();
        assertEquals(R.id.post_comments, destination(activity));
        // The comments screen is opened for the post the event refers to, passed as the postId
        // argument.
        assertEquals(post, activity.getBaseNavController().getCurrentBackStackEntry().getArguments().getInt("postId"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        View screen = tab(activity).requireView();
        // The clear action asks first; the positive button of the latest dialog confirms it.
        screen.findViewById(R.id.clearNotifications).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled on the server with the author's token, since the deletion runs as a request the
        // app sends.
        waitUntil("cleared on the server", () -> call(author, "GET", "activities").getAsJsonArray("activities").size() == 0);
        settle();
        assertTrue(visibleTexts(screen).contains(activity.getString(R.string.empty_notifications)));

        // back on the tab at once, once the app has its answer: the list is asked again, not taken from before the clear
        waitForNetwork();
        menu.setSelectedItemId(R.id.home_graph);
        idle();
        menu.setSelectedItemId(R.id.activities_graph);
        idle();
        // Reselecting the tab starts a new request, so its answer must arrive before the empty
        // text can be checked.
        waitForNetwork();
        assertTrue(visibleTexts(tab(activity).requireView()).contains(activity.getString(R.string.empty_notifications)));
    }

    @Test
    public void approvedSecretOpensThePostAndAvatarTheProfile() {
        String author = newUser("Автор");
        int post = publishedPost(author, "Я до сих пор храню билет в кино с нашего первого свидания, а она его не помнит.");
        call(newUser("Читатель"), "POST", "posts/" + post + "/comments", "text_fixed", "Трогательно");
        MainActivityNew activity = launchAs(author);
        RecyclerView list = activities(activity);

        row(list, "Ваш секрет опубликован").performClick();
        idle();
        assertEquals(R.id.single_post, destination(activity));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Going back can rebuild the tab's views, so the list is looked up again instead of
        // reusing the earlier RecyclerView.
        list = activities(activity);
        // The avatar inside the row (its placeholder view) has its own click, which opens the
        // commenter's profile rather than the post.
        row(list, "Читатель прокомментировал(а) ваш секрет: «Трогательно»").findViewById(R.id.placeholder).performClick();
        idle();
        assertEquals(R.id.profile, destination(activity));
    }

    @Test
    public void guestGoesToLoginAndPinGuardsTheList() {
        pastIntro();
        // Stored before the launch, so the guest's app starts with this count.
        PrefsManager.save("unauthorized_launches_count", 3);
        MainActivityNew guest = launch().get();
        openTab(guest, R.id.activities_graph);
        // The guest is stopped inside the tabs graph, at its auth destination.
        assertEquals(R.id.auth, tabs(guest).getCurrentDestination().getId());

        String token = newUser("С пин-кодом");
        MainActivityNew activity = launchAs(token);
        // The PIN is saved after the launch but before the tab is opened, so it is checked when
        // the tab is chosen.
        PrefsManager.save("pin_code", "1234");
        openTab(activity, R.id.activities_graph);
        assertEquals(R.id.pin_code, tabs(activity).getCurrentDestination().getId());
    }
}
