/*
 * Static navigation factories for the feed settings screen. Each method forwards unchanged to the
 * same-named factory in ProfileGraphDirections, so every action here is a profile-graph action
 * reachable from this destination. Methods without arguments return plain NavDirections. Methods
 * taking arguments return the typed action classes that carry those values into the destination's
 * arguments bundle.
 */
package ru.briberia.android.ui.feed.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class FeedSettingsFragmentDirections {
  /**
   * Private so that the class is used only through its static methods.
   */
  private FeedSettingsFragmentDirections() {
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
   * Both strings are nullable and passed through as given, so the destination must handle absent
   * values.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      @Nullable String faq, @Nullable String userRating) {
    return ProfileGraphDirections.actionProfileToRatingFaq(faq, userRating);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      @Nullable String levels, @Nullable String userLevel) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(levels, userLevel);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      @Nullable String vips, @Nullable String faq) {
    return ProfileGraphDirections.actionProfileToVip(vips, faq);
  }

  /**
   * Unlike the other string arguments here, nick and avatar are marked NonNull, so callers must
   * supply both together with the integer chat id.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int chatId,
      @NonNull String nick, @NonNull String avatar) {
    return ProfileGraphDirections.actionProfileToChat(chatId, nick, avatar);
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
    // The user id is carried as an int argument; the emotions action below takes the same value in
    // the same way.
    return ProfileGraphDirections.actionProfileToUserComments(userId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(
      @Nullable String faq, @Nullable String settings) {
    return ProfileGraphDirections.actionSettingsToFaq(faq, settings);
  }

  @NonNull
  public static NavDirections actionSettingsToFeedSettings() {
    // The action that leads to the feed settings screen itself, listed alongside the other
    // settings actions of the graph.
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
      int forSettings) {
    return ProfileGraphDirections.actionSettingsToPinCode(forSettings);
  }

  /**
   * Takes no arguments but still returns its typed action class, not plain NavDirections.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
