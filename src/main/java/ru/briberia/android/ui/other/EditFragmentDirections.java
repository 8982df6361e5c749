/*
 * Gives the edit screen the profile graph's navigation actions. Each static method forwards its
 * arguments to the ProfileGraphDirections method of the same name and returns that result
 * unchanged. Methods without parameters return plain NavDirections, while those taking a url,
 * title, chat id or user id return the graph's typed action classes. The private constructor keeps
 * the class a holder of static methods only.
 */
package ru.briberia.android.ui.other;

import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class EditFragmentDirections {
  private EditFragmentDirections() {
  }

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
   * The url comes before the title here, as in the other url and title actions.
   */
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      String url, String title) {
    return ProfileGraphDirections.actionProfileToRatingFaq(url, title);
  }

  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String url, String title) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(url, title);
  }

  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      String url, String title) {
    return ProfileGraphDirections.actionProfileToVip(url, title);
  }

  /**
   * Unlike the url and title actions, chat takes the title before the url, and it passes them on
   * in that same order.
   */
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int chatId,
      String title, String url) {
    return ProfileGraphDirections.actionProfileToChat(chatId, title, url);
  }

  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  /**
   * The user id is passed on as the only argument of the comments action; the emotions action
   * below takes it the same way.
   */
  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserComments(userId);
  }

  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String url,
      String title) {
    return ProfileGraphDirections.actionSettingsToFaq(url, title);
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
   * The pin code screen receives an int type that is passed through unchanged.
   */
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int type) {
    return ProfileGraphDirections.actionSettingsToPinCode(type);
  }

  /**
   * Returns the typed action class even though it takes no arguments.
   */
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
