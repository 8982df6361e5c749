/*
 * Robolectric tests of an underside secret row shown among feed posts. Each test creates one
 * published post and one written but unrated secret so that the feed holds an UndersideSecret row,
 * which undersideRow finds by type. One test votes with thumb_up and checks the model, the message
 * on screen and the vote stored on the server. The other opens the row's explanation dialog and
 * then the configure_feed item of its menu.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.R;
import ru.briberia.android.models.feed.UndersideSecret;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.adapter.holders.UndersideSecretViewHolder;

/** A secret of the underside inside the feed: thumbs, "configure feed", the explanation. */
@RunWith(RobolectricTestRunner.class)
public class UndersideRowTest extends FeedTest {

    /**
     * Takes the first UndersideSecret row in the loaded feed, and fails with a message if there is
     * none.
     */
    private UndersideSecretViewHolder undersideRow(MainActivityNew activity) {
        FeedFragment feed = loadedFeed(activity);
        int row = firstIndexOf(feed, UndersideSecret.class);
        assertTrue("no underside row", row >= 0);
        return holderAt(feed, row);
    }

    @Test
    public void thumbUpIsKeptByTheServer() {
        publish(note("Опубликованный рядом"));
        write(note("Ждёт оценки на изнанке"));
        String me = newUser("Оценщик");
        signIn(me);
        MainActivityNew activity = launch().get();
        FeedFragment feed = loadedFeed(activity);
        // The model object is taken from the rows before the click, so the test can watch its
        // undersideVoteResult become good on that same object.
        UndersideSecret secret = (UndersideSecret) rows(feed).get(firstIndexOf(feed, UndersideSecret.class));
        UndersideSecretViewHolder row = undersideRow(activity);
        assertTrue(visibleTexts(row.itemView).contains(secret.getNote()));

        row.itemView.findViewById(R.id.thumb_up).performClick();
        waitUntil("the vote", () -> "good".equals(secret.getUndersideVoteResult()));
        idleFor(500);
        assertTrue(screen(activity).contains(activity.getString(R.string.vote_was_counted)));
        assertEquals("good", server.undersideVote(secret.getId(), server.userId(me)));
    }

    @Test
    public void moreConfiguresTheFeedAndATapExplainsTheRow() {
        publish(note("Ещё опубликованный"));
        write(note("Ещё ждёт на изнанке"));
        signIn(newUser("Настраивающий"));
        MainActivityNew activity = launch().get();
        UndersideSecretViewHolder row = undersideRow(activity);

        // A tap on the row must show a dialog. It is dismissed before more is clicked, so the menu
        // dialog is the one that tapInDialog then works on.
        row.itemView.performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        row.itemView.findViewById(R.id.more).performClick();
        tapInDialog(activity.getString(R.string.configure_feed));
        assertEquals(R.id.feed_settings, destination(activity));
    }
}
