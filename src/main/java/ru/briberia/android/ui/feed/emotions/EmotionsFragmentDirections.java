/*
 * Groups the main-graph navigation actions offered from the post emotions screen as static methods
 * on a class that is never instantiated. Every method passes its arguments, unchanged and in the
 * same order, to the same-named method of MainNavGraphDirections and returns that object for a
 * NavController to follow. No state is kept here, so any change to destinations or arguments
 * belongs in MainNavGraphDirections. The return type is either NavDirections or the concrete
 * action class MainNavGraphDirections declares, depending on the action.
 */
package ru.briberia.android.ui.feed.emotions;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class EmotionsFragmentDirections {
  /**
   * The private constructor prevents instances; only the static methods are meant to be used.
   */
  private EmotionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  /**
   * The CommentNavigationSource must be non-null per the annotation. postId and feedId share the
   * int type, so the compiler will not flag them if swapped.
   */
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
   * The non-null User is handed over as is.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(@NonNull User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  /**
   * position is forwarded without validation.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int position) {
    return MainNavGraphDirections.actionMainToFeed(position);
  }

  /**
   * Although named for settings, this action comes from the main graph, and it returns its
   * specific class despite having no arguments.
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
   * Three int arguments in the order postId, position, source; a call with the order mixed up
   * still compiles.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int position, int source) {
    return MainNavGraphDirections.actionMainToSinglePost(postId, position, source);
  }

  /**
   * chatId and userId are both ints, and chatTitle and chatAvatar both Strings, so match the
   * declared order exactly.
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
   * The category action takes a String source, which differs from the enum-typed source of the
   * comments action.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int categoryId,
      String source) {
    return MainNavGraphDirections.actionMainToCategory(categoryId, source);
  }

  /**
   * postId is the only argument and is forwarded unchanged.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(
      int postId) {
    return MainNavGraphDirections.actionMainToPostEmotions(postId);
  }

  /**
   * Like actionSettingsToAuth, this returns a concrete action type for an argumentless action.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
    return MainNavGraphDirections.actionMainToAuth();
  }
}
