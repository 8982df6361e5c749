/*
 * Gathers the navigation actions reachable from the feed screen as static factories. Each forwards
 * its arguments unchanged to the same-named method of MainNavGraphDirections and returns that
 * result. No state is kept and no argument is checked here, so validation and defaults are
 * whatever MainNavGraphDirections applies. The method set matches SinglePostFragmentDirections one
 * for one, so both screens offer the same destinations.
 */
package ru.briberia.android.ui.feed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class FeedFragmentDirections {
  /**
   * Private constructor that blocks instantiation from outside the class, so callers use the
   * static methods.
   */
  private FeedFragmentDirections() {
  }

  /**
   * Actions without arguments come back as the NavDirections interface; those with arguments
   * return the concrete action class declared in MainNavGraphDirections.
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
   * Passes the User reference straight through, without copying it or checking it for null here.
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
   * Unlike its neighbours, this action is named for the settings screen, yet it is still taken
   * from MainNavGraphDirections.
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
   * All three ints are forwarded as given; no range check is done here on commentId or
   * commentsCount.
   */
  @NonNull
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int commentId, int commentsCount) {
    return MainNavGraphDirections.actionMainToSinglePost(postId,commentId,commentsCount);
  }

  /**
   * nick and avatarUrl may be null, as their annotations state, and are forwarded as is alongside
   * the two ids.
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
   * categoryName is allowed to be null; categoryId is not checked here.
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
