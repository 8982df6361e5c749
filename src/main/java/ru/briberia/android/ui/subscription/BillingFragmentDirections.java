/*
 * Collects the navigation actions reachable from the billing screen. Each static method forwards
 * its arguments unchanged, in the same order, to the matching MainNavGraphDirections method and
 * returns that result. The private constructor keeps the class from being instantiated, so only
 * its static methods are used.
 */
package ru.briberia.android.ui.subscription;

import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class BillingFragmentDirections {
  /**
   * No instances are made; every member is static.
   */
  private BillingFragmentDirections() {
  }

  /**
   * Takes no arguments and returns the graph's action, typed only as NavDirections.
   */
  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  /**
   * Passes the post id, the scroll target, the reply-form flag and a source that may be null, in
   * that order.
   */
  public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(
      int postId, int requestScrollTo, boolean openReplyForm,
      @Nullable CommentNavigationSource source) {
    return MainNavGraphDirections.actionMainToPostComments(postId, requestScrollTo, openReplyForm, source);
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
   * The user may be null and is handed on as it is.
   */
  public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(
      @Nullable User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int id) {
    return MainNavGraphDirections.actionMainToFeed(id);
  }

  /**
   * Named for settings but served from the main graph like the other actions here.
   */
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

  /**
   * This is the route to the billing screen itself.
   */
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
   * All three arguments are int, in the order post id, screen orientation and scroll target. The
   * compiler cannot catch a swap.
   */
  public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(int postId,
      int screenOrientation, int requestScrollTo) {
    return MainNavGraphDirections.actionMainToSinglePost(postId, screenOrientation, requestScrollTo);
  }

  /**
   * id and userId are both int, so their order is not checked by the compiler; title and icon may
   * be null.
   */
  public static MainNavGraphDirections.ActionMainToChat actionMainToChat(int id, int userId,
      @Nullable String title, @Nullable String icon) {
    return MainNavGraphDirections.actionMainToChat(id, userId, title, icon);
  }

  public static NavDirections actionMainToBanInfo() {
    return MainNavGraphDirections.actionMainToBanInfo();
  }

  public static NavDirections actionMainToEdit() {
    return MainNavGraphDirections.actionMainToEdit();
  }

  /**
   * The FAQ id is a String here, unlike the int ids taken by the category and feed actions.
   */
  public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(String id,
      @Nullable String title) {
    return MainNavGraphDirections.actionMainToFaq(id, title);
  }

  public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(int id,
      @Nullable String title) {
    return MainNavGraphDirections.actionMainToCategory(id, title);
  }

  public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(int id) {
    return MainNavGraphDirections.actionMainToPostEmotions(id);
  }

  public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
    return MainNavGraphDirections.actionMainToAuth();
  }
}
