/*
 * Static navigation-direction factories for the intro screen. Only the intro-to-auth action is
 * built here, by the nested ActionIntroToAuth class, which keeps its single optional boolean in a
 * map and treats a missing value as true. Every other method forwards its arguments unchanged to
 * the same-named method of MainNavGraphDirections. The nested action exposes its navigation id and
 * a Bundle of arguments, and its getter, equals, hashCode and toString all read the effective
 * value with that same default.
 */
package ru.briberia.android.ui.start;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import ru.briberia.android.MainNavGraphDirections;
import ru.briberia.android.R;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.comments.CommentNavigationSource;

public class IntroFragmentDirections {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private IntroFragmentDirections() {
	}

	/**
	 * Creates a fresh action with no argument set, so until setIsOpenedFromStart is called its
	 * bundle carries isOpenedFromStart as true.
	 */
	@NonNull
	public static ActionIntroToAuth actionIntroToAuth() {
		return new ActionIntroToAuth();
	}

	public static NavDirections actionMainToPostCreate() {
		return MainNavGraphDirections.actionMainToPostCreate();
	}

	/**
	 * All four values, including the non-null navigation source, are passed straight through.
	 */
	public static MainNavGraphDirections.ActionMainToPostComments actionMainToPostComments(
			int postId, int commentId, boolean isFromNotification, @NonNull CommentNavigationSource navigationSource
	) {
		return MainNavGraphDirections.actionMainToPostComments(postId, commentId, isFromNotification, navigationSource);
	}

	public static NavDirections actionMainToHome() {
		return MainNavGraphDirections.actionMainToHome();
	}

	public static MainNavGraphDirections.ActionMainToUnderside actionMainToUnderside() {
		return MainNavGraphDirections.actionMainToUnderside();
	}

	public static NavDirections actionMainToChats() {
		return MainNavGraphDirections.actionMainToChats();
	}

	public static NavDirections actionMainToActivities() {
		return MainNavGraphDirections.actionMainToActivities();
	}

	public static MainNavGraphDirections.ActionMainToProfile actionMainToProfile(
			@Nullable User selectedUser
	) {
		return MainNavGraphDirections.actionMainToProfile(selectedUser);
	}

	public static MainNavGraphDirections.ActionMainToFeed actionMainToFeed(int feedId) {
		return MainNavGraphDirections.actionMainToFeed(feedId);
	}

	public static MainNavGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
		return MainNavGraphDirections.actionSettingsToAuth();
	}

	public static NavDirections actionMainToFaqList() {
		return MainNavGraphDirections.actionMainToFaqList();
	}

	public static NavDirections actionMainToTextSettings() {
		return MainNavGraphDirections.actionMainToTextSettings();
	}

	public static NavDirections actionMainToNotificationsSettings() {
		return MainNavGraphDirections.actionMainToNotificationsSettings();
	}

	public static NavDirections actionMainToFeedSettings() {
		return MainNavGraphDirections.actionMainToFeedSettings();
	}

	public static NavDirections actionMainToBilling() {
		return MainNavGraphDirections.actionMainToBilling();
	}

	public static NavDirections actionMainToAccountLinks() {
		return MainNavGraphDirections.actionMainToAccountLinks();
	}

	public static NavDirections actionMainToPinCode() {
		return MainNavGraphDirections.actionMainToPinCode();
	}

	public static MainNavGraphDirections.ActionMainToSinglePost actionMainToSinglePost(
			int postId, int feedId, int fastAnswerId
	) {
		return MainNavGraphDirections.actionMainToSinglePost(postId, feedId, fastAnswerId);
	}

	public static MainNavGraphDirections.ActionMainToChat actionMainToChat(
			int chatId, int userId, @NonNull String userName, @NonNull String userAvatar
	) {
		return MainNavGraphDirections.actionMainToChat(chatId, userId, userName, userAvatar);
	}

	public static NavDirections actionMainToBanInfo() {
		return MainNavGraphDirections.actionMainToBanInfo();
	}

	public static NavDirections actionMainToEdit() {
		return MainNavGraphDirections.actionMainToEdit();
	}

	public static MainNavGraphDirections.ActionMainToFaq actionMainToFaq(
			@Nullable String title, @NonNull String url
	) {
		return MainNavGraphDirections.actionMainToFaq(title, url);
	}

	public static MainNavGraphDirections.ActionMainToCategory actionMainToCategory(
			int categoryId, @NonNull String categoryName
	) {
		return MainNavGraphDirections.actionMainToCategory(categoryId, categoryName);
	}

	public static MainNavGraphDirections.ActionMainToPostEmotions actionMainToPostEmotions(
			int commentId
	) {
		return MainNavGraphDirections.actionMainToPostEmotions(commentId);
	}

	public static MainNavGraphDirections.ActionMainToAuth actionMainToAuth() {
		return MainNavGraphDirections.actionMainToAuth();
	}

	public static class ActionIntroToAuth implements NavDirections {
		/**
		 * A raw map keyed by argument name. It stays empty until the setter runs, and the presence
		 * of the key is what tells getArguments and equals whether the default applies.
		 */
		private final HashMap arguments = new HashMap();

		/**
		 * Private so instances come only from actionIntroToAuth.
		 */
		private ActionIntroToAuth() {
		}

		@SuppressWarnings("unchecked")
		@NonNull
		public ActionIntroToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
			// The boolean is autoboxed into the map, and returning this lets the call chain onto
			// actionIntroToAuth().
			this.arguments.put("isOpenedFromStart", isOpenedFromStart);
			return this;
		}

		@Override
		public int getActionId() {
			return R.id.action_intro_to_auth;
		}

		@SuppressWarnings("unchecked")
		@Override
		@NonNull
		public Bundle getArguments() {
			Bundle __result = new Bundle();
			if (arguments.containsKey("isOpenedFromStart")) {
				// The cast holds because the setter only ever stores a boxed boolean under this
				// key.
				boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
				__result.putBoolean("isOpenedFromStart", isOpenedFromStart);
			} else {
				// An unset argument counts as true, so a caller that never uses the setter still
				// sends the argument in the bundle.
				__result.putBoolean("isOpenedFromStart", true);
			}
			return __result;
		}

		@SuppressWarnings("unchecked")
		public boolean getIsOpenedFromStart() {
			// Applies the same true default that getArguments writes when the argument is unset.
			if (!arguments.containsKey("isOpenedFromStart")) {
				return true;
			}
			return (boolean) arguments.get("isOpenedFromStart");
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || getClass() != object.getClass()) {
				return false;
			}

			ActionIntroToAuth that = (ActionIntroToAuth) object;

			// Presence is compared before value, so a fresh action and one set explicitly to true
			// are not equal, even though both produce the same bundle.
			if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
				return false;
			}
			if (getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
				return false;
			}
			// The action id is a constant for this class, so this check passes whenever the
			// earlier ones do.
			return getActionId() == that.getActionId();
		}

		@Override
		public int hashCode() {
			int result = 1;
			// Uses the effective value, so an unset action and one set to true hash alike: 31*1+1
			// = 32, then 31*32 + action id = 992 + action id. Equal objects therefore share a hash
			// code.
			result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
			result = 31 * result + getActionId();
			return result;
		}

		@Override
		public String toString() {
			// Prints the effective value, so an unset action shows isOpenedFromStart=true.
			return "ActionIntroToAuth(actionId=" + getActionId() + "){"
					+ "isOpenedFromStart=" + getIsOpenedFromStart()
					+ "}";
		}
	}
}
