/*
 * Gathers the navigation actions reachable from the single post screen as static factories. Each
 * hands its arguments unchanged to the same-named method of MainNavGraphDirections and returns
 * what that method builds. No state is kept and no argument is validated here. The set and
 * signatures match FeedFragmentDirections one for one, so both screens reach the same
 * destinations.
 */
package ru.briberia.android.ui.feed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class SinglePostFragmentDirections {
  /**
   * Private constructor that blocks creating instances from outside; every entry point is static.
   */
  private SinglePostFragmentDirections() {
  }

  /**
   * Argument-free actions are returned as plain NavDirections; actions with arguments return their
   * concrete class from MainNavGraphDirections.
   */
  @NonNull
  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(int postId,
      int position, boolean scrollDown, @NonNull CommentNavigationSource openedFrom) {
    return MainNavGraphDirections.actionMainToPostComments(postId,position,scrollDown,openedFrom);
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
   * The User reference is handed on directly, without copying or a null check in this method.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(
      @NonNull User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  @NonNull
  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int categoryId) {
    return MainNavGraphDirections.actionMainToFeed(categoryId);
  }

  /**
   * Named for the settings screen rather than the main one, yet it is still supplied by
   * MainNavGraphDirections.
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
   * postId, commentId and commentsCount are forwarded as given, with no range checks here.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int commentId, int commentsCount) {
    return MainNavGraphDirections.actionMainToSinglePost(postId,commentId,commentsCount);
  }

  /**
   * The annotations allow nick and avatarUrl to be null; both ids are passed on unchanged.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int userId, int chatId,
      @Nullable String nick, @Nullable String avatarUrl) {
    return MainNavGraphDirections.actionMainToChat(userId,chatId,nick,avatarUrl);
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
  public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(@NonNull String faqCategory,
      @NonNull String categoryTitle) {
    return MainNavGraphDirections.actionMainToFaq(faqCategory,categoryTitle);
  }

  /**
   * categoryName may be null by its annotation; categoryId is forwarded without a check.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int categoryId,
      @Nullable String categoryName) {
    return MainNavGraphDirections.actionMainToCategory(categoryId,categoryName);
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
