/*
 * Checks the prompt row the feed inserts after its first post, and the folding of pinned posts.
 * Each prompt test seeds three posts, a new signed-in user and a stored launch count through
 * launchAfterLaunches. Stored prefs then pick the prompt. With none set, the feed-settings
 * question shows; with feed_settings_status "yes" and launches_after_config_feed_settings 2, the
 * like-the-app question shows. Answers are checked through the destination or the started intent
 * and the prefs they save. The pinned test pins a post on the server and unpins it in finally.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.FeedPrompt;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.feed.adapter.holders.PinnedPostViewHolder;

/** The prompts in the feed and the pinned secrets that fold and reveal. */
@RunWith(RobolectricTestRunner.class)
public class FeedPromptsTest extends FeedTest {

    private MainActivityNew launchAfterLaunches(int launches) {
        // Three posts give the prompt a first post to follow.
        for (int i = 0; i < 3; i++) publish(note("Для подсказки " + i));
        signIn(newUser("Давний"));
        // The launch count is stored before launch so the app reads it when building the feed.
        PrefsManager.save("app_launches_count", launches);
        return launch().get();
    }

    /** The prompt row, which the feed puts right after its first post. */
    private static View prompt(FeedFragment feed) {
        // If the prompt is missing, indexOf gives -1 and the lookup of row -2 throws, failing the
        // test there.
        int row = rows(feed).indexOf(FeedPrompt.INSTANCE);
        assertTrue(rows(feed).get(row - 1) instanceof PostModel);
        return holderAt(feed, row).itemView;
    }

    @Test
    public void editFeedPromptOpensFeedSettings() {
        MainActivityNew activity = launchAfterLaunches(8);
        FeedFragment feed = loadedFeed(activity);
        View prompt = prompt(feed);

        // Answering yes opens feed settings and records "yes", the value that lets the other
        // prompt tests reach the rating question.
        tapText(prompt, activity.getString(R.string.yes_edit));

        assertEquals(R.id.feed_settings, destination(activity));
        assertEquals("yes", PrefsManager.getString("feed_settings_status"));
    }

    @Test
    public void likeTheAppPromptLeadsToRatingOrToWritingUs() {
        PrefsManager.save("feed_settings_status", "yes");
        PrefsManager.save("launches_after_config_feed_settings", 2);
        MainActivityNew activity = launchAfterLaunches(8);
        FeedFragment feed = loadedFeed(activity);
        View prompt = prompt(feed);
        assertTrue(visibleTexts(prompt).contains(activity.getString(R.string.do_you_like_the_app)));

        tapText(prompt, activity.getString(R.string.yes));
        // Advances the main looper 500 ms before the follow-up answer is tapped inside the same
        // prompt view.
        idleFor(500);
        tapText(prompt, activity.getString(R.string.good));

        // The good answer starts the store page for the app's own package and records "yes".
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ru.briberia.android", market.getDataString());
        assertEquals("yes", PrefsManager.getString("app_rate_status"));
        // Once answered, the prompt row leaves the list.
        assertFalse(rows(feed).contains(FeedPrompt.INSTANCE));
    }

    @Test
    public void dislikingTheAppOffersToWriteToUs() {
        PrefsManager.save("feed_settings_status", "yes");
        PrefsManager.save("launches_after_config_feed_settings", 2);
        MainActivityNew activity = launchAfterLaunches(8);
        FeedFragment feed = loadedFeed(activity);
        View prompt = prompt(feed);

        tapText(prompt, activity.getString(R.string.no));
        idleFor(500);
        tapText(prompt, activity.getString(R.string.write));

        // The started intent is a chooser wrapping a SENDTO mail intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("no", PrefsManager.getString("app_rate_status"));
    }

    @Test
    public void pinnedSecretFoldsAndReveals() {
        // The pin is set on the server before sign-in so the first load holds it.
        int pinned = publish(note("Закреплённый"));
        server.pinPost(pinned, true);
        try {
            signIn(newUser("Видящий закреп"));
            MainActivityNew activity = launch().get();
            FeedFragment feed = loadedFeed(activity);
            // A pinned post is bound to PinnedPostViewHolder, which the cast relies on.
            PinnedPostViewHolder holder = holderAt(feed, indexOf(feed, pinned));
            assertTrue(visibleTexts(holder.itemView).contains(note("Закреплённый")));

            holder.itemView.findViewById(R.id.more).performClick();
            // Fold is picked from the menu's sheet.
            tapInDialog(activity.getString(R.string.fold));
            idleFor(1000);
            // Folded ids live in FeedUtil's set, which the base class clears before each test.
            assertTrue(FeedUtil.INSTANCE.getFoldedFixedPostsIds().contains(pinned));
            // The holder is looked up again, as the row may be bound to another holder after the
            // change.
            holder = holderAt(feed, indexOf(feed, pinned));
            assertFalse(visibleTexts(holder.itemView).contains(note("Закреплённый")));

            tapText(holder.itemView, activity.getString(R.string.reveal_fixed_post));
            holder = holderAt(feed, indexOf(feed, pinned));
            assertTrue(visibleTexts(holder.itemView).contains(note("Закреплённый")));
            // Revealing removes the id from the folded set.
            assertFalse(FeedUtil.INSTANCE.getFoldedFixedPostsIds().contains(pinned));
        } finally {
            // Unpinning in finally keeps the pinned post out of feeds loaded by later tests.
            server.pinPost(pinned, false);
        }
    }
}
