/*
 * Supplies NavDirections objects for leaving the user comments screen by forwarding each call to
 * the same-named static factory in ProfileGraphDirections with the same arguments. No state is
 * kept and the methods are independent, so call order does not matter. Both Profile and Settings
 * routes are exposed here, so this screen reaches all of them through one class. Methods that take
 * arguments return the specific ProfileGraphDirections action type, and argument-free ones return
 * plain NavDirections, except the Settings-to-auth route.
 */
package ru.briberia.android.ui.comments.user_comments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class UserCommentsFragmentDirections {
  /**
   * The private constructor keeps the class from being instantiated, so it is reached only through
   * its static methods.
   */
  private UserCommentsFragmentDirections() {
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
   * The sectionId is passed through unchanged, and no range check is made here. Returning the
   * specific action type rather than NavDirections lets callers use that type's own members.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      int sectionId) {
    return ProfileGraphDirections.actionProfileToRatingFaq(sectionId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      int sectionId) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(sectionId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(int sectionId) {
    return ProfileGraphDirections.actionProfileToVip(sectionId);
  }

  /**
   * The nickname and avatar may be null and are forwarded as they are, while userId is a primitive
   * int and so can never be absent.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int userId,
      @Nullable String nickname, @Nullable String avatar) {
    return ProfileGraphDirections.actionProfileToChat(userId, nickname, avatar);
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
      int sectionId) {
    return ProfileGraphDirections.actionProfileToUserComments(sectionId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int sectionId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(sectionId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(int sectionId) {
    return ProfileGraphDirections.actionSettingsToFaq(sectionId);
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
      int sectionId) {
    return ProfileGraphDirections.actionSettingsToPinCode(sectionId);
  }

  /**
   * Although it takes no parameters, this method is typed as ActionSettingsToAuth, so callers get
   * that action type instead of plain NavDirections.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
