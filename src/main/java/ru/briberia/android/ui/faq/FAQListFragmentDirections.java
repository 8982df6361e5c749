/*
 * Gives the FAQ list screen the same profile and settings navigation actions as
 * FAQFragmentDirections. Each static method hands its arguments unchanged to the method of the
 * same name on ProfileGraphDirections and returns its result, so any change to a destination or
 * argument is made there and shows up in both wrapper classes.
 */
package ru.briberia.android.ui.faq;

import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class FAQListFragmentDirections {
  /**
   * Private and empty, so no instance is ever created; only the static methods are used.
   */
  private FAQListFragmentDirections() {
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

  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      String body, @Nullable String title) {
    // Both strings reach ProfileGraphDirections unchanged; a null title is allowed by the
    // annotation and handled there.
    return ProfileGraphDirections.actionProfileToRatingFaq(body, title);
  }

  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String body, @Nullable String title) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(body, title);
  }

  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(String body,
      @Nullable String title) {
    return ProfileGraphDirections.actionProfileToVip(body, title);
  }

  /**
   * The three chat arguments are passed through in the same order, with implementationType allowed
   * to be null.
   */
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int chatId,
      String chatName, @Nullable String implementationType) {
    return ProfileGraphDirections.actionProfileToChat(chatId, chatName, implementationType);
  }

  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int id) {
    // The id is passed on unchanged, with no validation in this class.
    return ProfileGraphDirections.actionProfileToUserComments(id);
  }

  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int id) {
    return ProfileGraphDirections.actionProfileToUserEmotions(id);
  }

  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  /**
   * The FAQ type string is forwarded as given, so its meaning depends entirely on the receiving
   * screen.
   */
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String faqType,
      @Nullable String title) {
    return ProfileGraphDirections.actionSettingsToFaq(faqType, title);
  }

  public static NavDirections actionSettingsToFeedSettings() {
    return ProfileGraphDirections.actionSettingsToFeedSettings();
  }

  public static NavDirections actionSettingsToBlackList() {
    return ProfileGraphDirections.actionSettingsToBlackList();
  }

  /**
   * Leads to the same FAQ list screen as actionProfileToFaqList, but from the settings side of the
   * graph.
   */
  public static NavDirections actionSettingsToFaqList() {
    return ProfileGraphDirections.actionSettingsToFaqList();
  }

  public static NavDirections actionSettingsToNotificationsSettings() {
    return ProfileGraphDirections.actionSettingsToNotificationsSettings();
  }

  public static NavDirections actionSettingsToTextSettings() {
    return ProfileGraphDirections.actionSettingsToTextSettings();
  }

  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int pinType) {
    // The pin type is forwarded as a raw int; this wrapper assigns no meaning to its values.
    return ProfileGraphDirections.actionSettingsToPinCode(pinType);
  }

  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    // Returns the typed auth action with no arguments supplied here.
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
