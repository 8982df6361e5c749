/*
 * Builds the navigation actions reachable from the profile and settings screens. Actions without
 * arguments come back as ActionOnlyNavDirections, which carry just the action id and an empty
 * bundle. Actions with arguments get a nested class that keeps its values in a private map, filled
 * by its constructor or a setter, and copies them into a new Bundle on each getArguments call,
 * adding defaults for keys it never stored. Every nested constructor is private, so the static
 * factories are the only way to create these objects.
 */
package ru.briberia.android;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

public class ProfileGraphDirections {
  /**
   * Private, because the class only holds static factories.
   */
  private ProfileGraphDirections() {
  }

  /**
   * Carries only the action id, so the destination gets no arguments from it.
   */
  @NonNull
  public static NavDirections actionProfileToFaqList() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_faq_list);
  }

  @NonNull
  public static NavDirections actionProfileToSettings() {
    // Like every argument-free factory here, builds a new ActionOnlyNavDirections on each call,
    // holding just the action id.
    return new ActionOnlyNavDirections(R.id.action_profile_to_settings);
  }

  @NonNull
  public static NavDirections actionProfileToProfileEdit() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_profile_edit);
  }

  /**
   * title and body must be non-null. The action's constructor throws IllegalArgumentException
   * otherwise, checking title first.
   */
  @NonNull
  public static ActionProfileToRatingFaq actionProfileToRatingFaq(@NonNull String title, @NonNull String body) {
    return new ActionProfileToRatingFaq(title, body);
  }

  @NonNull
  public static ActionProfileToLevelsFaq actionProfileToLevelsFaq(@NonNull String title, @NonNull String body) {
    return new ActionProfileToLevelsFaq(title, body);
  }

  @NonNull
  public static ActionProfileToVip actionProfileToVip(@NonNull String title, @NonNull String body) {
    return new ActionProfileToVip(title, body);
  }

  /**
   * chatName and chatImage may be null, and chatId is not a parameter, so getArguments writes 0
   * for it.
   */
  @NonNull
  public static ActionProfileToChat actionProfileToChat(int userId, @Nullable String chatName, @Nullable String chatImage) {
    return new ActionProfileToChat(userId, chatName, chatImage);
  }

  @NonNull
  public static NavDirections actionProfileToBookmarks() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_bookmarks);
  }

  /**
   * No user id is passed here, unlike the comments and emotions actions below.
   */
  @NonNull
  public static NavDirections profileToUserSecrets() {
    return new ActionOnlyNavDirections(R.id.profile_to_user_secrets);
  }

  /**
   * Stores the id under the key user_id_key, while the emotions and chat actions use userId, so
   * the receiving screen must read the matching key.
   */
  @NonNull
  public static ActionProfileToUserComments actionProfileToUserComments(int userIdKey) {
    return new ActionProfileToUserComments(userIdKey);
  }

  /**
   * The user id goes in under userId, and any int, including 0, is accepted without checks.
   */
  @NonNull
  public static ActionProfileToUserEmotions actionProfileToUserEmotions(int userId) {
    return new ActionProfileToUserEmotions(userId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_account_links);
  }

  /**
   * Throws IllegalArgumentException through the action's constructor if title or body is null.
   */
  @NonNull
  public static ActionSettingsToFaq actionSettingsToFaq(@NonNull String title, @NonNull String body) {
    return new ActionSettingsToFaq(title, body);
  }

  @NonNull
  public static NavDirections actionSettingsToFeedSettings() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_feed_settings);
  }

  @NonNull
  public static NavDirections actionSettingsToBlackList() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_black_list);
  }

  @NonNull
  public static NavDirections actionSettingsToFaqList() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_faq_list);
  }

  @NonNull
  public static NavDirections actionSettingsToNotificationsSettings() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_notifications_settings);
  }

  @NonNull
  public static NavDirections actionSettingsToTextSettings() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_text_settings);
  }

  /**
   * Returns the concrete type so a caller can chain setAdditionalArgs before navigating. For
   * example, actionSettingsToPinCode(x).setAdditionalArgs(b) yields a bundle with opened_from x
   * and additional_args b.
   */
  @NonNull
  public static ActionSettingsToPinCode actionSettingsToPinCode(int openedFrom) {
    return new ActionSettingsToPinCode(openedFrom);
  }

  /**
   * Takes no arguments, so all three flags come from getArguments defaults. These differ from the
   * activities graph's auth action only in isOpenedFromBottomMenu, which is false here.
   */
  @NonNull
  public static ActionSettingsToAuth actionSettingsToAuth() {
    return new ActionSettingsToAuth();
  }

  /**
   * ActionProfileToLevelsFaq, ActionProfileToVip and ActionSettingsToFaq repeat this title and
   * body pattern, and only the action id differs.
   */
  public static class ActionProfileToRatingFaq implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToRatingFaq(@NonNull String title, @NonNull String body) {
      // Checked at runtime because @NonNull is only an annotation. A null title fails here, before
      // body is examined, so the object is never built half-filled.
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changing the returned bundle does not affect the
      // stored arguments or later calls.
      Bundle __result = new Bundle();
      // Both keys are in the map once the constructor returns, so these checks always pass and the
      // bundle always has title and body.
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      }
      if (arguments.containsKey("body")) {
        String body = (String) arguments.get("body");
        __result.putString("body", body);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Resource id the NavController looks up in the graph to find this action's destination.
      return R.id.action_profile_to_rating_faq;
    }
  }

  /**
   * Same shape as ActionProfileToRatingFaq: a non-null title and body, copied as strings.
   */
  public static class ActionProfileToLevelsFaq implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToLevelsFaq(@NonNull String title, @NonNull String body) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      }
      if (arguments.containsKey("body")) {
        String body = (String) arguments.get("body");
        __result.putString("body", body);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_levels_faq;
    }
  }

  public static class ActionProfileToVip implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToVip(@NonNull String title, @NonNull String body) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      }
      if (arguments.containsKey("body")) {
        String body = (String) arguments.get("body");
        __result.putString("body", body);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_vip;
    }
  }

  public static class ActionProfileToChat implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Every key is stored even when its value is null, so getArguments writes chatName and
     * chatImage as null strings rather than leaving them out.
     */
    private ActionProfileToChat(int userId, @Nullable String chatName, @Nullable String chatImage) {
      this.arguments.put("userId", userId);
      this.arguments.put("chatName", chatName);
      this.arguments.put("chatImage", chatImage);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // chatId is never stored by this class, so this branch always falls to the default and
      // writes 0.
      if (arguments.containsKey("chatId")) {
        int chatId = (int) arguments.get("chatId");
        __result.putInt("chatId", chatId);
      } else {
        __result.putInt("chatId", 0);
      }
      if (arguments.containsKey("userId")) {
        // The map holds a boxed Integer put by the constructor, and the (int) cast unboxes it.
        int userId = (int) arguments.get("userId");
        __result.putInt("userId", userId);
      }
      if (arguments.containsKey("chatName")) {
        String chatName = (String) arguments.get("chatName");
        __result.putString("chatName", chatName);
      }
      if (arguments.containsKey("chatImage")) {
        String chatImage = (String) arguments.get("chatImage");
        __result.putString("chatImage", chatImage);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_chat;
    }
  }

  public static class ActionProfileToUserComments implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToUserComments(int userIdKey) {
      this.arguments.put("user_id_key", userIdKey);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Only user_id_key is written, and no defaults are added for this action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("user_id_key")) {
        int userIdKey = (int) arguments.get("user_id_key");
        __result.putInt("user_id_key", userIdKey);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_user_comments;
    }
  }

  public static class ActionProfileToUserEmotions implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * The key is userId, the same spelling the chat action uses.
     */
    private ActionProfileToUserEmotions(int userId) {
      this.arguments.put("userId", userId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("userId")) {
        int userId = (int) arguments.get("userId");
        __result.putInt("userId", userId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_user_emotions;
    }
  }

  public static class ActionSettingsToFaq implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Same non-null title and body checks as the profile FAQ actions, but bound to the settings
     * FAQ action id.
     */
    private ActionSettingsToFaq(@NonNull String title, @NonNull String body) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      }
      if (arguments.containsKey("body")) {
        String body = (String) arguments.get("body");
        __result.putString("body", body);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_settings_to_faq;
    }
  }

  /**
   * The only action here with an optional setter: opened_from is always stored, while
   * additional_args is stored only when setAdditionalArgs is called.
   */
  public static class ActionSettingsToPinCode implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSettingsToPinCode(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
    }

    @NonNull
    public ActionSettingsToPinCode setAdditionalArgs(@Nullable Bundle additionalArgs) {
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
        // Bundle implements Parcelable, so a stored bundle, null included, goes in through
        // putParcelable.
        if (Parcelable.class.isAssignableFrom(Bundle.class) || additionalArgs == null) {
          __result.putParcelable("additional_args", (Parcelable) Parcelable.class.cast(additionalArgs));
        } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
          __result.putSerializable("additional_args", (Serializable) Serializable.class.cast(additionalArgs));
        } else {
          throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // Without setAdditionalArgs the key is still written, holding null, so the destination
        // sees additional_args present either way.
        __result.putSerializable("additional_args", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_settings_to_pin_code;
    }
  }

  public static class ActionSettingsToAuth implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSettingsToAuth() {
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Each flag falls back to false when not stored, and this constructor stores none of them,
      // so every call yields three false flags.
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
        __result.putBoolean("isOpenedFromBottomMenu", false);
      }
      if (arguments.containsKey("isOpenedFromProfile")) {
        boolean isOpenedFromProfile = (boolean) arguments.get("isOpenedFromProfile");
        __result.putBoolean("isOpenedFromProfile", isOpenedFromProfile);
      } else {
        __result.putBoolean("isOpenedFromProfile", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_settings_to_auth;
    }
  }
}
