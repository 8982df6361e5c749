/*
 * Navigation directions for the main screen, each returning a NavDirections object for a
 * NavController. Only actionMainToAuth is built here from this screen's own action id; every other
 * method forwards to the same-named MainNavGraphDirections factory and returns its result
 * unchanged. The methods match LegacyLaunchFragmentDirections except for the auth action and the
 * two legacy-launch actions. The class holds no state and cannot be instantiated.
 */
package ru.briberia.android.ui;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.R;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class MainFragmentDirections {
  /**
   * Private so only the static factories are used.
   */
  private MainFragmentDirections() {
  }

  /**
   * Uses the local action id and returns plain NavDirections, not the global graph's typed auth
   * action.
   */
  public static NavDirections actionMainToAuth() {
    return new ActionOnlyNavDirections(R.id.action_main_to_auth);
  }

  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  /**
   * All four arguments are forwarded unchanged, including where the comment screen was opened
   * from.
   */
  public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(
      int postId, int commentId, boolean scrollToAnswers, CommentNavigationSource source) {
    return MainNavGraphDirections.actionMainToPostComments(postId, commentId, scrollToAnswers, source);
  }

  public static NavDirections actionMainToHome() {
    return MainNavGraphDirections.actionMainToHome();
  }

  public static MainNavGraphDirections.ActionMainToUnderside actionMainToUnderside() {
    return MainNavGraphDirections.actionMainToUnderside();
  }

  public static NavDirections actionMainToChats() {
    return MainNavGraphDirections.actionMainToChats();
  }

  public static NavDirections actionMainToActivities() {
    return MainNavGraphDirections.actionMainToActivities();
  }

  /**
   * The user object goes straight to the profile destination as its argument.
   */
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  /**
   * The feed key is passed through unchanged to select which feed opens.
   */
  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int feedKey) {
    return MainNavGraphDirections.actionMainToFeed(feedKey);
  }

  public static MainNavGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return MainNavGraphDirections.actionSettingsToAuth();
  }

  public static NavDirections actionMainToFaqList() {
    return MainNavGraphDirections.actionMainToFaqList();
  }

  public static NavDirections actionMainToTextSettings() {
    return MainNavGraphDirections.actionMainToTextSettings();
  }

  public static NavDirections actionMainToNotificationsSettings() {
    return MainNavGraphDirections.actionMainToNotificationsSettings();
  }

  public static NavDirections actionMainToFeedSettings() {
    return MainNavGraphDirections.actionMainToFeedSettings();
  }

  public static NavDirections actionMainToBilling() {
    return MainNavGraphDirections.actionMainToBilling();
  }

  public static NavDirections actionMainToAccountLinks() {
    return MainNavGraphDirections.actionMainToAccountLinks();
  }

  public static NavDirections actionMainToPinCode() {
    return MainNavGraphDirections.actionMainToPinCode();
  }

  /**
   * Arguments are forwarded in order (postId, startPostId, feedId), all int, so a swapped call
   * site still compiles.
   */
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int startPostId, int feedId) {
    return MainNavGraphDirections.actionMainToSinglePost(postId, startPostId, feedId);
  }

  public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int userId, int chatId,
      String chatTitle, String picUrl) {
    return MainNavGraphDirections.actionMainToChat(userId, chatId, chatTitle, picUrl);
  }

  public static NavDirections actionMainToBanInfo() {
    return MainNavGraphDirections.actionMainToBanInfo();
  }

  public static NavDirections actionMainToEdit() {
    return MainNavGraphDirections.actionMainToEdit();
  }

  /**
   * Slug and title are forwarded together to open one help entry.
   */
  public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(String slug, String title) {
    return MainNavGraphDirections.actionMainToFaq(slug, title);
  }

  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int categoryId,
      String title) {
    return MainNavGraphDirections.actionMainToCategory(categoryId, title);
  }

  /**
   * Only the post id is needed to open that post's emotions screen.
   */
  public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(
      int postId) {
    return MainNavGraphDirections.actionMainToPostEmotions(postId);
  }
}
