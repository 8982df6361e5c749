/*
 * Checks which ad rows the feed mixes in, counting two kinds: ad-network containers and posts
 * flagged as internal ads. A guest whose stored unauthorized launch count is 10 gets a network ad
 * row that loads and shows its sponsored marks. A guest at 5 gets no network row but one internal
 * ad. A signed-in user's two ad rows vanish after a VIP purchase and a refresh past the cache.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.ads.PostNativeAdContainer;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.ads.NativeAdViewHolder;
import ru.briberia.android.ui.feed.FeedFragment;

/** Ad rows in the feed for guests past the launch count, none once the user has VIP. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdsTest extends FeedTest {

    /**
     * Counts rows of both ad kinds.
     */
    private static int adRows(FeedFragment feed) {
        int count = 0;
        for (Object row : rows(feed)) {
            // && binds tighter than ||, so the cast runs only on rows that are PostModel.
            if (row instanceof PostNativeAdContainer || row instanceof PostModel && ((PostModel) row).isInternalAd()) count++;
        }
        return count;
    }

    @Test
    public void guestPastTenLaunchesSeesTheAdNetworkRow() {
        publish(note("Для рекламы"));
        pastIntro();
        // The guest launch counter is stored before launch so the app reads it at start.
        PrefsManager.save("unauthorized_launches_count", 10);
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);

        int row = firstIndexOf(feed, PostNativeAdContainer.class);
        // The ad row is expected below at least one other row, never at index 0.
        assertTrue("no ad row", row > 0);
        // Scrolling it into view binds the holder, which starts the ad loading.
        holderAt(feed, row);
        // Both the container must hold a loaded ad and the row must be laid out with a height
        // before its marks are checked.
        waitUntil("the ad", () -> ((PostNativeAdContainer) rows(feed).get(row)).containsAd()
                && ((NativeAdViewHolder) holderAt(feed, row)).itemView.getHeight() > 0);
        View ad = ((NativeAdViewHolder) holderAt(feed, row)).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.sponsored).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.question_mark).getVisibility());
        // The guest sees no option to turn ads off.
        assertEquals(View.GONE, ad.findViewById(R.id.disable_ads).getVisibility());
    }

    @Test
    public void guestWithFewerLaunchesSeesNoAdNetworkRow() {
        publish(note("Для гостя без рекламы"));
        pastIntro();
        PrefsManager.save("unauthorized_launches_count", 5);
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);

        assertEquals(-1, firstIndexOf(feed, PostNativeAdContainer.class));
        // Below the threshold the feed still carries one internal ad post.
        assertEquals(1, adRows(feed));
    }

    @Test
    public void vipUserGetsNoAdRows() {
        publish(note("Для будущего VIP"));
        String me = newUser("Будущий VIP");
        signIn(me);
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);
        // Before the purchase a signed-in user gets two ad rows.
        assertEquals(2, adRows(feed));

        String purchase = server.recordPurchase("briberia.vip.month");
        // The query carries data[resource_id] and data[purchase_token] URL-encoded, with the token
        // the server replacement recorded.
        call(me, "POST", "payments?platform=android&type=subscription&data%5Bresource_id%5D=briberia.vip.month&data%5Bpurchase_token%5D="
                + purchase);
        // The refreshed feed must come from the server, not the cached answer made before the
        // purchase.
        afterTheCacheExpires();
        pullToRefresh(feed);
        // Waits for the refresh to end as well, so the ad count is read from the reloaded list.
        waitUntil("the feed without ads", () -> !feed.swipeRefreshLayout.isRefreshing() && adRows(feed) == 0);
    }
}
