/*
 * Covers the screen that lists who reacted to a secret. An author publishes a secret, and new
 * users react to it with one "love" and 21 "like". A separate viewer then opens the list from the
 * likes count on the feed row. The first test checks the per-emotion tabs and their counts, paging
 * of the all tab, an emotion badge, and a round trip to a reactor's profile and back. The second
 * test ends the viewer's session on the server first and expects an error and a return to the main
 * screen.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.emotions.EmotionsListFragment;

/** Who reacted to a secret, tab by emotion, page by page, and their profiles. */
@RunWith(RobolectricTestRunner.class)
public class EmotionsTest extends SecretScreensBase {

    @Test
    public void tabsPerEmotionWithCountsPagesAndProfiles() {
        String note = "Секрет о том, как я двадцать раз подряд проспал будильник и ни разу не опоздал.";
        String author = newUser("Автор");
        writeSecret(author, note);
        int postId = publishNewestSecret(author, null);
        // One "love" reaction, from its own new user.
        call("POST", "posts/" + postId + "/like", newUser("Влюблённая"), "{\"type\":\"love\"}");
        // 21 "like" reactions, each from a different new user, so the total is 22 and the all tab
        // needs a second page.
        for (int i = 1; i <= 21; i++) call("POST", "posts/" + postId + "/like", newUser("Читатель " + i), "{\"type\":\"like\"}");

        MainActivityNew activity = launchSignedIn("Зритель");
        waitUntil("the secret in the feed", () -> shown(activity, FeedFragment.class).recycler != null
                && row(shown(activity, FeedFragment.class).recycler, note) != null);
        row(shown(activity, FeedFragment.class).recycler, note).findViewById(R.id.likes_count).performClick();
        // The all tab's label carries the total, so it appears only after the counts have loaded.
        waitUntil("emotions", () -> textView(screen(activity), "ВСЕ 22") != null);
        assertEquals(R.id.post_emotions, destination(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab 1 counts the likes and tab 2 counts the love reaction, after the all tab at index 0.
        assertEquals("21", tabText(tabs, 1));
        assertEquals("1", tabText(tabs, 2));

        // all: the newest 20 first, the rest when the end of the list is reached
        RecyclerView all = shown(activity, EmotionsListFragment.class).requireView().findViewById(R.id.recycler);
        assertEquals(21, all.getAdapter().getItemCount()); // 20 and the loading row
        // Bringing the loading row at position 20 into view asks for the next page. The two
        // remaining reactions plus the loading row make 23 items.
        all.scrollToPosition(20);
        waitUntil("the next page", () -> all.getAdapter().getItemCount() == 23);
        all.scrollToPosition(0); // the loading row asks again when it comes into view anew
        idle();
        // The loading row is now at position 22. The server has nothing more, so the row is
        // dropped, leaving exactly the 22 reactions.
        all.scrollToPosition(22);
        waitUntil("the end", () -> all.getAdapter().getItemCount() == 22);

        // the love tab lists the one who loved it, with that emotion's badge
        tabs.getTabAt(2).select();
        waitUntil("love tab", () -> textView(screen(activity), "Влюблённая") != null);
        View loved = textView(screen(activity), "Влюблённая");
        while (((View) loved.getParent()).getId() != R.id.recycler) loved = (View) loved.getParent();
        ImageView badge = loved.findViewById(R.id.like_type);
        // The badge is checked by the drawable resource it was created from.
        assertEquals(R.drawable.love_with_bg, shadowOf(badge.getDrawable()).getCreatedFromResId());

        tap(screen(activity), "Влюблённая");
        // The name alone is not enough because it is also on the list, so the destination must be
        // the profile as well.
        waitUntil("her profile", () -> destination(activity) == R.id.profile && textView(screen(activity), "Влюблённая") != null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back restores the emotions screen, and the tabs are built again with the same three
        // entries.
        waitUntil("emotions again", () -> destination(activity) == R.id.post_emotions && textView(screen(activity), "ВСЕ 22") != null);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void signedOutElsewhereTheScreenSaysSoAndCloses() {
        String note = "Секрет о том, что я до сих пор не умею свистеть и давно перестал пытаться научиться.";
        String author = newUser("Автор");
        writeSecret(author, note);
        int postId = publishNewestSecret(author, null);
        // A single reaction, so the likes count on the row has something to open.
        call("POST", "posts/" + postId + "/like", author, "{\"type\":\"sad\"}");
        MainActivityNew activity = launchSignedIn("Забытый");
        waitUntil("the secret in the feed", () -> shown(activity, FeedFragment.class).recycler != null
                && row(shown(activity, FeedFragment.class).recycler, note) != null);

        // Ends the session for token on the server while the app still holds it, so the reactions
        // request made next is refused.
        call("DELETE", "auth/sign_out", token, null);
        row(shown(activity, FeedFragment.class).recycler, note).findViewById(R.id.likes_count).performClick();
        // Waits for the sign-in-required message the refusal produces.
        waitUntil("told and closed", () -> textView(screen(activity), "Ошибка. Необходимо войти в аккаунт") != null);
        // The screen closes back to the main destination instead of showing an empty list.
        assertEquals(R.id.main, destination(activity));
    }

    /**
     * Each tab uses a custom TextView, so the count is read from that view and not from the tab's
     * own text.
     */
    private static String tabText(TabLayout tabs, int index) {
        return ((android.widget.TextView) tabs.getTabAt(index).getCustomView()).getText().toString();
    }
}
