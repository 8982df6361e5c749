/*
 * Exposes, as static factories, the navigation actions reachable from the PIN screen, each
 * returning what the same-named factory of ProfileGraphDirections returns. No method adds logic:
 * arguments are passed through unchanged, and the returned objects carry the action id and any
 * argument bundle. The class holds no state and cannot be instantiated.
 */
package ru.briberia.android.ui.other;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class PinCodeFragmentDirections {
  /**
   * Private so the class is used only through its static methods.
   */
  private PinCodeFragmentDirections() {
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
   * Both strings are marked NonNull and are forwarded unchanged to the action object.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      @NonNull String reputation, @NonNull String explain) {
    return ProfileGraphDirections.actionProfileToRatingFaq(reputation, explain);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      @NonNull String levelColor, @NonNull String levelName) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(levelColor, levelName);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      @Nullable String vipStatus, @Nullable String status) {
    // Unlike most string arguments here, both VIP values may be null.
    return ProfileGraphDirections.actionProfileToVip(vipStatus, status);
  }

  /**
   * chatId, title and imageUrl are forwarded unchanged, and title and imageUrl must not be null.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int chatId,
      @NonNull String title, @NonNull String imageUrl) {
    return ProfileGraphDirections.actionProfileToChat(chatId, title, imageUrl);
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

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(
      @Nullable String url, @Nullable String title) {
    // url and title may both be null here.
    return ProfileGraphDirections.actionSettingsToFaq(url, title);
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
   * The int is forwarded unchanged; PinCodeFragment's mode constants are the values it understands
   * as opened_from, and -1 matches none of them.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int openedFrom) {
    return ProfileGraphDirections.actionSettingsToPinCode(openedFrom);
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
