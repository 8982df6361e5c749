/*
 * Builds the navigation actions the chat list screen can pass to a NavController. It has three
 * actions of its own (to lock, to pin code and to auth) plus factories that return the profile
 * graph's actions unchanged. Each of its own actions keeps its arguments in a private map, filled
 * by its factory and setters. The map is turned into a Bundle only when getArguments is called,
 * and that step writes a default for any value never set. The getters apply the same defaults, and
 * equals, hashCode and toString all read through those getters.
 */
package ru.briberia.android.ui.chats;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.ProfileGraphDirections;
import ru.briberia.android.R;

public class ChatsListFragmentDirections {
  /**
   * Only static factories are meant to be used, so the private constructor keeps the class from
   * being instantiated.
   */
  private ChatsListFragmentDirections() {
  }

  @NonNull
  public static ActionChatsToLock actionChatsToLock(@NonNull PlaceholderLayout layout) {
    // The layout is required: the ActionChatsToLock constructor throws IllegalArgumentException on
    // null. isOpenedFromBottomMenu stays unset until its setter is called on the returned object.
    return new ActionChatsToLock(layout);
  }

  @NonNull
  public static ActionChatsToPinCode actionChatsToPinCode(int openedFrom) {
    // openedFrom is stored as given, with no range check. additional_args can be added afterwards
    // through setAdditionalArgs.
    return new ActionChatsToPinCode(openedFrom);
  }

  @NonNull
  public static ActionChatsToAuth actionChatsToAuth() {
    // Takes no arguments; all three flags fall back to their defaults unless they are set on the
    // returned object.
    return new ActionChatsToAuth();
  }

  @NonNull
  public static NavDirections actionProfileToFaqList() {
    // From here to actionSettingsToAuth, each factory forwards its arguments to
    // ProfileGraphDirections and returns that action unchanged. This lets the chat list reach the
    // profile graph's destinations through this class.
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

  @NonNull
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(@NonNull String title,
      @NonNull String subtitle) {
    return ProfileGraphDirections.actionProfileToRatingFaq(title, subtitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(@NonNull String title,
      @NonNull String subtitle) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(title, subtitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(@NonNull String title,
      @NonNull String subtitle) {
    return ProfileGraphDirections.actionProfileToVip(title, subtitle);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int chatId, @NonNull String title,
      @NonNull String subtitle) {
    return ProfileGraphDirections.actionProfileToChat(chatId, title, subtitle);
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
  public static ProfileGraphDirections.ActionProfileToUserComments actionProfileToUserComments(int id) {
    return ProfileGraphDirections.actionProfileToUserComments(id);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions actionProfileToUserEmotions(int id) {
    return ProfileGraphDirections.actionProfileToUserEmotions(id);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(@NonNull String title,
      @NonNull String subtitle) {
    return ProfileGraphDirections.actionSettingsToFaq(title, subtitle);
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

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(int openedFrom) {
    return ProfileGraphDirections.actionSettingsToPinCode(openedFrom);
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }

  /**
   * Carries a required layout and an optional isOpenedFromBottomMenu flag that defaults to true.
   * An absent key in the map means the default is in use.
   */
  public static class ActionChatsToLock implements NavDirections {
    /**
     * The map keys are the same strings getArguments writes into the Bundle, so renaming one
     * changes what the destination reads.
     */
    private final HashMap arguments = new HashMap();

    private ActionChatsToLock(@NonNull PlaceholderLayout layout) {
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
    }

    @NonNull
    public ActionChatsToLock setLayout(@NonNull PlaceholderLayout layout) {
      // Same null check as the constructor, so the layout entry can never hold null after
      // construction.
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
      return this;
    }

    @NonNull
    public ActionChatsToLock setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      // The boolean is autoboxed into the map; getArguments and the getter unbox it again.
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Always true here, because the constructor puts the layout.
      if (arguments.containsKey("layout")) {
        PlaceholderLayout layout = (PlaceholderLayout) arguments.get("layout");
        // The storage form is chosen by the declared class, not by the instance. Parcelable comes
        // first, then Serializable, which every enum is; any other class makes the call throw. A
        // null layout would take the Parcelable branch as a null entry.
        if (Parcelable.class.isAssignableFrom(PlaceholderLayout.class) || layout == null) {
          __result.putParcelable("layout", (Parcelable) Parcelable.class.cast(layout));
        } else if (Serializable.class.isAssignableFrom(PlaceholderLayout.class)) {
          __result.putSerializable("layout", (Serializable) Serializable.class.cast(layout));
        } else {
          throw new UnsupportedOperationException(PlaceholderLayout.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("isOpenedFromBottomMenu")) {
        boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
        __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      } else {
        // When the flag was never set, the bundle still gets true. The destination therefore reads
        // the same value that getIsOpenedFromBottomMenu reports.
        __result.putBoolean("isOpenedFromBottomMenu", true);
      }
      return __result;
    }

    @NonNull
    public PlaceholderLayout getLayout() {
      // The cast is unchecked, but this never returns null: the key is set at construction and
      // setLayout rejects null.
      return (PlaceholderLayout) arguments.get("layout");
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromBottomMenu() {
      // Returns true when unset, the same default getArguments writes.
      return arguments.containsKey("isOpenedFromBottomMenu") ? (boolean) arguments.get("isOpenedFromBottomMenu") : true;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionChatsToLock that = (ActionChatsToLock) object;
      // Key presence is compared before values. An action whose flag was set to true explicitly is
      // therefore not equal to one left at its default true, even though both report true and hash
      // the same.
      if (arguments.containsKey("layout") != that.arguments.containsKey("layout")) {
        return false;
      }
      if (getLayout() != null ? !getLayout().equals(that.getLayout()) : that.getLayout() != null) {
        return false;
      }
      if (arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
        return false;
      }
      if (getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
        return false;
      }
      // Both sides return the same constant, so this check never fails for two ActionChatsToLock
      // instances.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For a layout hash h and any flag value that reports true, the result is 31 * (31 * (31 +
      // h) + 1) + actionId. Int overflow simply wraps.
      result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChatsToLock(actionId=" + getActionId() + "){"
          + "layout=" + getLayout()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + "}";
    }

    @Override
    public int getActionId() {
      // The action resource id that NavController looks up in the graph when navigating with this
      // object.
      return R.id.action_chats_to_lock;
    }
  }

  /**
   * Carries the int opened_from, which the constructor always sets, and an optional Bundle under
   * additional_args.
   */
  public static class ActionChatsToPinCode implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionChatsToPinCode(int openedFrom) {
      // These keys are snake_case, unlike the camelCase keys of the other two actions; the
      // receiving screen must read these exact strings.
      this.arguments.put("opened_from", openedFrom);
    }

    @NonNull
    public ActionChatsToPinCode setOpenedFrom(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
      return this;
    }

    @NonNull
    public ActionChatsToPinCode setAdditionalArgs(@Nullable Bundle additionalArgs) {
      // A null Bundle is stored as a real entry. The key then counts as present in equals,
      // although getAdditionalArgs returns null whether it was set to null or never set.
      this.arguments.put("additional_args", additionalArgs);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("opened_from")) {
        int openedFrom = (int) arguments.get("opened_from");
        __result.putInt("opened_from", openedFrom);
      }
      if (arguments.containsKey("additional_args")) {
        Bundle additionalArgs = (Bundle) arguments.get("additional_args");
        // Bundle implements Parcelable, so this branch is taken for every value, null included,
        // and the two branches below are not reached.
        if (Parcelable.class.isAssignableFrom(Bundle.class) || additionalArgs == null) {
          __result.putParcelable("additional_args", (Parcelable) Parcelable.class.cast(additionalArgs));
        } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
          __result.putSerializable("additional_args", (Serializable) Serializable.class.cast(additionalArgs));
        } else {
          throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // When additional_args was never set, the key is still written with a null value, so the
        // destination finds the key present but empty.
        __result.putSerializable("additional_args", null);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getOpenedFrom() {
      // Unboxes without a presence check. This works because the only constructor always puts
      // opened_from; removing that put would make this throw NullPointerException.
      return (int) arguments.get("opened_from");
    }

    @Nullable
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public Bundle getAdditionalArgs() {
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
      ActionChatsToPinCode that = (ActionChatsToPinCode) object;
      if (arguments.containsKey("opened_from") != that.arguments.containsKey("opened_from")) {
        return false;
      }
      if (getOpenedFrom() != that.getOpenedFrom()) {
        return false;
      }
      if (arguments.containsKey("additional_args") != that.arguments.containsKey("additional_args")) {
        return false;
      }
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
      // openedFrom enters the hash directly. With openedFrom 2 and no additional args: 31 + 2 =
      // 33, then 31 * 33 + 0 = 1023, then 31 * 1023 + actionId = 31713 + actionId.
      result = 31 * result + getOpenedFrom();
      result = 31 * result + (getAdditionalArgs() != null ? getAdditionalArgs().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChatsToPinCode(actionId=" + getActionId() + "){"
          + "openedFrom=" + getOpenedFrom()
          + ", additionalArgs=" + getAdditionalArgs()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_chats_to_pin_code;
    }
  }

  /**
   * Has no required arguments. Its three independent flags default to false for start, true for
   * bottom menu and false for profile.
   */
  public static class ActionChatsToAuth implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionChatsToAuth() {
    }

    @NonNull
    public ActionChatsToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
      this.arguments.put("isOpenedFromStart", isOpenedFromStart);
      return this;
    }

    @NonNull
    public ActionChatsToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @NonNull
    public ActionChatsToAuth setIsOpenedFromProfile(boolean isOpenedFromProfile) {
      this.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Every flag is written whether set or not, so the destination always receives all three
      // keys, holding either the chosen value or its default.
      if (arguments.containsKey("isOpenedFromStart")) {
        boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
        __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
      } else {
        __result.putBoolean("isOpenedFromStart", false);
      }
      if (arguments.containsKey("isOpenedFromBottomMenu")) {
        boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
        __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      } else {
        __result.putBoolean("isOpenedFromBottomMenu", true);
      }
      if (arguments.containsKey("isOpenedFromProfile")) {
        boolean isOpenedFromProfile = (boolean) arguments.get("isOpenedFromProfile");
        __result.putBoolean("isOpenedFromProfile", isOpenedFromProfile);
      } else {
        __result.putBoolean("isOpenedFromProfile", false);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromStart() {
      // Each of the three getters falls back to the same default that getArguments writes, so the
      // object and its bundle agree.
      return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : false;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromBottomMenu() {
      return arguments.containsKey("isOpenedFromBottomMenu") ? (boolean) arguments.get("isOpenedFromBottomMenu") : true;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromProfile() {
      return arguments.containsKey("isOpenedFromProfile") ? (boolean) arguments.get("isOpenedFromProfile") : false;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionChatsToAuth that = (ActionChatsToAuth) object;
      // As in the other actions, a flag set explicitly to its default is not equal to one left
      // unset.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With every flag at its default, the running value goes 1, 31, 962, 29822, and ends at 31 *
      // 29822 + actionId = 924482 + actionId.
      result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromProfile() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChatsToAuth(actionId=" + getActionId() + "){"
          + "isOpenedFromStart=" + getIsOpenedFromStart()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
          + "}";
    }

    @Override
    public int getActionId() {
      // The id NavController uses to find this action in the graph.
      return R.id.action_chats_to_auth;
    }
  }
}
