/*
 * Exposes, as static methods on a holder that cannot be instantiated, the navigation actions
 * reachable from the user emotions screen. Each method forwards its arguments unchanged to the
 * same-named method of ProfileGraphDirections and returns that result, so the destinations and
 * argument handling live there. A caller passes the returned object to a NavController to
 * navigate. Methods without arguments mostly return plain NavDirections, while the others return
 * the more specific action class declared in ProfileGraphDirections.
 */
package ru.briberia.android.ui.feed;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class UserEmotionsFragmentDirections {
  /**
   * The private constructor keeps this a static-only holder, so no instance is ever created.
   */
  private UserEmotionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionProfileToFaqList() {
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

  /**
   * Title and description are both Strings, so swapping them still compiles; keep the order
   * aligned with ProfileGraphDirections.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(String title,
      String description) {
    return ProfileGraphDirections.actionProfileToRatingFaq(title, description);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String title, String description) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(title, description);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(String title,
      String description) {
    return ProfileGraphDirections.actionProfileToVip(title, description);
  }

  /**
   * userId, userName and userAvatar are forwarded in this order, and the two Strings can be
   * swapped without a compile error.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int userId,
      String userName, String userAvatar) {
    return ProfileGraphDirections.actionProfileToChat(userId, userName, userAvatar);
  }

  @NonNull
  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  @NonNull
  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserComments(userId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  /**
   * The settings-prefixed actions are exposed here as well, because they also delegate to
   * ProfileGraphDirections.
   */
  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String title,
      String description) {
    return ProfileGraphDirections.actionSettingsToFaq(title, description);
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

  /**
   * No range check happens on mode here; the value is passed on untouched.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int mode) {
    return ProfileGraphDirections.actionSettingsToPinCode(mode);
  }

  /**
   * Unlike the other argumentless actions, this one returns the concrete ActionSettingsToAuth type
   * rather than NavDirections.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
