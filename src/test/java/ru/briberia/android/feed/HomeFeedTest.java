/*
 * Exercises the three home pages through the real app against the server replacement. secrets()
 * publishes 21 posts once per class, so paging tests can scroll past the first page to the oldest
 * one. The tests cover first load and paging, an offline start and retry, and the new-posts button
 * and pull-to-refresh once the cache has expired. They also cover resuming near the last viewed
 * post, the Best period and Random category filters, and a direct FeedController load into its
 * cache.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.briberia.android.R;
import ru.briberia.android.models.LoadMore;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedController;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;

/** The home feed pages New / Best / Random with paging, refresh, resume and filters. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends FeedTest {
    /**
     * Id of the first post published by secrets(); 0 until then, and static so later tests of the
     * class skip publishing again.
     */
    private static int oldest;

    /** 21 secrets, one more than a page, published once for this class. */
    private static void secrets() {
        if (oldest != 0) return;
        oldest = publish(note("Старый секрет"));
        // Twenty more after the first make 21.
        for (int i = 2; i <= 21; i++) publish(note("Секрет " + i));
    }

    /** The first post of the feed (other tests may have written newer ones). */
    private static PostModel firstPost(FeedFragment feed) {
        // Skips non-post rows, including PostModel rows whose isPost is false, and returns the
        // first true post.
        for (Object row : rows(feed)) if (row instanceof PostModel && ((PostModel) row).isPost()) return (PostModel) row;
        throw new AssertionError("no post in the feed");
    }

    @Test
    public void feedShowsNewestSecretsAndPagesDown() {
        secrets();
        signIn(newUser("Читатель ленты"));
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);

        assertEquals(FragmentType.FEED, feed.type);
        PostModel top = firstPost(feed);
        // The top post matches the first post of the server's own list, asked for as a guest.
        assertEquals(call(null, "GET", "posts").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsInt(), top.id);
        assertTrue(screen(activity).contains(top.note));
        // The oldest post lies beyond the first page.
        assertEquals(-1, indexOf(feed, oldest));

        // Scrolls to the last row on every poll, which asks for the next page until the oldest
        // post arrives.
        waitUntil("the next page", () -> {
            feed.recycler.scrollToPosition(feed.adapter.getItemCount() - 1);
            return indexOf(feed, oldest) > 0;
        });
        // Older posts follow newer ones.
        assertTrue(indexOf(feed, oldest) > indexOf(feed, top.id));

        // Tapping the toolbar scrolls the list back to the top; 2000 ms of looper time lets the
        // scroll finish.
        activity.findViewById(R.id.toolbar).performClick();
        idleFor(2000);
        assertEquals(0, ((LinearLayoutManager) feed.recycler.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void offlineStartShowsTheOfflineStateAndRetryLoadsTheFeed() {
        int fresh = publish(note("Виден после сети"));
        signIn(newUser("Без сети"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored before retrying.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivityNew activity = launch().get();
        FeedFragment feed = shownFeed(activity);
        View retry = activity.findViewById(R.id.error_button);
        assertTrue(retry.isShown());
        // Offline, no adapter is ever built, so nothing was loaded.
        assertEquals(null, feed.adapter);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        loadedFeed(activity);
        // After retry, the post published before launch is present.
        assertTrue(indexOf(feed, fresh) >= 0);
        assertFalse(retry.isShown());
    }

    @Test
    public void newPostsButtonAndPullToRefreshBringNewerSecrets() {
        secrets();
        signIn(newUser("Ждущий"));
        ActivityController<MainActivityNew> controller = launch();
        MainActivityNew activity = controller.get();
        FeedFragment feed = loadedFeed(activity);
        Button showNewPosts = activity.findViewById(R.id.showNewPosts);
        assertFalse(showNewPosts.isShown());

        int fresh = publish(note("Новый после запуска"));
        // Waits past the 5-second cache so the check on resume reaches the server.
        afterTheCacheExpires();
        // Pausing and resuming triggers the check for newer posts.
        controller.pause().resume();
        waitUntil("the new posts button", () -> {
            // Each poll advances the looper 200 ms so the button's appearance can run.
            idleFor(200);
            return showNewPosts.isShown();
        });
        showNewPosts.performClick();
        waitUntil("the newest post on top", () -> indexOf(feed, fresh) >= 0 && !feed.swipeRefreshLayout.isRefreshing());
        // Showing new posts resets the last viewed id to 0.
        assertEquals(0, FeedUtil.INSTANCE.getLastViewedPostId());

        int later = publish(note("Ещё новее"));
        afterTheCacheExpires();
        pullToRefresh(feed);
        waitUntil("the refreshed feed", () -> indexOf(feed, later) >= 0);
        // The later post appears above the earlier fresh one.
        assertTrue(indexOf(feed, later) < indexOf(feed, fresh));
    }

    @Test
    public void reopenedFeedResumesNearTheLastViewedSecret() {
        secrets();
        signIn(newUser("Возвращающийся"));
        ActivityController<MainActivityNew> first = launch();
        FeedFragment feed = loadedFeed(first.get());
        int top = firstPost(feed).id;
        // Binding a row 12 below the top makes a post other than the top one the last viewed.
        holderAt(feed, indexOf(feed, top) + 12);
        // Destroying the activity leaves the last viewed id set, as checked next.
        first.pause().stop().destroy();

        int lastViewed = FeedUtil.INSTANCE.getLastViewedPostId();
        assertTrue(lastViewed > 0);
        MainActivityNew activity = launch().get();
        FeedFragment again = loadedFeed(activity);
        assertTrue(indexOf(again, lastViewed) >= 0);
        // The reopened list starts at its last viewed post, with a loader row 0 in place of the
        // newer posts above.
        assertEquals(LoadMore.INSTANCE, rows(again).get(0));
        LinearLayoutManager layout = (LinearLayoutManager) again.recycler.getLayoutManager();
        int shown = indexOf(again, lastViewed);
        // The last viewed post lies within the visible range.
        assertTrue(layout.findFirstVisibleItemPosition() <= shown && shown <= layout.findLastVisibleItemPosition());

        // Scrolling to the loader at the top fetches the newer page, which holds the old top post.
        waitUntil("the newer page above", () -> {
            again.recycler.scrollToPosition(0);
            return indexOf(again, top) >= 0;
        });
        assertTrue(indexOf(again, top) < indexOf(again, lastViewed));
    }

    @Test
    public void bestPeriodAndRandomCategoryFiltersReloadTheirPages() {
        // The category id is found by name; if none is named so it stays 0 and the post is
        // published with no category.
        int jokeCategory = 0;
        for (com.google.gson.JsonElement c : call(null, "GET", "categories").getAsJsonArray("categories")) {
            if ("Смешное".equals(c.getAsJsonObject().get("name").getAsString())) jokeCategory = c.getAsJsonObject().get("id").getAsInt();
        }
        int joke = publish(note("Смешной случай"), jokeCategory);
        signIn(newUser("Фильтрующий"));
        MainActivityNew activity = launch().get();
        loadedFeed(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        Button filters = activity.findViewById(R.id.filtersBtn);
        // The filter button is hidden on the New page.
        assertFalse(filters.isShown());

        pager.setCurrentItem(1);
        FeedFragment best = loadedFeed(activity);
        idleFor(300);
        assertEquals(FragmentType.BEST, best.type);
        // Best opens on the day period.
        assertEquals(activity.getString(R.string.of_day), filters.getText().toString());
        filters.performClick();
        tapInDialog(activity.getString(R.string.of_all_time));
        // All time switches Best's query to /top.
        waitUntil("the best of all time", () -> "/top".equals(best.query) && !best.swipeRefreshLayout.isRefreshing());
        assertEquals(activity.getString(R.string.of_all_time), filters.getText().toString());

        pager.setCurrentItem(2);
        FeedFragment random = loadedFeed(activity);
        idleFor(300);
        // Random opens on all categories.
        assertEquals(activity.getString(R.string.all_categories), filters.getText().toString());
        try {
            Thread.sleep(600); // the button takes one tap in 500 ms
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        filters.performClick();
        tapInDialog("Смешное");
        String categoryQuery = "category_id=" + jokeCategory;
        // The chosen category shows up as a query suffix, and the joke post must be loaded.
        waitUntil("the random secrets of the category", () -> random.query.endsWith(categoryQuery)
                && !random.swipeRefreshLayout.isRefreshing() && indexOf(random, joke) >= 0);
        // Every post row on the filtered page belongs to the chosen category.
        for (Object row : rows(random)) {
            if (row instanceof PostModel && ((PostModel) row).isPost()) assertEquals("Смешное", ((PostModel) row).categoryName);
        }
        assertEquals("Смешное", filters.getText().toString());
    }

    @Test
    public void feedControllerLoadsTheFeedOfAQuery() {
        secrets();
        launch().get();
        // Loads the plain feed query "" as type FEED, with no extra parameters and offset 0.
        FeedController.INSTANCE.loadFeed("", FragmentType.FEED, new HashMap<>(), 0);
        // The answer is cached under the same query key.
        waitUntil("the feed", () -> FeedController.INSTANCE.getFeedCache().get("") != null);
        // No request is still active once the answer is cached.
        assertTrue(FeedController.INSTANCE.getActiveFeedRequests().isEmpty());
    }
}
