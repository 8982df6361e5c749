/*
 * Forwards each static call to ProfileGraphDirections with the same arguments and returns its
 * result unchanged, so the profile graph's actions can be reached under this class's name. The
 * class keeps no state and needs no call order: every method is a single delegation, and all
 * argument handling and destination ids live in ProfileGraphDirections.
 */
package ru.briberia.android.ui.profile;

import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class EditProfileFragmentDirections {
  /**
   * Private and empty, so the class is never instantiated and only its static methods are used.
   */
  private EditProfileFragmentDirections() {
  }

  /**
   * Actions without arguments come back as plain NavDirections, while actions with arguments keep
   * the graph's typed action classes as their return type.
   */
  public static NavDirections actionProfileToFaqList() {
    return ProfileGraphDirections.actionProfileToFaqList();
  }

  public static NavDirections actionProfileToSettings() {
    return ProfileGraphDirections.actionProfileToSettings();
  }

  public static NavDirections actionProfileToProfileEdit() {
    return ProfileGraphDirections.actionProfileToProfileEdit();
  }

  /**
   * Both strings are passed on in order with no checks, so null or empty values reach
   * ProfileGraphDirections as given.
   */
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      String whatIs, String howCount) {
    return ProfileGraphDirections.actionProfileToRatingFaq(whatIs, howCount);
  }

  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String whatIs, String howCount) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(whatIs, howCount);
  }

  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(String type,
      String price) {
    return ProfileGraphDirections.actionProfileToVip(type, price);
  }

  /**
   * id, nickname and avatarUrl keep their order; swapping the two strings would still compile but
   * would carry the wrong values.
   */
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int id,
      String nickname, String avatarUrl) {
    return ProfileGraphDirections.actionProfileToChat(id, nickname, avatarUrl);
  }

  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  /**
   * This name has no action prefix and must match the method in ProfileGraphDirections, which it
   * calls directly.
   */
  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int profile) {
    return ProfileGraphDirections.actionProfileToUserComments(profile);
  }

  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String type,
      String title) {
    return ProfileGraphDirections.actionSettingsToFaq(type, title);
  }

  public static NavDirections actionSettingsToFeedSettings() {
    return ProfileGraphDirections.actionSettingsToFeedSettings();
  }

  public static NavDirections actionSettingsToBlackList() {
    return ProfileGraphDirections.actionSettingsToBlackList();
  }

  public static NavDirections actionSettingsToFaqList() {
    return ProfileGraphDirections.actionSettingsToFaqList();
  }

  public static NavDirections actionSettingsToNotificationsSettings() {
    return ProfileGraphDirections.actionSettingsToNotificationsSettings();
  }

  public static NavDirections actionSettingsToTextSettings() {
    return ProfileGraphDirections.actionSettingsToTextSettings();
  }

  /**
   * openedFrom is passed on untouched; this class sets no range for it.
   */
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int openedFrom) {
    return ProfileGraphDirections.actionSettingsToPinCode(openedFrom);
  }

  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
