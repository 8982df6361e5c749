/*
 * Robolectric tests of the viewed-posts report. FeedUtil keeps the ids of viewed posts in a
 * private set, which these tests read through reflection, and sends them to the server. The first
 * test scrolls a post into view, waits for its id to enter the set, then stops the activity and
 * waits for the report. The second test calls markPostAsViewed and sendViewedPosts directly while
 * it holds the server's store lock, so a post marked after a send has started must go with the
 * next send.
 */
package ru.briberia.android.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.server.StubServer;

/** Secrets that stayed in view for three seconds are reported when the feed stops. */
@RunWith(RobolectricTestRunner.class)
public class ViewedPostsTest extends FeedTest {

    @Test
    public void secretsSeenForThreeSecondsAreSentToTheServer() throws Exception {
        int seen = publish(note("Увиденный"));
        String me = newUser("Смотрящий");
        signIn(me);
        ActivityController<MainActivityNew> controller = launch();
        FeedFragment feed = loadedFeed(controller.get());
        int row = indexOf(feed, seen);
        // The one-second idle lets the smooth scroll finish before the view time starts to count.
        feed.recycler.smoothScrollToPosition(row);
        idleFor(1000);

        Field field = FeedUtil.class.getDeclaredField("viewedPostsIds");
        field.setAccessible(true);
        // field.get returns the live set rather than a copy, so later changes made by FeedUtil
        // show through viewed.
        Set<?> viewed = (Set<?>) field.get(FeedUtil.INSTANCE);
        waitUntil("three seconds in view", () -> viewed.contains(seen));
        // Pausing and then stopping, in lifecycle order, is expected to trigger the report.
        controller.pause().stop();
        // the app empties its set once its own report is answered
        waitUntil("the report", () -> server.viewedPosts(server.userId(me)).contains(seen) && viewed.isEmpty());
    }

    @Test
    public void secretsSeenWhileAReportIsOnItsWayGoWithTheNextReport() throws Exception {
        int first = publish(note("Первый"));
        int second = publish(note("Второй"));
        String me = newUser("Читатель");
        signIn(me);

        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // The test relies on the server locking store while it handles a request. With the lock
        // held, the first report stays in flight while second is marked. After waitForNetwork only
        // first is on the server, and the next send must carry second.
        synchronized (store.get(server)) {
            FeedUtil.INSTANCE.markPostAsViewed(first);
            FeedUtil.INSTANCE.sendViewedPosts();
            FeedUtil.INSTANCE.markPostAsViewed(second);
        }
        waitForNetwork();
        assertTrue(server.viewedPosts(server.userId(me)).contains(first));
        FeedUtil.INSTANCE.sendViewedPosts();
        waitUntil("the next report", () -> server.viewedPosts(server.userId(me)).containsAll(List.of(first, second)));
    }
}
