/*
 * Static navigation-direction factories for the text settings screen. Each method forwards its
 * arguments unchanged to the same-named method of ProfileGraphDirections and returns that result
 * directly. No state is held, so calls can be made in any order. Argument-free actions come back
 * as NavDirections, and actions carrying data come back as ProfileGraphDirections' nested types.
 */
package ru.briberia.android.ui.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import ru.briberia.android.ProfileGraphDirections;

public class TextSettingsFragmentDirections {
	/**
	 * Private so this class serves only as a holder of static factory methods.
	 */
	private TextSettingsFragmentDirections() {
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
	 * The title is nullable for this FAQ-style action, while the url is marked non-null; neither
	 * is checked before forwarding.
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
	 * Here both the title and the url are marked non-null, unlike the FAQ actions, which accept a
	 * null title.
	 */
	public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(
			@NonNull String title, @NonNull String url
	) {
		return ProfileGraphDirections.actionProfileToVip(title, url);
	}

	/**
	 * The numeric user id travels with the non-null user name and avatar strings, all forwarded
	 * unchanged.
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
	 * The int type goes through untouched; no range or value check happens in this method.
	 */
	public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
			int type
	) {
		return ProfileGraphDirections.actionSettingsToPinCode(type);
	}

	/**
	 * Takes no arguments and yields the graph's typed auth action instead of plain NavDirections.
	 */
	public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
		return ProfileGraphDirections.actionSettingsToAuth();
	}
}
