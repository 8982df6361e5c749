/*
 * Provides static factories for the navigation actions reachable from the user comments screen.
 * Each one forwards to the same-named action in ProfileGraphDirections with its arguments
 * unchanged. The set covers both the profile and the settings destinations of that graph. The
 * class keeps no state and is never instantiated, so destinations and argument rules live in
 * ProfileGraphDirections.
 */
package ru.briberia.android.ui.comments.usercomments;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class UserCommentsMainFragmentDirections {
  /**
   * Private, so only the static methods are used.
   */
  private UserCommentsMainFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProfileToFaqList() {
    // Actions without arguments come back as plain NavDirections, while actions with arguments
    // come back as their own ProfileGraphDirections types.
    return ProfileGraphDirections.actionProfileToFaqList();
  }

  @NonNull
  public static NavDirections actionProfileToSettings() {
    return ProfileGraphDirections.actionProfileToSettings();
  }

  @NonNull
  public static NavDirections actionProfileToProfileEdit() {
    return ProfileGraphDirections.actionProfileToProfileEdit();
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      @NonNull String faqId, @NonNull String faqTitle) {
    // The rating, levels and VIP actions here all take faqId and then faqTitle as Strings, in that
    // order.
    return ProfileGraphDirections.actionProfileToRatingFaq(faqId, faqTitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      @NonNull String faqId, @NonNull String faqTitle) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(faqId, faqTitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      @NonNull String faqId, @NonNull String faqTitle) {
    return ProfileGraphDirections.actionProfileToVip(faqId, faqTitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int threadId,
      @NonNull String title, @NonNull String image) {
    // Unlike the main graph's chat action, this one takes no post id, only threadId, title and
    // image.
    return ProfileGraphDirections.actionProfileToChat(threadId, title, image);
  }

  @NonNull
  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  @NonNull
  public static NavDirections profileToUserSecrets() {
    // Named without the action prefix, matching the method it forwards to.
    return ProfileGraphDirections.profileToUserSecrets();
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int userId) {
    // userId picks whose comments are opened.
    return ProfileGraphDirections.actionProfileToUserComments(userId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    // userId picks whose emotions are opened.
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(
      @NonNull String faqId, @NonNull String faqTitle) {
    return ProfileGraphDirections.actionSettingsToFaq(faqId, faqTitle);
  }

  @NonNull
  public static NavDirections actionSettingsToFeedSettings() {
    return ProfileGraphDirections.actionSettingsToFeedSettings();
  }

  @NonNull
  public static NavDirections actionSettingsToBlackList() {
    return ProfileGraphDirections.actionSettingsToBlackList();
  }

  @NonNull
  public static NavDirections actionSettingsToFaqList() {
    return ProfileGraphDirections.actionSettingsToFaqList();
  }

  @NonNull
  public static NavDirections actionSettingsToNotificationsSettings() {
    return ProfileGraphDirections.actionSettingsToNotificationsSettings();
  }

  @NonNull
  public static NavDirections actionSettingsToTextSettings() {
    return ProfileGraphDirections.actionSettingsToTextSettings();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int profilePin) {
    // profilePin is passed on as the int argument of the PIN code action.
    return ProfileGraphDirections.actionSettingsToPinCode(profilePin);
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
