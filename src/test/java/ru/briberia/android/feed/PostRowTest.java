/*
 * Robolectric tests of a single post row in the feed. Most tests publish a secret, sign in a fresh
 * reader, launch the main activity and take the row's PostViewHolder. They then click its views
 * and check both the on-screen result and the post as the server reports it for that reader.
 * Server effects are awaited with waitUntil, because votes, bookmarks and complaints finish
 * asynchronously. The last two tests skip the UI and check PostModel parsing from JSON and its
 * Parcelable round trip.
 */
package ru.briberia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.feed.adapter.holders.PostViewHolder;

/** What a post row offers. */
@RunWith(RobolectricTestRunner.class)
public class PostRowTest extends FeedTest {
    /**
     * Set by rowOf and read by onServer, so a test must call rowOf before it calls onServer.
     */
    private String me;
    private MainActivityNew activity;
    private FeedFragment feed;

    /**
     * The note is published before the reader signs in, so the post already exists when the feed
     * first loads. The method leaves me, activity and feed set for the calling test.
     */
    private PostViewHolder rowOf(String text) {
        int id = publish(note(text));
        me = newUser("Читающий");
        signIn(me);
        activity = launch().get();
        feed = loadedFeed(activity);
        return holderAt(feed, indexOf(feed, id));
    }

    /**
     * The post is fetched with the reader's token, so flags such as liked and bookmarked are that
     * reader's values.
     */
    private JsonObject onServer(PostViewHolder row) {
        return call(me, "GET", "posts/" + row.post.id).getAsJsonObject("post");
    }

    @Test
    public void emotionIsPickedThenCancelledOnTheServer() {
        PostViewHolder row = rowOf("Эмоции");
        // The first click on emotion opens the picker, and wow must be one of its visible choices.
        row.itemView.findViewById(R.id.emotion).performClick();
        idle();
        assertTrue(row.itemView.findViewById(R.id.wow).isShown());

        row.itemView.findViewById(R.id.wow).performClick();
        // The count reads 1 locally before the server answers. postVoteTask going back to null
        // marks the request as finished.
        assertEquals("1", ((android.widget.TextView) row.itemView.findViewById(R.id.likes_count)).getText().toString());
        waitUntil("the vote", () -> row.postVoteTask == null);
        assertEquals("wow", onServer(row).get("liked_type").getAsString());

        // After a one-second idle, clicking emotion while an emotion is set cancels it. The server
        // must then show liked as false and likes_count as 0.
        idleFor(1000);
        row.itemView.findViewById(R.id.emotion).performClick();
        waitUntil("the cancel", () -> !onServer(row).get("liked").getAsBoolean());
        assertEquals(0, onServer(row).get("likes_count").getAsInt());
    }

    @Test
    public void doubleTapLikes() {
        PostViewHolder row = rowOf("Двойное касание");
        // Two down/up pairs at the same point, 150 ms apart and 50 ms long each, must count as a
        // double tap, and the server must record a plain like rather than an emotion.
        long t = SystemClock.uptimeMillis();
        View view = row.itemView;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));

        waitUntil("the like", () -> onServer(row).get("liked").getAsBoolean());
        assertEquals("like", onServer(row).get("liked_type").getAsString());
    }

    @Test
    public void guestTappingAnEmotionIsSentToLogin() {
        int id = publish(note("Для гостя"));
        pastIntro();
        // No user is signed in here. For such a guest, clicking emotion must lead to the auth
        // destination instead of the picker.
        PrefsManager.save("unauthorized_launches_count", 5);
        activity = launch().get();
        feed = loadedFeed(activity);
        PostViewHolder row = holderAt(feed, indexOf(feed, id));

        row.itemView.findViewById(R.id.emotion).performClick();
        idle();
        assertEquals(R.id.auth, destination(activity));
    }

    @Test
    public void bookmarkIsAddedThenRemovedOnTheServer() {
        PostViewHolder row = rowOf("Закладка");
        row.itemView.findViewById(R.id.add_to_bookmarks).performClick();
        // The expected text is built from the same resources as the app's message,
        // added_to_bookmarks with secret as its argument, so the check follows any change to the
        // wording.
        String added = activity.getString(R.string.added_to_bookmarks, activity.getString(R.string.secret));
        // Each poll idles 100 ms so a message posted from the network callback has time to reach
        // the screen.
        waitUntil("the bookmark", () -> {
            idleFor(100);
            return screen(activity).contains(added);
        });
        assertTrue(onServer(row).get("bookmarked").getAsBoolean());

        row.itemView.findViewById(R.id.add_to_bookmarks).performClick();
        waitUntil("the removal", () -> !onServer(row).get("bookmarked").getAsBoolean());
        // After removal the local PostModel flag must be false as well as the server's.
        assertFalse(row.post.bookmarked);
    }

    @Test
    public void shareCopyAndComplain() {
        PostViewHolder row = rowOf("Поделиться");
        // The expected text is share_secret formatted with the post id and the note. The shared
        // text and the copied clip must both equal it.
        String shared = activity.getString(R.string.share_secret, row.post.id, note("Поделиться"));

        row.itemView.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        row.itemView.findViewById(R.id.more).performClick();
        tapInDialog(activity.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        idleFor(3000);
        row.itemView.findViewById(R.id.more).performClick();
        tapInDialog(activity.getString(R.string.complain));
        idleFor(500);
        assertTrue(screen(activity).contains(activity.getString(R.string.vote_was_counted)));
    }

    @Test
    public void rowOpensItsCategoryCommentsAndEmotions() {
        PostViewHolder row = rowOf("Переходы");
        // likes_count and comments open screens on the base nav controller, so popBackStack on
        // that controller returns to the feed before the next click. category instead navigates
        // inside the tab controller.
        row.itemView.findViewById(R.id.likes_count).performClick();
        idle();
        assertEquals(R.id.post_emotions, destination(activity));
        activity.getBaseNavController().popBackStack();
        idle();

        row.itemView.findViewById(R.id.comments).performClick();
        idle();
        assertEquals(R.id.post_comments, destination(activity));
        activity.getBaseNavController().popBackStack();
        idle();

        row.itemView.findViewById(R.id.category).performClick();
        idle();
        assertEquals(R.id.category, tabs(activity).getCurrentDestination().getId());
    }

    @Test
    public void longSecretIsClippedAndExpands() {
        String vip = newUser("Щедрый автор");
        // The author gets a monthly subscription through the payments endpoint, using a purchase
        // token recorded on the test server, before posting the long note.
        String purchase = server.recordPurchase("briberia.vip.month");
        call(vip, "POST", "payments?platform=android&type=subscription&data%5Bresource_id%5D=briberia.vip.month&data%5Bpurchase_token%5D=" + purchase);
        // Sentences are appended until the note is at least 900 characters long.
        StringBuilder text = new StringBuilder("Длинный секрет.");
        while (text.length() < 900) text.append(" Очень длинная история, которую не видно целиком.");
        JsonObject body = new JsonObject();
        body.addProperty("note", text.toString());
        post(vip, "secrets", body.toString());
        // The new secret starts unpublished. The test expects two good ratings from other readers
        // on the underside to publish it, and then reads the id of its post.
        int secretId = call(vip, "GET", "secrets/not_published").getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt();
        for (int i = 0; i < 2; i++) call(newUser("Читатель"), "POST", "underside/rate?secret_id=" + secretId + "&attitude=good");
        int id = call(vip, "GET", "secrets/published").getAsJsonArray("secrets").get(0).getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();

        // Clipping is a switch on the shared FeedUtil singleton. The finally block turns it off
        // again so that later tests do not see clipped notes.
        FeedUtil.INSTANCE.setNoteClippingEnabled(true);
        try {
            signIn(newUser("Читатель длинного"));
            activity = launch().get();
            feed = loadedFeed(activity);
            PostViewHolder row = holderAt(feed, indexOf(feed, id));
            String shown = ((android.widget.TextView) row.itemView.findViewById(R.id.text)).getText().toString();
            // A clipped note must be shorter than the full text and end with a horizontal
            // ellipsis. Tapping the expander text must then show the whole note.
            assertTrue(shown.length() < text.length() && shown.endsWith("\u2026"));

            tapText(row.itemView, activity.getString(R.string.feed_note_expander));
            assertEquals(text.toString(), ((android.widget.TextView) row.itemView.findViewById(R.id.text)).getText().toString());
        } finally {
            FeedUtil.INSTANCE.setNoteClippingEnabled(false);
        }
    }

    @Test
    public void adRowExplainsWhyItIsShown() {
        publish(note("Рядом с рекламой"));
        signIn(newUser("Видящий рекламу"));
        activity = launch().get();
        feed = loadedFeed(activity);
        // The loop keeps the index of the last internal ad row. If the feed has none, ad stays at
        // -1.
        int ad = -1;
        for (int i = 0; i < rows(feed).size(); i++) {
            if (rows(feed).get(i) instanceof PostModel && ((PostModel) rows(feed).get(i)).isInternalAd()) ad = i;
        }
        PostViewHolder row = holderAt(feed, ad);
        assertTrue(visibleTexts(row.itemView).contains(activity.getString(R.string.ads)));

        row.itemView.findViewById(R.id.more).performClick();
        tapInDialog(activity.getString(R.string.why_see_this));
        assertEquals(R.id.faq, destination(activity));
    }

    @Test
    public void searchResultOpensInTheFeed() {
        int id = publish(note("Искомый секрет-жираф"));
        signIn(newUser("Ищущий"));
        activity = launch().get();
        loadedFeed(activity);
        // Every ImageButton child of the toolbar is clicked, so the search action must be the only
        // such button there.
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertEquals(R.id.search_new, tabs(activity).getCurrentDestination().getId());
        EditText field = activity.findViewById(R.id.edittext_search_field);
        field.setText("жираф");
        // Results arrive after typing, so each poll idles 300 ms and then checks that the shown
        // feed is of type SEARCH, has an adapter and holds the post.
        waitUntil("the results", () -> {
            idleFor(300);
            FeedFragment results = shownFeed(activity);
            return results != null && results.type == FragmentType.SEARCH && results.adapter != null && indexOf(results, id) >= 0;
        });
        FeedFragment results = shownFeed(activity);
        PostViewHolder row = holderAt(results, indexOf(results, id));
        // A single down/up pair is a plain tap. After a 500 ms idle, a dialog offering
        // open_in_feed is expected.
        long t = SystemClock.uptimeMillis();
        row.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        row.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idleFor(500);
        tapInDialog(activity.getString(R.string.open_in_feed));

        assertEquals(R.id.feed, destination(activity));
        FeedFragment near = loadedFeed(activity);
        // Open in feed must show a NEAR_POSTS feed that contains the found post.
        assertEquals(FragmentType.NEAR_POSTS, near.type);
        assertTrue(indexOf(near, id) >= 0);
    }

    @Test
    public void markdownNoteKeepsItsLineBreaks() {
        // A markdown note is rendered to plain text: the link keeps only its label and the newline
        // survives, so getNote(false) gives two lines.
        PostModel post = BribeRiaApp.GSON.fromJson(
                "{\"note\":\"Первая строка\\n[ссылка](https://example.com)\",\"note_type\":\"markdown\"}", PostModel.class);
        assertEquals("Первая строка\nссылка", post.getNote(false).toString());
    }

    @Test
    public void editablePostStaysEditableAfterParceling() {
        PostModel post = BribeRiaApp.GSON.fromJson("{\"note\":\"" + note("Правка") + "\",\"editable\":true}", PostModel.class);
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from the start of the parcel. editable must
        // survive the write and the read.
        parcel.setDataPosition(0);
        assertTrue(PostModel.CREATOR.createFromParcel(parcel).editable);
        parcel.recycle();
    }
}
