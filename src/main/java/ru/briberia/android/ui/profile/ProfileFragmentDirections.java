/*
 * Supplies the navigation actions available from the profile screen. The actions to authentication
 * and to the PIN-code screen are built here as NavDirections classes, and the rest are forwarded
 * unchanged to ProfileGraphDirections. Each local action keeps only the values the caller set, in
 * a private HashMap keyed by the Bundle key names. getArguments turns that map into a fresh
 * Bundle, filling in defaults for unset keys, and getActionId returns a fixed R.id action. Setters
 * return the same object, so they chain and may be called in any order before the arguments are
 * read.
 */
package ru.briberia.android.ui.profile;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.ProfileGraphDirections;
import ru.briberia.android.R;

public class ProfileFragmentDirections {
  /**
   * Private and empty, so callers use only the static factories.
   */
  private ProfileFragmentDirections() {
  }

  /**
   * Starts with no flags stored. Defaults are filled in when getArguments builds the Bundle or a
   * getter reads an unset flag.
   */
  public static ActionProfileToAuth actionProfileToAuth() {
    return new ActionProfileToAuth();
  }

  /**
   * openedFrom is stored at construction, so the opened_from key exists in every
   * ActionProfileToPinCode from the start.
   */
  public static ActionProfileToPinCode actionProfileToPinCode(int openedFrom) {
    return new ActionProfileToPinCode(openedFrom);
  }

  /**
   * From here down, each method forwards to ProfileGraphDirections with its arguments unchanged.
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

  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      String whatIs, String howCount) {
    return ProfileGraphDirections.actionProfileToRatingFaq(whatIs, howCount);
  }

  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String whatIs, String howCount) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(whatIs, howCount);
  }

  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(String type,
      String price) {
    return ProfileGraphDirections.actionProfileToVip(type, price);
  }

  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int id,
      String nickname, String avatarUrl) {
    return ProfileGraphDirections.actionProfileToChat(id, nickname, avatarUrl);
  }

  public static NavDirections actionProfileToBookmarks() {
    return ProfileGraphDirections.actionProfileToBookmarks();
  }

  public static NavDirections profileToUserSecrets() {
    return ProfileGraphDirections.profileToUserSecrets();
  }

  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(
      int profile) {
    return ProfileGraphDirections.actionProfileToUserComments(profile);
  }

  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(
      int userId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(userId);
  }

  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String type,
      String title) {
    return ProfileGraphDirections.actionSettingsToFaq(type, title);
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

  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int openedFrom) {
    return ProfileGraphDirections.actionSettingsToPinCode(openedFrom);
  }

  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }

  public static class ActionProfileToAuth implements NavDirections {
    /**
     * Holds only values that were explicitly set, boxed as Boolean; an absent key means the
     * default applies, and equals uses presence to tell never set from set to the default.
     */
    private final HashMap arguments = new HashMap();

    private ActionProfileToAuth() {
    }

    /**
     * Overwrites any earlier value under the same key, e.g.
     * actionProfileToAuth().setIsOpenedFromStart(true).setIsOpenedFromProfile(false).
     */
    public ActionProfileToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
      this.arguments.put("isOpenedFromStart", isOpenedFromStart);
      return this;
    }

    public ActionProfileToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    public ActionProfileToAuth setIsOpenedFromProfile(boolean isOpenedFromProfile) {
      this.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
      return this;
    }

    /**
     * Builds a new Bundle on each call that always holds all three keys: a set flag is copied and
     * an unset one gets its default. With nothing set the result is isOpenedFromStart=false,
     * isOpenedFromBottomMenu=true, isOpenedFromProfile=true.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("isOpenedFromStart")) {
        // Only the setter writes this key and it stores a boxed Boolean, so the cast unboxes it.
        boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
        __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
      }
      else {
        __result.putBoolean("isOpenedFromStart", false);
      }
      if (arguments.containsKey("isOpenedFromBottomMenu")) {
        boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
        __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      }
      else {
        __result.putBoolean("isOpenedFromBottomMenu", true);
      }
      if (arguments.containsKey("isOpenedFromProfile")) {
        boolean isOpenedFromProfile = (boolean) arguments.get("isOpenedFromProfile");
        __result.putBoolean("isOpenedFromProfile", isOpenedFromProfile);
      }
      else {
        __result.putBoolean("isOpenedFromProfile", true);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_auth;
    }

    /**
     * These defaults must match the ones in getArguments, or the getter and the Bundle would
     * report different values for an unset flag.
     */
    @SuppressWarnings("unchecked")
    public boolean getIsOpenedFromStart() {
      return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : false;
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOpenedFromBottomMenu() {
      return arguments.containsKey("isOpenedFromBottomMenu") ? (boolean) arguments.get("isOpenedFromBottomMenu") : true;
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOpenedFromProfile() {
      return arguments.containsKey("isOpenedFromProfile") ? (boolean) arguments.get("isOpenedFromProfile") : true;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionProfileToAuth that = (ActionProfileToAuth) object;
      // Presence is compared before value, so an action given setIsOpenedFromStart(false) is not
      // equal to a fresh one, even though both report false and build the same Bundle.
      if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
        return false;
      }
      if (getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
        return false;
      }
      if (arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
        return false;
      }
      if (getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
        return false;
      }
      if (arguments.containsKey("isOpenedFromProfile") != that.arguments.containsKey("isOpenedFromProfile")) {
        return false;
      }
      if (getIsOpenedFromProfile() != that.getIsOpenedFromProfile()) {
        return false;
      }
      // getActionId returns a constant, so once the class check has passed this comparison never
      // fails.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Hashes the resolved values rather than presence, so objects that equals keeps apart may
     * share a hash, which the contract allows. With no flags set: 31*1+0=31, 31*31+1=962,
     * 31*962+1=29823, then 31*29823 plus the action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromProfile() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToAuth(actionId=" + getActionId() + "){"
          + "isOpenedFromStart=" + getIsOpenedFromStart()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
          + "}";
    }
  }

  public static class ActionProfileToPinCode implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances come only from actionProfileToPinCode, which guarantees opened_from is
     * set before any getter unboxes it.
     */
    private ActionProfileToPinCode(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
    }

    public ActionProfileToPinCode setOpenedFrom(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
      return this;
    }

    /**
     * A null Bundle is stored as a real entry, so equals counts the key as set even though the
     * getter returns null, just as it does when the key is unset.
     */
    public ActionProfileToPinCode setAdditionalArgs(Bundle additionalArgs) {
      this.arguments.put("additional_args", additionalArgs);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Unlike the auth action, opened_from has no default branch, because the constructor always
      // puts it.
      Bundle __result = new Bundle();
      if (arguments.containsKey("opened_from")) {
        int openedFrom = (int) arguments.get("opened_from");
        __result.putInt("opened_from", openedFrom);
      }
      if (arguments.containsKey("additional_args")) {
        Bundle additionalArgs = (Bundle) arguments.get("additional_args");
        // Bundle implements Parcelable, so this first branch is the one taken, null included;
        // Class.cast lets null through.
        if (Parcelable.class.isAssignableFrom(Bundle.class) || additionalArgs == null) {
          __result.putParcelable("additional_args", (Parcelable) Parcelable.class.cast(additionalArgs));
        } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
          __result.putSerializable("additional_args", (Serializable) Serializable.class.cast(additionalArgs));
        } else {
          throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      else {
        // When the key was never set it is still written, with a null value, so the target always
        // finds an additional_args entry.
        __result.putSerializable("additional_args", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_pin_code;
    }

    @SuppressWarnings("unchecked")
    public int getOpenedFrom() {
      // Unboxes the stored Integer; the key is present from construction, so this never meets a
      // null.
      return (int) arguments.get("opened_from");
    }

    @SuppressWarnings("unchecked")
    public Bundle getAdditionalArgs() {
      // Returns null both when the key is unset and when it was set to null.
      return (Bundle) arguments.get("additional_args");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionProfileToPinCode that = (ActionProfileToPinCode) object;
      if (arguments.containsKey("opened_from") != that.arguments.containsKey("opened_from")) {
        return false;
      }
      if (getOpenedFrom() != that.getOpenedFrom()) {
        return false;
      }
      if (arguments.containsKey("additional_args") != that.arguments.containsKey("additional_args")) {
        return false;
      }
      // Two nulls match; otherwise Bundle.equals decides.
      if (getAdditionalArgs() != null ? !getAdditionalArgs().equals(that.getAdditionalArgs()) : that.getAdditionalArgs() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getOpenedFrom();
      // A null Bundle contributes 0. For example, opened_from 2 with no Bundle gives 31*1+2=33,
      // then 31*33+0=1023, then 31*1023 plus the action id.
      result = 31 * result + (getAdditionalArgs() != null ? getAdditionalArgs().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Reads through the getters, so an unset or null Bundle prints as null.
      return "ActionProfileToPinCode(actionId=" + getActionId() + "){"
          + "openedFrom=" + getOpenedFrom()
          + ", additionalArgs=" + getAdditionalArgs()
          + "}";
    }
  }
}
