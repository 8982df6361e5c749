/*
 * Collects the main-graph navigation actions available from the post creation screen as static
 * factories. Each factory forwards its arguments unchanged to the same-named method of
 * MainNavGraphDirections and returns that result, which a caller hands to a NavController. The
 * class holds no state and cannot be instantiated, so every destination and argument rule comes
 * from MainNavGraphDirections. Argumentless actions mostly come back as NavDirections, while those
 * carrying arguments, and a few argumentless ones, return the concrete action class.
 */
package ru.briberia.android.ui.feed.create;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class PostCreateFragmentDirections {
  /**
   * The private constructor keeps this holder static-only.
   */
  private PostCreateFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(int postId,
      int feedId, boolean isPost, @NonNull CommentNavigationSource source) {
    return MainNavGraphDirections.actionMainToPostComments(postId, feedId, isPost, source);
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

  /**
   * The annotation requires a non-null user, which is forwarded unchanged.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(@NonNull User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  /**
   * position is passed on without any range check.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int position) {
    return MainNavGraphDirections.actionMainToFeed(position);
  }

  /**
   * This settings-named action is declared on the main graph, and it returns its concrete type
   * even though it takes no arguments.
   */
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

  /**
   * postId, position and source are three ints in that order; a swapped call still compiles, so
   * keep the order matched to MainNavGraphDirections.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int position, int source) {
    return MainNavGraphDirections.actionMainToSinglePost(postId, position, source);
  }

  /**
   * chatId comes before userId, and chatTitle before chatAvatar. Each pair shares a type, so the
   * compiler does not catch an order mistake.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int chatId, int userId,
      String chatTitle, String chatAvatar) {
    return MainNavGraphDirections.actionMainToChat(chatId, userId, chatTitle, chatAvatar);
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
  public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(String title,
      String description) {
    return MainNavGraphDirections.actionMainToFaq(title, description);
  }

  /**
   * Here source is a String, unlike the comments action, whose source is a
   * CommentNavigationSource.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int categoryId,
      String source) {
    return MainNavGraphDirections.actionMainToCategory(categoryId, source);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(
      int postId) {
    return MainNavGraphDirections.actionMainToPostEmotions(postId);
  }

  /**
   * Returns the concrete ActionMainToAuth type, so it is one of the argumentless actions that
   * yields a specific class.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
    return MainNavGraphDirections.actionMainToAuth();
  }
}
