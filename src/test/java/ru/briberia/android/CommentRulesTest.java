/*
 * Tests for two limits on a user's own comment: the edit window, and replies that block deletion.
 * In each case the server refuses first, and the list refuses later by itself. The refusals are
 * read from the latest dialog's text, and the comment is then checked on the server.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.ui.MainActivityNew;

/** The comment rules the adapters and the editor enforce: the edit window and replies blocking delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest extends CommentsTestBase {

    @Test
    public void editAfterTenMinutesIsRefusedAndTheCommentStaysLocked() {
        int postId = publish(PostCommentsTest.NOTE);
        String eva = newUser("Ева");
        int own = comment(eva, postId, 0, "Слова Евы");
        MainActivityNew activity = launchAs(eva);
        openComments(activity);
        waitUntil("row", () -> row(activity, "Слова Евы") != null);

        CommentActionsTest.action(activity, "Слова Евы", R.id.edit);
        // The editor is opened within the window; only then is the server clock moved 11 × 60 =
        // 660 s ahead, past 10 minutes, so the save is refused.
        server.shiftClock(11 * 60);
        ((EditText) activity.findViewById(R.id.postInput)).setText("Поздние слова Евы");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit_save, 0);
        waitUntil("551 dialog", () -> findText(latestDialog(), "Комментарий можно изменить только в первые 10 минут") != null);
        CommentActionsTest.positive();
        // After the alert is confirmed, the app is back on the comments list and the server still
        // holds the old text.
        assertEquals(R.id.post_comments, destination(activity));
        assertEquals("Слова Евы", CommentActionsTest.serverComment(postId, own, eva).get("text_fixed").getAsString());

        // the list now knows the comment is locked and answers a second try itself
        CommentActionsTest.action(activity, "Слова Евы", R.id.edit);
        // On the second try the app stays on the list and shows its own info dialog, without
        // opening the editor.
        assertEquals(R.id.post_comments, destination(activity));
        assertNotNull(findText(latestDialog(), activity.getString(R.string.comment_action_info, "отредактировать")));
    }

    @Test
    public void repliesBlockDelete() {
        int postId = publish(PostCommentsTest.NOTE);
        String fedor = newUser("Фёдор");
        String other = newUser("Собеседник");
        // "Отвеченный" has its reply before the list loads. "Поздно отвеченный" gets one only
        // after it, so the list knows of the first reply only.
        int answered = comment(fedor, postId, 0, "Отвеченный");
        comment(other, postId, answered, "Ответ");
        int late = comment(fedor, postId, 0, "Поздно отвеченный");
        MainActivityNew activity = launchAs(fedor);
        openComments(activity);
        waitUntil("rows", () -> row(activity, "Поздно отвеченный") != null);

        // a comment shown with replies: the adapter refuses
        CommentActionsTest.action(activity, "Отвеченный", R.id.delete);
        assertNotNull(findText(latestDialog(), activity.getString(R.string.comment_action_info, "удалить")));

        // a reply that came after the list was loaded: the server refuses (553) and says why
        comment(other, postId, late, "Поздний ответ");
        // Not knowing of the late reply, the list asks for confirmation, so the delete reaches the
        // server.
        CommentActionsTest.action(activity, "Поздно отвеченный", R.id.delete);
        CommentActionsTest.positive();
        waitUntil("553 dialog", () -> findText(latestDialog(), "На комментарий уже ответили") != null);
        // Neither refusal removed a comment on the server.
        assertNotNull(CommentActionsTest.serverComment(postId, answered, fedor));
        assertNotNull(CommentActionsTest.serverComment(postId, late, fedor));
    }
}
