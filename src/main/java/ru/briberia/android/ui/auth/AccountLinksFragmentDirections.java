/*
 * Supplies NavDirections objects for every navigation action reachable from the account links
 * screen. Two methods build action-only directions from this screen's own action IDs. Every other
 * method forwards to the method of the same name on ProfileGraphDirections, so callers can reach
 * profile-graph actions through this class with the same argument types and return types.
 */
package ru.briberia.android.ui.auth;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;
import ru.briberia.android.R;

public class AccountLinksFragmentDirections {
  /**
   * Only static factory methods are exposed, so instances are never needed.
   */
  private AccountLinksFragmentDirections() {
  }

  public static NavDirections actionAccountLinksToEmailLinkFragment() {
    // ActionOnlyNavDirections carries just the action ID and an empty argument bundle.
    return new ActionOnlyNavDirections(R.id.action_account_links_to_emailLinkFragment);
  }

  public static NavDirections actionAccountLinksToDeleteAccountFragment() {
    return new ActionOnlyNavDirections(R.id.action_account_links_to_deleteAccountFragment);
  }

  /**
   * From here on, each method adds nothing to the ProfileGraphDirections call it wraps; changing
   * an argument list means changing both classes together.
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
   * Both JSON strings are marked non-null, so they must be supplied as text, not omitted.
   */
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      @NonNull String faqJson, @NonNull String rulesJson) {
    return ProfileGraphDirections.actionProfileToRatingFaq(faqJson, rulesJson);
  }

  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      @NonNull String faqJson, @NonNull String rulesJson) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(faqJson, rulesJson);
  }

  /**
   * Takes the VIP payload as a JSON string together with the card image URL, unchanged.
   */
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
      @NonNull String vipJson, @NonNull String cardImageUrl) {
    return ProfileGraphDirections.actionProfileToVip(vipJson, cardImageUrl);
  }

  /**
   * The user ID is a primitive int, so it cannot be left unset.
   */
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int userId,
      @NonNull String userAvatar, @NonNull String userName) {
    return ProfileGraphDirections.actionProfileToChat(userId, userAvatar, userName);
  }

  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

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

  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(
      @NonNull String contentJson, @NonNull String title) {
    return ProfileGraphDirections.actionSettingsToFaq(contentJson, title);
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
   * The mode value is passed straight through as an int, with no range check here.
   */
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int pinCodeMode) {
    return ProfileGraphDirections.actionSettingsToPinCode(pinCodeMode);
  }

  /**
   * Returns the typed action class even though it takes no arguments.
   */
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }
}
