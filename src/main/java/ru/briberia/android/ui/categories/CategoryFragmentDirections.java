/*
 * Exposes the app-wide navigation actions of MainNavGraphDirections under this package. Every
 * method is static and returns what the matching MainNavGraphDirections method returns for the
 * same arguments, passed in the same order. No method adds checks or keeps state. Some return the
 * plain NavDirections interface and others a specific action type, matching each delegate's return
 * type.
 */
package ru.briberia.android.ui.categories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.MainNavGraphDirections.ActionMainToAuth;
import ru.briberia.android.MainNavGraphDirections.ActionMainToCategory;
import ru.briberia.android.MainNavGraphDirections.ActionMainToChat;
import ru.briberia.android.MainNavGraphDirections.ActionMainToFaq;
import ru.briberia.android.MainNavGraphDirections.ActionMainToFeed;
import ru.briberia.android.MainNavGraphDirections.ActionMainToPostComments;
import ru.briberia.android.MainNavGraphDirections.ActionMainToPostEmotions;
import ru.briberia.android.MainNavGraphDirections.ActionMainToProfile;
import ru.briberia.android.MainNavGraphDirections.ActionMainToSinglePost;
import ru.briberia.android.MainNavGraphDirections.ActionMainToUnderside;
import ru.briberia.android.MainNavGraphDirections.ActionSettingsToAuth;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class CategoryFragmentDirections {
  /**
   * Private and empty, so the class is never instantiated and offers only static methods.
   */
  private CategoryFragmentDirections() {
  }

  /**
   * Plain NavDirections, because this action takes no arguments.
   */
  @NonNull
  public static NavDirections actionMainToPostCreate() {
    return MainNavGraphDirections.actionMainToPostCreate();
  }

  /**
   * Passes post id, comment id, the notFound flag and the navigation source straight through; from
   * is marked non-null.
   */
  @NonNull
  public static ActionMainToPostComments actionMainToPostComments(final int postId,
      final int commentId, final boolean notFound, @NonNull final CommentNavigationSource from) {
    return MainNavGraphDirections.actionMainToPostComments(postId, commentId, notFound, from);
  }

  @NonNull
  public static NavDirections actionMainToHome() {
    return MainNavGraphDirections.actionMainToHome();
  }

  @NonNull
  public static ActionMainToUnderside actionMainToUnderside() {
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
   * Requires a non-null User, which is handed to the delegate.
   */
  @NonNull
  public static ActionMainToProfile actionMainToProfile(@NonNull final User user) {
    return MainNavGraphDirections.actionMainToProfile(user);
  }

  /**
   * The category id for the feed destination is forwarded unchanged.
   */
  @NonNull
  public static ActionMainToFeed actionMainToFeed(final int categoryId) {
    return MainNavGraphDirections.actionMainToFeed(categoryId);
  }

  @NonNull
  public static ActionSettingsToAuth actionSettingsToAuth() {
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
   * Three ints in the order post, user, comment; swapping them still compiles, so callers must
   * keep this order.
   */
  @NonNull
  public static ActionMainToSinglePost actionMainToSinglePost(final int postId, final int userId,
      final int commentId) {
    return MainNavGraphDirections.actionMainToSinglePost(postId, userId, commentId);
  }

  /**
   * Chat name and image may be null; only the two ids are plain ints.
   */
  @NonNull
  public static ActionMainToChat actionMainToChat(final int chatId, final int userId,
      @Nullable String chatName, @Nullable String chatImage) {
    return MainNavGraphDirections.actionMainToChat(chatId, userId, chatName, chatImage);
  }

  @NonNull
  public static NavDirections actionMainToBanInfo() {
    return MainNavGraphDirections.actionMainToBanInfo();
  }

  @NonNull
  public static NavDirections actionMainToEdit() {
    return MainNavGraphDirections.actionMainToEdit();
  }

  /**
   * Both tag and title are required non-null strings, passed in that order.
   */
  @NonNull
  public static ActionMainToFaq actionMainToFaq(@NonNull final String tag,
      @NonNull final String title) {
    return MainNavGraphDirections.actionMainToFaq(tag, title);
  }

  /**
   * Category id and display name, passed in that order.
   */
  @NonNull
  public static ActionMainToCategory actionMainToCategory(final int id,
      @NonNull final String name) {
    return MainNavGraphDirections.actionMainToCategory(id, name);
  }

  /**
   * The post id is the only argument and is forwarded unchanged.
   */
  @NonNull
  public static ActionMainToPostEmotions actionMainToPostEmotions(final int postId) {
    return MainNavGraphDirections.actionMainToPostEmotions(postId);
  }

  @NonNull
  public static ActionMainToAuth actionMainToAuth() {
    return MainNavGraphDirections.actionMainToAuth();
  }
}
