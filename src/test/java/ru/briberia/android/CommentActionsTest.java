/*
 * Tests that act on one comment's row and check each result on the server, seen by the acting
 * user. `action` expands a row and taps one of its buttons, `positive` confirms the alert that
 * follows, and `serverComment` finds a comment in the post's list as a given token sees it. One
 * test covers another user's comment, the other the user's own.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.ui.MainActivityNew;

/** What a comment's row offers — like, bookmark, copy, complain, author, chat, block, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest extends CommentsTestBase {

    /**
     * Returns null when the comment is not in that user's list. The tests use this to see a
     * deletion or a block.
     */
    static JsonObject serverComment(int postId, int id, String token) {
        for (JsonElement e : call("GET", "posts/" + postId + "/comments", token).getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Expands the row and taps one of its action buttons. */
    static void action(MainActivityNew activity, String text, int button) {
        // The row's buttons are reached only after the row is expanded by a click, so the click
        // comes first.
        View row = row(activity, text);
        row.performClick();
        idle();
        row.findViewById(button).performClick();
        idle();
    }

    static void positive() {
        // The cast fails unless the latest dialog is an AppCompat alert, so it is called only
        // right after a step that shows one.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void likeBookmarkCopyComplainAuthorChatAndBlock() {
        int postId = publish(PostCommentsTest.NOTE);
        // `vera` holds the new comment's id, not a token; the comment is looked up through Gleb's
        // token.
        int vera = comment(newUser("Вера"), postId, 0, "Комментарий Веры");
        String gleb = newUser("Глеб");
        MainActivityNew activity = launchAs(gleb);
        openComments(activity);
        waitUntil("row", () -> row(activity, "Комментарий Веры") != null);

        action(activity, "Комментарий Веры", R.id.like);
        // Liking sets `liked_by_me` and raises the rating from 0 to 1; a second tap takes it back
        // to 0.
        waitUntil("liked", () -> serverComment(postId, vera, gleb).get("liked_by_me").getAsBoolean());
        assertEquals(1, serverComment(postId, vera, gleb).get("rating").getAsInt());
        action(activity, "Комментарий Веры", R.id.like);
        waitUntil("like cancelled", () -> serverComment(postId, vera, gleb).get("rating").getAsInt() == 0);

        action(activity, "Комментарий Веры", R.id.more_button);
        tap(latestDialog(), activity.getString(R.string.add_to_bookmarks));
        waitUntil("bookmarked", () -> call("GET", "bookmarks/comments", gleb).toString().contains("Комментарий Веры"));

        action(activity, "Комментарий Веры", R.id.more_button);
        tap(latestDialog(), activity.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Комментарий Веры", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        action(activity, "Комментарий Веры", R.id.more_button);
        tap(latestDialog(), activity.getString(R.string.complain));
        // The complaint's answer is expected on screen at once, with no wait.
        assertTrue(visibleTexts(root(activity)).contains("Спасибо. Жалоба отправлена"));

        // Tapping the author's name in the row opens the profile, and back returns to the
        // comments.
        tap(row(activity, "Комментарий Веры"), "Вера");
        assertEquals(R.id.profile, destination(activity));
        activity.onBackPressed();
        idle();

        action(activity, "Комментарий Веры", R.id.open_chat);
        assertEquals(R.id.chat, destination(activity));
        activity.onBackPressed();
        idle();

        // Cached answers are cleared so that the list loaded after the block comes from the
        // server, not from before it.
        cachedAnswersExpire();
        action(activity, "Комментарий Веры", R.id.more_button);
        tap(latestDialog(), activity.getString(R.string.block));
        positive();
        // A blocked author's comment disappears from the row list and from the server's answer for
        // Gleb.
        waitUntil("author's comments hidden", () -> row(activity, "Комментарий Веры") == null
                && serverComment(postId, vera, gleb) == null);
    }

    @Test
    public void ownCommentIsEditedAndDeleted() {
        int postId = publish(PostCommentsTest.NOTE);
        String dina = newUser("Дина");
        int own = comment(dina, postId, 0, "Черновик Дины");
        MainActivityNew activity = launchAs(dina);
        openComments(activity);
        waitUntil("row", () -> row(activity, "Черновик Дины") != null);

        action(activity, "Черновик Дины", R.id.edit);
        // The edit button leads to the edit screen, prefilled with the comment's current text.
        assertEquals(R.id.edit, destination(activity));
        EditText input = activity.findViewById(R.id.postInput);
        assertEquals("Черновик Дины", input.getText().toString());
        input.setText("Исправлено Диной");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit_save, 0);
        // After saving, the app returns to the comments list with the new text.
        waitUntil("edited", () -> destination(activity) == R.id.post_comments && row(activity, "Исправлено Диной") != null);
        assertEquals("Исправлено Диной", serverComment(postId, own, dina).get("text_fixed").getAsString());

        action(activity, "Исправлено Диной", R.id.delete);
        // Delete asks for confirmation first; the server lookup then returns null.
        positive();
        waitUntil("deleted", () -> serverComment(postId, own, dina) == null);
        // The adapter's own list is checked too, not only the rows on screen.
        assertFalse(texts(commentsList(activity)).contains("Исправлено Диной"));
    }
}
