/*
 * Provides static factories for the navigation actions reachable from the post comments screen.
 * Each one returns the matching action from MainNavGraphDirections and passes its arguments
 * straight through. The class holds no state and only forwards calls, so an action's destination
 * or argument rules are changed in MainNavGraphDirections, not here.
 */
package ru.briberia.android.ui.comments.postcomments;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class PostCommentsFragmentDirections {
  /**
   * Private, so the class is used only through its static methods.
   */
  private PostCommentsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMainToPostCreate() {
    // Actions without arguments come back as plain NavDirections, while actions with arguments
    // come back as their own MainNavGraphDirections types.
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(
      int postId, int commentId, boolean scrollToComment,
      @NonNull CommentNavigationSource source) {
    // postId, commentId, scrollToComment and source are passed on in the same order. Since postId
    // and commentId are both ints, only their position at the call site tells them apart.
    return MainNavGraphDirections.actionMainToPostComments(postId, commentId, scrollToComment, source);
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
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(@NonNull
      User user) {
    // The user is handed on as given and is marked non-null, so a caller must supply a User.
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int feedId) {
    return MainNavGraphDirections.actionMainToFeed(feedId);
  }

  @NonNull
  public static MainNavGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    // This action is listed among the main actions but forwards to the settings-to-auth action of
    // the same graph.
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
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int
      postId, int feedId, int indexInsideFeed) {
    // All three ints go through in order: postId, feedId, then indexInsideFeed. Because they share
    // a type, their order at the call site is the only thing that keeps them from being mixed up.
    return MainNavGraphDirections.actionMainToSinglePost(postId, feedId, indexInsideFeed);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int threadId,
      int postId, @NonNull String title, @NonNull String image) {
    // threadId and postId are both ints, and title and image are both Strings, so argument order
    // is what tells each pair apart.
    return MainNavGraphDirections.actionMainToChat(threadId, postId, title, image);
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
  public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(@NonNull String faqId,
      @NonNull String faqTitle) {
    // faqId is a String identifier, not an int, and it comes before the display title.
    return MainNavGraphDirections.actionMainToFaq(faqId, faqTitle);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int
      categoryId, @NonNull String categoryName) {
    // categoryId is an int, and categoryName follows it as a String.
    return MainNavGraphDirections.actionMainToCategory(categoryId, categoryName);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(
      int postId) {
    return MainNavGraphDirections.actionMainToPostEmotions(postId);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
    return MainNavGraphDirections.actionMainToAuth();
  }
}
