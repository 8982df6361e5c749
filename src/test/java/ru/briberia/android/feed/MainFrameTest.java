/*
 * Robolectric tests that launch the main activity for a signed-in user and drive its bottom
 * navigation view. They check which destination the tab navigation controller shows, which menu
 * item is selected, and when badges appear on menu items. Each UI action is followed by idle() so
 * queued main-looper work, such as the navigation transaction, runs before the assertion reads the
 * state. The third test starts the activity from an intent that carries a PushNotification and
 * checks which ViewPager page that push selects.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.push.PushNotification;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;

/** The main frame's bottom menu switches between the tab graphs, shows the badges, opens push targets. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest extends FeedTest {

    @Test
    public void bottomMenuOpensEachTabGraphAndShowsBadges() {
        signIn(newUser("Рамка"));
        MainActivityNew activity = launch().get();
        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);

        // The menu must hold exactly five items, so adding or removing a tab breaks this test.
        assertEquals(5, menu.getMenu().size());
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
        // setSelectedItemId runs the same item-selected listener as a tap, so it navigates the tab
        // controller just as a user would.
        menu.setSelectedItemId(R.id.underside_graph);
        idle();
        assertEquals(R.id.underside, tabs(activity).getCurrentDestination().getId());
        // Back from another tab must return to the home destination and also move the menu
        // selection back to home_graph.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
        assertEquals(R.id.home_graph, menu.getSelectedItemId());

        // A count of 3 must show as a numbered badge on the activities item only. A count of 0
        // must remove the badge, so getBadge gives null instead of a badge that reads zero.
        UserManager.setActivityBadge(3);
        idle();
        assertEquals(3, menu.getBadge(R.id.activities_graph).getNumber());
        assertNull(menu.getBadge(R.id.chats_graph));
        UserManager.setActivityBadge(0);
        idle();
        assertNull(menu.getBadge(R.id.activities_graph));
    }

    @Test
    public void shownTabTappedAgainGoesBackToItsFirstScreen() {
        // The category chip navigates deeper inside the home tab. Selecting the already selected
        // home_graph item must then pop back to home rather than stay on the category screen.
        int id = publish(note("Назад к ленте"));
        signIn(newUser("Вернувшийся"));
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);
        holderAt(feed, indexOf(feed, id)).itemView.findViewById(R.id.category).performClick();
        idle();
        assertEquals(R.id.category, tabs(activity).getCurrentDestination().getId());

        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);
        menu.setSelectedItemId(R.id.home_graph);
        idle();
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
    }

    @Test
    public void bestSecretsPushOpensTheBestPageAndHomeAgainTheNewOnes() {
        signIn(newUser("Любитель лучшего"));
        // A BEST_POSTS_OF_THE_LAST_DAY push must open page 1 of the pager. Selecting home
        // afterwards must reset the pager to page 0 and also show the home destination.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class).putExtra(PushNotification.NOTIFICATION_KEY,
                new PushNotification(Map.of("type", PushNotification.BEST_POSTS_OF_THE_LAST_DAY, "message", "Лучшие секреты дня")));
        MainActivityNew activity = launchWith(push);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);
        menu.setSelectedItemId(R.id.home_graph);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
    }
}
