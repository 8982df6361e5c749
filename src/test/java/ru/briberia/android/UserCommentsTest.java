/*
 * Tests the comment lists reached from the signed-in user's own profile: their comments in three
 * sorted tabs, bookmarked secrets and comments, and the crown on a VIP's bookmarked comment. All
 * data is created through direct server calls before launchAs. The static helpers open a profile
 * button and read the shown list through its UserCommentsAdapter rather than through its row
 * views.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.comments.usercomments.UserCommentsAdapter;

/** A user's comments and bookmarks, both opened from the own profile. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentsTest extends CommentsTestBase {

    /**
     * Clicks the profile item in the bottom navigation, waits until the given button is shown,
     * clicks it and idles so the new screen gets built.
     */
    static void openOwnProfileButton(MainActivityNew activity, int button) {
        activity.findViewById(R.id.bottomNavigation).findViewById(R.id.profile_graph).performClick();
        // the profile's buttons may lie below the screen: found, not necessarily in view
        waitUntil("profile", () -> activity.findViewById(button) != null && activity.findViewById(button).isShown());
        activity.findViewById(button).performClick();
        idle();
    }

    /** The comments the shown list holds, top down. */
    static List<String> shownComments(MainActivityNew activity) {
        List<String> texts = new ArrayList<>();
        // Only lists whose adapter is a UserCommentsAdapter count, and a null adapter fails the
        // instanceof check. The adapter's comments include rows not yet laid out.
        for (View list : shown(root(activity), R.id.recycler)) {
            if (((RecyclerView) list).getAdapter() instanceof UserCommentsAdapter) {
                for (Comment c : ((UserCommentsAdapter) ((RecyclerView) list).getAdapter()).getComments()) texts.add(c.text);
            }
        }
        return texts;
    }

    @Test
    public void ownCommentsInTheirTabsOpenTheirPost() {
        int postId = publish(PostCommentsTest.NOTE);
        String zoya = newUser("Зоя");
        comment(zoya, postId, 0, "Старый комментарий Зои");
        int liked = comment(zoya, postId, 0, "Лучший комментарий Зои");
        comment(zoya, postId, 0, "Новый комментарий Зои");
        // One like from another user makes this comment the best, so it heads the third tab even
        // though it was posted second.
        call("POST", "comments/" + liked + "/like", newUser("Поклонник"));

        MainActivityNew activity = launchAs(zoya);
        openOwnProfileButton(activity, R.id.commentsBtn);
        // The tabs run new, old, best, and each is told apart by which comment comes first.
        waitUntil("new tab", () -> shownComments(activity).size() == 3);
        assertEquals("Новый комментарий Зои", shownComments(activity).get(0));
        selectTab(activity, 1);
        waitUntil("old tab", () -> shownComments(activity).size() == 3 && shownComments(activity).get(0).equals("Старый комментарий Зои"));
        selectTab(activity, 2);
        waitUntil("best tab", () -> shownComments(activity).size() == 3 && shownComments(activity).get(0).equals("Лучший комментарий Зои"));

        // Tapping a comment's text opens its action dialog. The first tap bookmarks it, checked on
        // the server; the second opens the post's comments.
        tap(root(activity), "Лучший комментарий Зои");
        tap(latestDialog(), activity.getString(R.string.add_to_bookmarks));
        waitUntil("bookmarked", () -> call("GET", "bookmarks/comments", zoya).toString().contains("Лучший комментарий Зои"));
        tap(root(activity), "Лучший комментарий Зои");
        tap(latestDialog(), activity.getString(R.string.open_comments));
        waitUntil("post comments", () -> destination(activity) == R.id.post_comments && commentsList(activity) != null
                && texts(commentsList(activity)).contains("Лучший комментарий Зои"));
    }

    @Test
    public void bookmarksShowSavedSecretsAndComments() {
        String author = newUser("Автор");
        int postId = publish(PostCommentsTest.NOTE);
        int saved = comment(author, postId, 0, "Сохранённый комментарий");
        String yan = newUser("Ян");
        // Both bookmarks are made through the server with Yan's token. The profile's first tab
        // lists secrets, the second comments.
        call("POST", "bookmarks/posts", yan, "id", "" + postId);
        call("POST", "bookmarks/comments", yan, "id", "" + saved);

        MainActivityNew activity = launchAs(yan);
        openOwnProfileButton(activity, R.id.bookmarksBtn);
        waitUntil("saved secret", () -> visibleTexts(root(activity)).contains(PostCommentsTest.NOTE));
        selectTab(activity, 1);
        waitUntil("saved comment", () -> shownComments(activity).contains("Сохранённый комментарий"));
        assertTrue(visibleTexts(root(activity)).contains("Автор"));
    }

    @Test
    public void bookmarkedCommentOfAVipShowsTheCrownAndOthersDoNot() {
        String vip = newUser("Вип");
        // Here the payment parameters go in the query string; the yearly product makes the user a
        // VIP before they comment.
        call("POST", "payments?platform=android&type=product&data[resource_id]=briberia.vip.year&data[purchase_token]="
                + server.recordPurchase("briberia.vip.year"), vip);
        int postId = publish(PostCommentsTest.NOTE);
        int plain = comment(newUser("Простой"), postId, 0, "Простой комментарий");
        int crowned = comment(vip, postId, 0, "Комментарий випа");
        String yan = newUser("Ян");
        call("POST", "bookmarks/comments", yan, "id", "" + plain);
        call("POST", "bookmarks/comments", yan, "id", "" + crowned);

        MainActivityNew activity = launchAs(yan);
        openOwnProfileButton(activity, R.id.bookmarksBtn);
        selectTab(activity, 1);
        // Waits for both rows before looking up their crowns.
        waitUntil("saved comments", () -> shownComments(activity).size() == 2);
        assertEquals(View.VISIBLE, bookmarkRow(activity, "Комментарий випа").findViewById(R.id.crown).getVisibility());
        assertEquals(View.GONE, bookmarkRow(activity, "Простой комментарий").findViewById(R.id.crown).getVisibility());
    }

    private static View bookmarkRow(MainActivityNew activity, String text) {
        // Climbs from the text view to the RecyclerView's direct child, which is the row, so the
        // crown is looked up inside that row only. The text must sit inside a RecyclerView row.
        View view = findText(root(activity), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
