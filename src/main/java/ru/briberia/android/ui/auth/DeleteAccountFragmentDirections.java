/*
 * Lists the navigation actions reachable from the delete-account screen. Only one action, back to
 * the profile, has its own destination id. Every other method forwards to the profile graph's
 * shared ProfileGraphDirections with the same arguments, so this screen can use the whole graph's
 * actions.
 */
package ru.briberia.android.ui.auth;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;
import ru.briberia.android.R;

public class DeleteAccountFragmentDirections {
  private DeleteAccountFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionDeleteAccountFragmentToProfile() {
    // This action carries no arguments, so a plain ActionOnlyNavDirections with the destination id
    // is enough.
    return new ActionOnlyNavDirections(R.id.action_deleteAccountFragment_to_profile);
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
   * Title and icon strings are passed straight through as the action's arguments; the levels, VIP
   * and settings FAQ actions below take the same pair.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      @NonNull String title, @NonNull String icon) {
    return ProfileGraphDirections.actionProfileToRatingFaq(title, icon);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      @NonNull String title, @NonNull String icon) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(title, icon);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      @NonNull String title, @NonNull String icon) {
    return ProfileGraphDirections.actionProfileToVip(title, icon);
  }

  /**
   * Chat also takes an int id, placed before title and icon in the same order
   * ProfileGraphDirections uses.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int id,
      @NonNull String title, @NonNull String icon) {
    return ProfileGraphDirections.actionProfileToChat(id, title, icon);
  }

  @NonNull
  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  /**
   * Unlike its neighbours this name has no action prefix, and it is forwarded under that same
   * name.
   */
  @NonNull
  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  /**
   * The comments and emotions actions each take an int userId that is handed through unchanged.
   */
  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserComments
      actionProfileToUserComments(int userId) {
    return ProfileGraphDirections.actionProfileToUserComments(userId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions
      actionProfileToUserEmotions(int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  /**
   * From here on the actions start from settings, not profile, yet still come from the profile
   * graph, so this screen can call them too.
   */
  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(@NonNull String title,
      @NonNull String icon) {
    return ProfileGraphDirections.actionSettingsToFaq(title, icon);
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
   * The requestCode is passed through unchanged as the action's argument.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int requestCode) {
    return ProfileGraphDirections.actionSettingsToPinCode(requestCode);
  }

  /**
   * Takes no arguments but keeps the typed return type from ProfileGraphDirections.
   */
  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
