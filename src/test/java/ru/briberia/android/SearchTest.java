/*
 * Tests the search screen opened from the home toolbar and a category's feed. Other users write
 * and publish secrets on the test server through SecretScreensBase. The signed-in app then
 * searches by text and by post number, narrows results by category in the filter dialog, and keeps
 * and clears recent searches in prefs. The category feed is reordered by a period filter. Helpers
 * read the results list from the resumed FeedFragment, type into the search field, and pick
 * search-bar buttons by the drawable they were created from.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.categories.CategoryFragment;
import ru.briberia.android.ui.feed.FeedFragment;

/** Search (text, number, category filter, recent searches) and a category's feed by period. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SecretScreensBase {

    private static RecyclerView results(MainActivityNew activity) {
        // shown returns null when no FeedFragment is resumed, so this call then throws rather than
        // returning an empty list.
        return shown(activity, FeedFragment.class).recycler;
    }

    private static void type(MainActivityNew activity, String text) {
        EditText field = activity.findViewById(R.id.edittext_search_field);
        // The field is focused before the text is set, and idle lets the work the change posts run
        // before the caller looks at results.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static ImageButton searchIcon(MainActivityNew activity, int drawable) {
        // The search-bar buttons are told apart by the resource their drawable was created from;
        // buttons without a drawable are skipped.
        return (ImageButton) findView(activity.findViewById(R.id.relativelayout_search_container), v -> v instanceof ImageButton
                && ((ImageButton) v).getDrawable() != null
                && shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    @Test
    public void findsByTextAndNumberFiltersByCategoryAndKeepsRecentSearches() {
        String note = "Каждое утро я здороваюсь с соседским котом Барсиком, а с соседом не здороваюсь.";
        String author = newUser("Сосед");
        writeSecret(author, note);
        // Two other users rate the secret good on the underside, naming the category, which
        // publishes it and gives the post id searched for below.
        int postId = publishNewestSecret(author, categoryId("Стыдное"));

        MainActivityNew activity = launchSignedIn("Искатель");
        openSearch(activity);
        waitUntil("categories list", () -> textView(screen(activity), "Любовь") != null);

        type(activity, "барсиком");
        waitUntil("found by text", () -> row(results(activity), note) != null);
        row(results(activity), note).findViewById(R.id.share).performClick(); // a result used: the search is kept
        idle();

        type(activity, String.valueOf(postId));
        // The number search must make the results list visible as well as show the note's row.
        waitUntil("found by number", () -> results(activity).getVisibility() == View.VISIBLE && row(results(activity), note) != null);

        // The text is typed again so the category filter applies to a text search.
        type(activity, "барсиком");
        searchIcon(activity, R.drawable.search_filter).performClick();
        idle();
        AutoCompleteTextView categories = dialogView().findViewById(R.id.filter_spinner_categories);
        ListAdapter adapter = categories.getAdapter();
        // Instead of opening the dropdown, each adapter item view is built and the one named
        // Любовь is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, (ViewGroup) categories.getParent());
            if ("Любовь".contentEquals(((TextView) item.findViewById(R.id.textview_category_name)).getText())) item.performClick();
        }
        dialogView().findViewById(R.id.filter_button_accept).performClick();
        // The secret is in Стыдное, so filtering by Любовь leaves the empty-search text.
        waitUntil("nothing in that category", () -> textView(screen(activity), activity.getString(R.string.empty_search)) != null);

        searchIcon(activity, R.drawable.ic_close).performClick();
        idle();
        // The close icon brings back the category list.
        assertNotNull(textView(screen(activity), "Любовь"));
        type(activity, "");
        // An empty field shows the recent searches, which include the text search used earlier.
        assertNotNull(textView(screen(activity), "барсиком"));
        findView(activity.findViewById(R.id.container_search), v -> v.getId() == R.id.clear_history).performClick();
        idle();
        assertNull(textView(screen(activity), "барсиком"));
        // Clearing the history removes the row and also leaves the prefs entry as an empty string.
        assertEquals("", PrefsManager.getString("search_history"));
    }

    @Test
    public void categoryFeedOpensFromSearchAndFiltersByPeriod() {
        String author = newUser("Стыдливый");
        String liked = "Я до сих пор храню все билеты из кино за десять лет, даже с неудачных свиданий.";
        String newer = "В детстве я съел целую банку варенья и свалил всё на младшего брата, он не знает.";
        int category = categoryId("Стыдное");
        writeSecret(author, liked);
        int likedId = publishNewestSecret(author, category);
        // Two readers react to the first post, so it ranks above the newer post once the feed is
        // ordered by period.
        for (int i = 0; i < 2; i++) call("POST", "posts/" + likedId + "/like", newUser("Читатель"), "{\"type\":\"joke\"}");
        writeSecret(author, newer);
        publishNewestSecret(author, category);

        MainActivityNew activity = launchSignedIn("Любопытный");
        openSearch(activity);
        waitUntil("categories list", () -> textView(screen(activity), "Любовь") != null);
        RecyclerView list = activity.findViewById(R.id.item_list);
        // The list is scrolled to its end so the Стыдное row is among the laid-out children that
        // tap searches.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        tap(list, "Стыдное");
        waitUntil("category feed", () -> shown(activity, CategoryFragment.class) != null);
        View page = shown(activity, CategoryFragment.class).requireView();
        RecyclerView feed = page.findViewById(R.id.feed_list);
        waitUntil("its secrets", () -> row(feed, newer) != null && row(feed, liked) != null);
        assertEquals("Стыдное", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.new_), ((TextView) page.findViewById(R.id.filtersBtn)).getText().toString());
        // Under the default "new" filter, the newer post is the earlier child, meaning it is shown
        // above the liked one.
        assertTrue(feed.indexOfChild(row(feed, newer)) < feed.indexOfChild(row(feed, liked)));

        page.findViewById(R.id.filtersBtn).performClick();
        idle();
        tap(dialogView(), activity.getString(R.string.of_week));
        waitUntil("best of the week first", () -> row(feed, liked) != null && row(feed, newer) != null
                && feed.indexOfChild(row(feed, liked)) < feed.indexOfChild(row(feed, newer)));
        assertEquals(activity.getString(R.string.of_week), ((TextView) page.findViewById(R.id.filtersBtn)).getText().toString());
    }
}
