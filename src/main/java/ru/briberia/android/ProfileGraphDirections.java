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
  private ProfileGraphDirections() {
  }

  @NonNull
  public static NavDirections actionProfileToFaqList() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_faq_list);
  }

  @NonNull
  public static NavDirections actionProfileToSettings() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_settings);
  }

  @NonNull
  public static NavDirections actionProfileToProfileEdit() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_profile_edit);
  }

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

  @NonNull
  public static ActionProfileToChat actionProfileToChat(int userId, @Nullable String chatName, @Nullable String chatImage) {
    return new ActionProfileToChat(userId, chatName, chatImage);
  }

  @NonNull
  public static NavDirections actionProfileToBookmarks() {
    return new ActionOnlyNavDirections(R.id.action_profile_to_bookmarks);
  }

  @NonNull
  public static NavDirections profileToUserSecrets() {
    return new ActionOnlyNavDirections(R.id.profile_to_user_secrets);
  }

  @NonNull
  public static ActionProfileToUserComments actionProfileToUserComments(int userIdKey) {
    return new ActionProfileToUserComments(userIdKey);
  }

  @NonNull
  public static ActionProfileToUserEmotions actionProfileToUserEmotions(int userId) {
    return new ActionProfileToUserEmotions(userId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_account_links);
  }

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

  @NonNull
  public static ActionSettingsToPinCode actionSettingsToPinCode(int openedFrom) {
    return new ActionSettingsToPinCode(openedFrom);
  }

  @NonNull
  public static ActionSettingsToAuth actionSettingsToAuth() {
    return new ActionSettingsToAuth();
  }

  public static class ActionProfileToRatingFaq implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToRatingFaq(@NonNull String title, @NonNull String body) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
    }

    @NonNull
    public ActionProfileToRatingFaq setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionProfileToRatingFaq setBody(@NonNull String body) {
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
      return this;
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

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getBody() {
      return (String) arguments.get("body");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToRatingFaq that = (ActionProfileToRatingFaq) object;
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("body") != that.arguments.containsKey("body")) {
        return false;
      }
      if (getBody() != null ? !getBody().equals(that.getBody()) : that.getBody() != null) {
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
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getBody() != null ? getBody().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToRatingFaq(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", body=" + getBody()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_rating_faq;
    }
  }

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

    @NonNull
    public ActionProfileToLevelsFaq setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionProfileToLevelsFaq setBody(@NonNull String body) {
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
      return this;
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

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getBody() {
      return (String) arguments.get("body");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToLevelsFaq that = (ActionProfileToLevelsFaq) object;
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("body") != that.arguments.containsKey("body")) {
        return false;
      }
      if (getBody() != null ? !getBody().equals(that.getBody()) : that.getBody() != null) {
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
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getBody() != null ? getBody().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToLevelsFaq(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", body=" + getBody()
          + "}";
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

    @NonNull
    public ActionProfileToVip setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionProfileToVip setBody(@NonNull String body) {
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
      return this;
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

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getBody() {
      return (String) arguments.get("body");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToVip that = (ActionProfileToVip) object;
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("body") != that.arguments.containsKey("body")) {
        return false;
      }
      if (getBody() != null ? !getBody().equals(that.getBody()) : that.getBody() != null) {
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
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getBody() != null ? getBody().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToVip(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", body=" + getBody()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_vip;
    }
  }

  public static class ActionProfileToChat implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToChat(int userId, @Nullable String chatName, @Nullable String chatImage) {
      this.arguments.put("userId", userId);
      this.arguments.put("chatName", chatName);
      this.arguments.put("chatImage", chatImage);
    }

    @NonNull
    public ActionProfileToChat setChatId(int chatId) {
      this.arguments.put("chatId", chatId);
      return this;
    }

    @NonNull
    public ActionProfileToChat setUserId(int userId) {
      this.arguments.put("userId", userId);
      return this;
    }

    @NonNull
    public ActionProfileToChat setChatName(@Nullable String chatName) {
      this.arguments.put("chatName", chatName);
      return this;
    }

    @NonNull
    public ActionProfileToChat setChatImage(@Nullable String chatImage) {
      this.arguments.put("chatImage", chatImage);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("chatId")) {
        int chatId = (int) arguments.get("chatId");
        __result.putInt("chatId", chatId);
      } else {
        __result.putInt("chatId", 0);
      }
      if (arguments.containsKey("userId")) {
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

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getChatId() {
      return (int) arguments.get("chatId");
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getUserId() {
      return (int) arguments.get("userId");
    }

    @Nullable
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getChatName() {
      return (String) arguments.get("chatName");
    }

    @Nullable
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getChatImage() {
      return (String) arguments.get("chatImage");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToChat that = (ActionProfileToChat) object;
      if (arguments.containsKey("chatId") != that.arguments.containsKey("chatId")) {
        return false;
      }
      if (getChatId() != that.getChatId()) {
        return false;
      }
      if (arguments.containsKey("userId") != that.arguments.containsKey("userId")) {
        return false;
      }
      if (getUserId() != that.getUserId()) {
        return false;
      }
      if (arguments.containsKey("chatName") != that.arguments.containsKey("chatName")) {
        return false;
      }
      if (getChatName() != null ? !getChatName().equals(that.getChatName()) : that.getChatName() != null) {
        return false;
      }
      if (arguments.containsKey("chatImage") != that.arguments.containsKey("chatImage")) {
        return false;
      }
      if (getChatImage() != null ? !getChatImage().equals(that.getChatImage()) : that.getChatImage() != null) {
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
      result = 31 * result + getChatId();
      result = 31 * result + getUserId();
      result = 31 * result + (getChatName() != null ? getChatName().hashCode() : 0);
      result = 31 * result + (getChatImage() != null ? getChatImage().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToChat(actionId=" + getActionId() + "){"
          + "chatId=" + getChatId()
          + ", userId=" + getUserId()
          + ", chatName=" + getChatName()
          + ", chatImage=" + getChatImage()
          + "}";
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

    @NonNull
    public ActionProfileToUserComments setUserIdKey(int userIdKey) {
      this.arguments.put("user_id_key", userIdKey);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("user_id_key")) {
        int userIdKey = (int) arguments.get("user_id_key");
        __result.putInt("user_id_key", userIdKey);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getUserIdKey() {
      return (int) arguments.get("user_id_key");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToUserComments that = (ActionProfileToUserComments) object;
      if (arguments.containsKey("user_id_key") != that.arguments.containsKey("user_id_key")) {
        return false;
      }
      if (getUserIdKey() != that.getUserIdKey()) {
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
      result = 31 * result + getUserIdKey();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToUserComments(actionId=" + getActionId() + "){"
          + "userIdKey=" + getUserIdKey()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_user_comments;
    }
  }

  public static class ActionProfileToUserEmotions implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionProfileToUserEmotions(int userId) {
      this.arguments.put("userId", userId);
    }

    @NonNull
    public ActionProfileToUserEmotions setUserId(int userId) {
      this.arguments.put("userId", userId);
      return this;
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

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getUserId() {
      return (int) arguments.get("userId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToUserEmotions that = (ActionProfileToUserEmotions) object;
      if (arguments.containsKey("userId") != that.arguments.containsKey("userId")) {
        return false;
      }
      if (getUserId() != that.getUserId()) {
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
      result = 31 * result + getUserId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToUserEmotions(actionId=" + getActionId() + "){"
          + "userId=" + getUserId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_user_emotions;
    }
  }

  public static class ActionSettingsToFaq implements NavDirections {
    private final HashMap arguments = new HashMap();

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

    @NonNull
    public ActionSettingsToFaq setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionSettingsToFaq setBody(@NonNull String body) {
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("body", body);
      return this;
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

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @NonNull
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public String getBody() {
      return (String) arguments.get("body");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSettingsToFaq that = (ActionSettingsToFaq) object;
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("body") != that.arguments.containsKey("body")) {
        return false;
      }
      if (getBody() != null ? !getBody().equals(that.getBody()) : that.getBody() != null) {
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
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getBody() != null ? getBody().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSettingsToFaq(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", body=" + getBody()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_settings_to_faq;
    }
  }

  public static class ActionSettingsToPinCode implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSettingsToPinCode(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
    }

    @NonNull
    public ActionSettingsToPinCode setOpenedFrom(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
      return this;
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
        if (Parcelable.class.isAssignableFrom(Bundle.class) || additionalArgs == null) {
          __result.putParcelable("additional_args", (Parcelable) Parcelable.class.cast(additionalArgs));
        } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
          __result.putSerializable("additional_args", (Serializable) Serializable.class.cast(additionalArgs));
        } else {
          throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("additional_args", null);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public int getOpenedFrom() {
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
      ActionSettingsToPinCode that = (ActionSettingsToPinCode) object;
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
      result = 31 * result + getOpenedFrom();
      result = 31 * result + (getAdditionalArgs() != null ? getAdditionalArgs().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSettingsToPinCode(actionId=" + getActionId() + "){"
          + "openedFrom=" + getOpenedFrom()
          + ", additionalArgs=" + getAdditionalArgs()
          + "}";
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

    @NonNull
    public ActionSettingsToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
      this.arguments.put("isOpenedFromStart", isOpenedFromStart);
      return this;
    }

    @NonNull
    public ActionSettingsToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @NonNull
    public ActionSettingsToAuth setIsOpenedFromProfile(boolean isOpenedFromProfile) {
      this.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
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

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromStart() {
      return (boolean) arguments.get("isOpenedFromStart");
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromBottomMenu() {
      return (boolean) arguments.get("isOpenedFromBottomMenu");
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public boolean getIsOpenedFromProfile() {
      return (boolean) arguments.get("isOpenedFromProfile");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSettingsToAuth that = (ActionSettingsToAuth) object;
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
      result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromProfile() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSettingsToAuth(actionId=" + getActionId() + "){"
          + "isOpenedFromStart=" + getIsOpenedFromStart()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_settings_to_auth;
    }
  }
}
