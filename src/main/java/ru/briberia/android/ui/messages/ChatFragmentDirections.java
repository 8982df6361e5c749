/*
 * Exposes the graph-wide navigation actions of MainNavGraphDirections under the chat screen's own
 * directions class, so code on that screen can reach any of these destinations. Every method is a
 * static one-line delegate that passes its arguments through unchanged. Each returns whatever the
 * matching shared factory returns, typed either as NavDirections or as that class's specific
 * action type.
 */
package ru.briberia.android.ui.messages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class ChatFragmentDirections {
    /**
     * Private because the class only holds static factories and is never instantiated.
     */
    private ChatFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionMainToPostCreate() {
        return MainNavGraphDirections.actionMainToPostCreate();
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(int id, int position, boolean scrollToNewComment, @NonNull CommentNavigationSource source) {
        // Arguments go to the shared factory in the same order; nothing is checked or changed
        // here.
        return MainNavGraphDirections.actionMainToPostComments(id, position, scrollToNewComment, source);
    }

    @NonNull
    public static NavDirections actionMainToHome() {
        return MainNavGraphDirections.actionMainToHome();
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToUnderside actionMainToUnderside() {
        return MainNavGraphDirections.actionMainToUnderside();
    }

    @NonNull
    public static NavDirections actionMainToChats() {
        return MainNavGraphDirections.actionMainToChats();
    }

    @NonNull
    public static NavDirections actionMainToActivities() {
        return MainNavGraphDirections.actionMainToActivities();
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(@NonNull User user) {
        // The user must be non-null and is handed on as given.
        return MainNavGraphDirections.actionMainToProfile(user);
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int id) {
        return MainNavGraphDirections.actionMainToFeed(id);
    }

    @NonNull
    public static MainNavGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
        return MainNavGraphDirections.actionSettingsToAuth();
    }

    @NonNull
    public static NavDirections actionMainToFaqList() {
        return MainNavGraphDirections.actionMainToFaqList();
    }

    @NonNull
    public static NavDirections actionMainToTextSettings() {
        return MainNavGraphDirections.actionMainToTextSettings();
    }

    @NonNull
    public static NavDirections actionMainToNotificationsSettings() {
        return MainNavGraphDirections.actionMainToNotificationsSettings();
    }

    @NonNull
    public static NavDirections actionMainToFeedSettings() {
        return MainNavGraphDirections.actionMainToFeedSettings();
    }

    @NonNull
    public static NavDirections actionMainToBilling() {
        return MainNavGraphDirections.actionMainToBilling();
    }

    @NonNull
    public static NavDirections actionMainToAccountLinks() {
        return MainNavGraphDirections.actionMainToAccountLinks();
    }

    @NonNull
    public static NavDirections actionMainToPinCode() {
        return MainNavGraphDirections.actionMainToPinCode();
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int post_id, int author_id, int count) {
        // Parameter names keep their underscores as declared; all three ints pass straight
        // through.
        return MainNavGraphDirections.actionMainToSinglePost(post_id, author_id, count);
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int chat_id, int uid, @NonNull String name, @Nullable String lName) {
        // lName may be null while name may not; both are handed on as given.
        return MainNavGraphDirections.actionMainToChat(chat_id, uid, name, lName);
    }

    @NonNull
    public static NavDirections actionMainToBanInfo() {
        return MainNavGraphDirections.actionMainToBanInfo();
    }

    @NonNull
    public static NavDirections actionMainToEdit() {
        return MainNavGraphDirections.actionMainToEdit();
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(@NonNull String channel, @NonNull String title) {
        // Both strings are required and passed through in the same order.
        return MainNavGraphDirections.actionMainToFaq(channel, title);
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int hash, @NonNull String name) {
        return MainNavGraphDirections.actionMainToCategory(hash, name);
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(int id) {
        return MainNavGraphDirections.actionMainToPostEmotions(id);
    }

    @NonNull
    public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
        return MainNavGraphDirections.actionMainToAuth();
    }
}
