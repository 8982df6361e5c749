/*
 * Static navigation-direction factories for the settings screen. Each method forwards its
 * arguments unchanged to the same-named method of ProfileGraphDirections and returns that result
 * as is. No state is kept here, so calls can come in any order. Methods that need no data return
 * plain NavDirections, while the rest return ProfileGraphDirections' nested action types built
 * from the given values.
 */
package ru.briberia.android.ui.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class SettingsFragmentDirections {
	/**
	 * The private constructor keeps this holder of static methods from being instantiated.
	 */
	private SettingsFragmentDirections() {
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
	 * The title may be null here and in the other FAQ actions, but the url must not be; the
	 * annotations only document this, and the method itself checks neither value.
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
	 * Unlike the FAQ actions, this one marks the title as non-null as well as the url.
	 */
	public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
			@NonNull String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionProfileToVip(title, url);
	}

	/**
	 * The user id, name and avatar are passed through together, and the name and avatar are marked
	 * non-null.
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
	 * The int type is forwarded as given, with no check of its value.
	 */
	public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
			int type
	) {
		return ProfileGraphDirections.actionSettingsToPinCode(type);
	}

	/**
	 * Returns ProfileGraphDirections' own auth action type rather than plain NavDirections, and
	 * passes no arguments.
	 */
	public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
		return ProfileGraphDirections.actionSettingsToAuth();
	}
}
