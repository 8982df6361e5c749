/*
 * Robolectric tests of a published secret's comments. The screen has New, Old and Best tabs: New
 * pages in earlier comments when scrolled up, and Best opens a branch's replies from its counter.
 * The last viewed comment is kept in preferences under comments_hash, keyed by post id, and the
 * next visit opens near it. Long branches show only part of their replies, with rows that load the
 * earlier or further replies until the branch is complete.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.ads.CommentsNativeAdContainer;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.comments.adapters.CommentsAbsAdapter;

/** A secret's comments — tabs, paging, reply branches, the last viewed comment. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentsTest extends CommentsTestBase {

    /**
     * One note serves as the post text of every test here.
     */
    static final String NOTE = "Этот секрет я никому не рассказывал, но здесь можно написать всё как есть.";

    @Test
    public void tabsPagesBranchesAndLastViewedComment() {
        String author = newUser("Автор");
        int postId = publish(NOTE);
        String talker = newUser("Болтун");
        // Parent 0 makes a root comment; the id of the first comment is kept so the author can
        // reply to it.
        int first = comment(talker, postId, 0, "Комментарий 1");
        // With comments 2 to 22 added, there are 22 roots.
        for (int i = 2; i <= 22; i++) comment(talker, postId, 0, "Комментарий " + i);
        comment(author, postId, first, "Ответ автора");

        MainActivityNew activity = launchAs(newUser("Читатель"));
        openComments(activity);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.new_), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.old), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.best), tabs.getTabAt(2).getText().toString());

        // New: the latest 20 with an ad place after the 20th; scrolling up pages in the earlier ones
        waitUntil("latest", () -> texts(commentsList(activity)).contains("Комментарий 22"));
        // The latest 20 are 3 to 22, so "Комментарий 2" is missing; contains compares whole texts,
        // so 20, 21 and 22 do not match it.
        assertFalse(texts(commentsList(activity)).contains("Комментарий 2"));
        assertTrue(commentsList(activity).comments.stream().anyMatch(c -> c instanceof CommentsNativeAdContainer));
        RecyclerView list = (RecyclerView) shown(root(activity), R.id.comments_list).get(0);
        // Scrolling to the top is what makes the New tab load the earlier page.
        list.scrollToPosition(0);
        // The author's reply to comment 1 arrives only with that earlier page.
        waitUntil("earlier page", () -> texts(commentsList(activity)).contains("Ответ автора"));
        assertTrue(texts(commentsList(activity)).indexOf("Комментарий 1") < texts(commentsList(activity)).indexOf("Комментарий 3"));

        // Old: from the first comment on
        selectTab(activity, 1);
        waitUntil("old tab", () -> texts(commentsList(activity)).size() > 0 && texts(commentsList(activity)).get(0).equals("Комментарий 1"));

        // Best: a branch opens from its replies counter
        selectTab(activity, 2);
        waitUntil("best tab", () -> row(activity, "Комментарий 1") != null);
        // On Best, the replies stay hidden until the counter is tapped.
        assertFalse(texts(commentsList(activity)).contains("Ответ автора"));
        row(activity, "Комментарий 1").findViewById(R.id.replies_counter).performClick();
        waitUntil("branch", () -> texts(commentsList(activity)).contains("Ответ автора"));

        // Leaving the New tab scrolled up remembers where; the next visit opens there
        selectTab(activity, 0);
        // Leaving the comments from the New tab writes the position to comments_hash, read back
        // here as JSON.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.main, destination(activity));
        int saved = new JsonParser().parse(PrefsManager.getString("comments_hash")).getAsJsonObject()
                .getAsJsonObject("" + postId).get("commentId").getAsInt();
        openComments(activity);
        // Reopening loads the comments around the saved id, so the test waits until that id is in
        // the list.
        waitUntil("near the last viewed", () -> commentsList(activity).comments.stream().anyMatch(c -> c.id == saved));
        String savedText = commentsList(activity).comments.stream().filter(c -> c.id == saved).findFirst().get().text;
        assertTrue(visibleTexts(root(activity)).contains(savedText));
        // The list opens at the saved comment, not at the bottom, so the latest comment is out of
        // view.
        assertFalse(savedText, visibleTexts(root(activity)).contains("Комментарий 22"));
    }

    /** The app remembers the reply last viewed in the post's comments; the next visit opens its branch there. */
    static void lastViewed(int postId, int commentId, int rootId) {
        // Writes the same JSON shape the test above reads back: post id mapped to commentId and
        // rootId.
        PrefsManager.save("comments_hash", "{\"" + postId + "\":{\"commentId\":" + commentId + ",\"rootId\":" + rootId + "}}");
    }

    /** Scrolls the shown comments list to the row and lets it lay out. */
    static void scrollTo(MainActivityNew activity, int position) {
        ((RecyclerView) shown(root(activity), R.id.comments_list).get(0)).scrollToPosition(position);
        // idle lets the list lay out, so rows at the new position are bound before they are read
        // or tapped.
        idle();
    }

    @Test
    public void longBranchOnBestTabOffersItsFurtherRepliesEachTimeItOpens() {
        int postId = publish(NOTE);
        String talker = newUser("Болтун");
        int root = comment(talker, postId, 0, "Длинная ветка");
        for (int i = 1; i <= 55; i++) comment(talker, postId, root, "Ответ " + i);
        comment(talker, postId, 0, "Второй корень");
        comment(talker, postId, 0, "Третий корень");
        MainActivityNew activity = launchAs(newUser("Читатель"));
        openComments(activity);
        selectTab(activity, 2);
        waitUntil("best tab", () -> row(activity, "Длинная ветка") != null);
        // 55 replies with 50 shown leave 5, which is the number in the expand row's text.
        String further = activity.getString(R.string.comments_replies_expand, 5);

        // the first 50 replies open with a row for the other 5 under them, then the next roots
        row(activity, "Длинная ветка").findViewById(R.id.replies_counter).performClick();
        waitUntil("branch", () -> texts(commentsList(activity)).contains("Ответ 50"));
        // Scrolls past the 50 replies, so the expand row and the next roots come into view.
        scrollTo(activity, 53);
        List<String> shown = visibleTexts(root(activity));
        assertTrue(shown.toString(), shown.contains(further) && shown.contains("Второй корень"));
        // The third root must appear exactly once, not repeated after the expanded branch.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Третий корень"));

        // collapsed from its counter and opened again, it offers the same 5
        scrollTo(activity, 0);
        // The same counter collapses the branch, so its replies leave the list.
        row(activity, "Длинная ветка").findViewById(R.id.replies_counter).performClick();
        idle();
        assertFalse(texts(commentsList(activity)).contains("Ответ 1"));
        row(activity, "Длинная ветка").findViewById(R.id.replies_counter).performClick();
        waitUntil("branch again", () -> texts(commentsList(activity)).contains("Ответ 50"));
        scrollTo(activity, 53);
        // Tapping the expand row loads the remaining 5 replies, up to "Ответ 55".
        tap(root(activity), further);
        waitUntil("the other 5", () -> texts(commentsList(activity)).contains("Ответ 55"));
    }

    @Test
    public void earlierAndLaterRepliesOpenFromTheirRowsUntilTheBranchEnds() {
        int postId = publish(NOTE);
        String talker = newUser("Болтун");
        int root = comment(talker, postId, 0, "Длинная ветка");
        List<String> branch = new ArrayList<>(List.of("Длинная ветка"));
        int viewed = 0;
        for (int i = 1; i <= 50; i++) {
            int id = comment(talker, postId, root, "Ответ " + i);
            // Reply 40 becomes the last viewed comment, so the screen opens the branch around it.
            if (i == 40) viewed = id;
            branch.add("Ответ " + i);
        }
        // Written before launch, so the screen finds it when the comments open.
        lastViewed(postId, viewed, root);
        MainActivityNew activity = launchAs(newUser("Читатель"));
        openComments(activity);
        waitUntil("branch near the last viewed", () -> texts(commentsList(activity)).contains("Ответ 40"));

        // replies 30-49 show with 29 earlier and 1 later; the earlier row stays on top, 9 once the next 20 are in
        scrollTo(activity, 0);
        // Shown are replies 30 to 49, so the earlier row counts 29 (1 to 29) and the later row
        // counts 1 (50).
        tap(root(activity), activity.getString(R.string.earlier, 29));
        waitUntil("20 earlier", () -> texts(commentsList(activity)).contains("Ответ 10"));
        scrollTo(activity, 0);
        // The first tap added 20 replies (10 to 29), leaving 9 before them (1 to 9).
        tap(root(activity), activity.getString(R.string.earlier, 9));
        waitUntil("branch start", () -> texts(commentsList(activity)).contains("Ответ 1"));

        // the later row still counts 1, as the earlier ones are in
        scrollTo(activity, commentsList(activity).getItemCount() - 1);
        // The later row still counts only reply 50; loading earlier replies does not change it.
        tap(root(activity), activity.getString(R.string.show_more, 1));
        waitUntil("branch end", () -> texts(commentsList(activity)).contains("Ответ 50"));
        // The list is now exactly the root and its 50 replies in order, with no expander rows
        // left.
        assertEquals(branch, texts(commentsList(activity)));
        assertFalse(commentsList(activity).comments.stream().anyMatch(c -> c instanceof CommentsAbsAdapter.RepliesExpander));
    }

    @Test
    public void ownReplyAboveTheFurtherRepliesRowDoesNotBringTheShownRepliesAgain() {
        int postId = publish(NOTE);
        String talker = newUser("Болтун");
        int root = comment(talker, postId, 0, "Ветка");
        List<String> branch = new ArrayList<>(List.of("Ветка"));
        int first = 0;
        for (int i = 1; i <= 15; i++) {
            int id = comment(talker, postId, root, "Ответ " + i);
            if (i == 1) first = id;
            branch.add("Ответ " + i);
        }
        branch.add("Мой ответ");
        // The last viewed reply is the first one, so the branch opens at its start.
        lastViewed(postId, first, root);
        // This first-launch flag is set to false before launch.
        PrefsManager.save("comments_is_first_launch", false);
        MainActivityNew activity = launchAs(newUser("Читатель"));
        openComments(activity);
        waitUntil("branch near the last viewed", () -> texts(commentsList(activity)).contains("Ответ 10"));

        // a reply's row shows its text after the name it answers, so the row is taken by its place
        int at = 0;
        while (!"Ответ 10".equals(commentsList(activity).comments.get(at).text)) at++;
        scrollTo(activity, at);
        // The row is looked up by adapter position after scrolling there, since only bound rows
        // have a view holder.
        View answered = ((RecyclerView) shown(root(activity), R.id.comments_list).get(0)).findViewHolderForAdapterPosition(at).itemView;
        answered.performClick();
        answered.findViewById(R.id.reply).performClick();
        idle();
        writeAndSend(activity, "Мой ответ");
        waitUntil("own reply", () -> texts(commentsList(activity)).contains("Мой ответ"));
        scrollTo(activity, commentsList(activity).getItemCount() - 1);
        // Replies 11 to 15 are still unshown, so the further row counts 5.
        tap(root(activity), activity.getString(R.string.show_more, 5));
        waitUntil("the rest", () -> texts(commentsList(activity)).contains("Ответ 15"));
        // Loading them must not bring replies 1 to 10 back a second time; the reply of the user
        // under test ends up last.
        assertEquals(branch, texts(commentsList(activity)));
    }
}
