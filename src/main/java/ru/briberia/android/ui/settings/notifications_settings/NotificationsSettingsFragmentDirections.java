/*
 * Static navigation-direction factories for the notifications settings screen. Every method passes
 * its arguments unchanged to the same-named method of ProfileGraphDirections and returns that
 * object directly. Nothing is stored, so no call order is required. Argument-free actions are
 * typed as NavDirections, and the ones that carry values use the nested action classes of
 * ProfileGraphDirections.
 */
package ru.briberia.android.ui.settings.notifications_settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class NotificationsSettingsFragmentDirections {
	/**
	 * The private constructor stops instantiation, since only the static methods are meant to be
	 * used.
	 */
	private NotificationsSettingsFragmentDirections() {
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
	 * A null title is allowed here and in the other FAQ-style actions, but the url is marked
	 * non-null; nothing here checks either value.
	 */
	public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
			@Nullable String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionProfileToRatingFaq(title, url);
	}

	public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
			@Nullable String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionProfileToLevelsFaq(title, url);
	}

	/**
	 * Both strings are marked non-null for this action, in contrast to the nullable title of the
	 * FAQ actions.
	 */
	public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
			@NonNull String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionProfileToVip(title, url);
	}

	/**
	 * Forwards the user id together with the non-null name and avatar strings, unchanged.
	 */
	public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(
			int userId, @NonNull String userName, @NonNull String userAvatar
	) {
		return ProfileGraphDirections.actionProfileToChat(userId, userName, userAvatar);
	}

	public static NavDirections actionProfileToBookmarks() {
		return ProfileGraphDirections.actionProfileToBookmarks();
	}

	public static NavDirections profileToUserSecrets() {
		return ProfileGraphDirections.profileToUserSecrets();
	}

	public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
			int userId
	) {
		return ProfileGraphDirections.actionProfileToUserComments(userId);
	}

	public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
			int userId
	) {
		return ProfileGraphDirections.actionProfileToUserEmotions(userId);
	}

	public static NavDirections actionSettingsToAccountLinks() {
		return ProfileGraphDirections.actionSettingsToAccountLinks();
	}

	public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(
			@Nullable String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionSettingsToFaq(title, url);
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
	 * The int type is handed on as given; this method checks no range or value.
	 */
	public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
			int type
	) {
		return ProfileGraphDirections.actionSettingsToPinCode(type);
	}

	/**
	 * Returns the typed auth action of ProfileGraphDirections and takes no arguments.
	 */
	public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
		return ProfileGraphDirections.actionSettingsToAuth();
	}
}
