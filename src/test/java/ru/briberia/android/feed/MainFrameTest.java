package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;

/** J13: the main frame's bottom menu switches between the tab graphs and shows the badges. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest extends FeedTest {

    @Test
    public void bottomMenuOpensEachTabGraphAndShowsBadges() {
        signIn(newUser("Рамка"));
        MainActivityNew activity = launch().get();
        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);

        assertEquals(5, menu.getMenu().size());
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
        menu.setSelectedItemId(R.id.underside_graph);
        idle();
        assertEquals(R.id.underside, tabs(activity).getCurrentDestination().getId());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.home, tabs(activity).getCurrentDestination().getId());
        assertEquals(R.id.home_graph, menu.getSelectedItemId());

        UserManager.setActivityBadge(3);
        idle();
        assertEquals(3, menu.getBadge(R.id.activities_graph).getNumber());
        assertNull(menu.getBadge(R.id.chats_graph));
        UserManager.setActivityBadge(0);
        idle();
        assertNull(menu.getBadge(R.id.activities_graph));
    }
}
