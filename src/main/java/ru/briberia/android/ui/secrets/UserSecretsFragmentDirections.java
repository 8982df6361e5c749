/*
 * Provides navigation directions from the user secrets screen. Its only own action goes to the
 * secret editor with typed arguments, and all the others are forwarded unchanged to
 * ProfileGraphDirections, so the graph-wide profile and settings actions can be reached from here
 * as well. ActionProfileToSecretEditor keeps its arguments in a map keyed by bundle names, lets
 * chained setters replace them, and copies them into a Bundle in getArguments. Its equals,
 * hashCode and toString all read the same getters, so the default key type appears the same way in
 * each of them.
 */
package ru.briberia.android.ui.secrets;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import ru.briberia.android.ProfileGraphDirections;
import ru.briberia.android.R;

@SuppressWarnings("unused")
public class UserSecretsFragmentDirections {
  private UserSecretsFragmentDirections() {
  }

  @NonNull
  public static ActionProfileToSecretEditor actionProfileToSecretEditor(String keyText,
      int keyId) {
    // keyText must not be null; key_type is not set here, so it stays at its default of 2 unless
    // setKeyType is called.
    return new ActionProfileToSecretEditor(keyText, keyId);
  }

  @NonNull
  public static NavDirections actionProfileToFaqList() {
    // Each method from here on returns exactly what the matching ProfileGraphDirections method
    // returns.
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
  public static ProfileGraphDirections.ActionProfileToRatingFaq actionProfileToRatingFaq(
      String rating, String ratingHint) {
    return ProfileGraphDirections.actionProfileToRatingFaq(rating, ratingHint);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToLevelsFaq actionProfileToLevelsFaq(
      String levelsUrl, String hintLevelUrl) {
    return ProfileGraphDirections.actionProfileToLevelsFaq(levelsUrl, hintLevelUrl);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToVip actionProfileToVip(String vipUrl,
      String aboutVipUrl) {
    return ProfileGraphDirections.actionProfileToVip(vipUrl, aboutVipUrl);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToChat actionProfileToChat(int customId,
      String customName, String customUrl) {
    return ProfileGraphDirections.actionProfileToChat(customId, customName, customUrl);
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
  public static ProfileGraphDirections.ActionProfileToUserComments
  actionProfileToUserComments(int customId) {
    return ProfileGraphDirections.actionProfileToUserComments(customId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionProfileToUserEmotions
  actionProfileToUserEmotions(int customId) {
    return ProfileGraphDirections.actionProfileToUserEmotions(customId);
  }

  @NonNull
  public static NavDirections actionSettingsToAccountLinks() {
    return ProfileGraphDirections.actionSettingsToAccountLinks();
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToFaq actionSettingsToFaq(String url,
      String title) {
    return ProfileGraphDirections.actionSettingsToFaq(url, title);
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
  public static ProfileGraphDirections.ActionSettingsToPinCode actionSettingsToPinCode(
      int customId) {
    return ProfileGraphDirections.actionSettingsToPinCode(customId);
  }

  @NonNull
  public static ProfileGraphDirections.ActionSettingsToAuth actionSettingsToAuth() {
    return ProfileGraphDirections.actionSettingsToAuth();
  }

  public static class ActionProfileToSecretEditor implements NavDirections {
    /**
     * A raw map keyed by the bundle argument names, holding boxed values; key_text and key_id are
     * always present after construction, and key_type is present only after setKeyType.
     */
    private final HashMap arguments = new HashMap();

    private ActionProfileToSecretEditor(String keyText, int keyId) {
      // Null is rejected here and in setKeyText, so getKeyText never returns null for an instance.
      if (keyText == null) {
        throw new IllegalArgumentException("Argument \"key_text\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("key_text", keyText);
      this.arguments.put("key_id", keyId);
    }

    @NonNull
    public ActionProfileToSecretEditor setKeyText(String keyText) {
      if (keyText == null) {
        throw new IllegalArgumentException("Argument \"key_text\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("key_text", keyText);
      return this;
    }

    @NonNull
    public ActionProfileToSecretEditor setKeyId(int keyId) {
      this.arguments.put("key_id", keyId);
      return this;
    }

    @NonNull
    public ActionProfileToSecretEditor setKeyType(int keyType) {
      this.arguments.put("key_type", keyType);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Each stored value is copied into a fresh Bundle under the same key, with Integers unboxed
      // to int.
      if (arguments.containsKey("key_text")) {
        String keyText = (String) arguments.get("key_text");
        __result.putString("key_text", keyText);
      }
      if (arguments.containsKey("key_id")) {
        int keyId = (Integer) arguments.get("key_id");
        __result.putInt("key_id", keyId);
      }
      if (arguments.containsKey("key_type")) {
        int keyType = (Integer) arguments.get("key_type");
        __result.putInt("key_type", keyType);
      } else {
        // key_type is always present in the Bundle: it is 2 when setKeyType was never called, the
        // same value getKeyType reports.
        __result.putInt("key_type", 2);
      }
      return __result;
    }

    @NonNull
    public String getKeyText() {
      return (String) arguments.get("key_text");
    }

    public int getKeyId() {
      // Unboxing is safe here because the constructor always puts key_id.
      return (Integer) arguments.get("key_id");
    }

    public int getKeyType() {
      return arguments.containsKey("key_type") ? (Integer) arguments.get("key_type") : 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionProfileToSecretEditor that = (ActionProfileToSecretEditor) object;
      // Key presence is compared as well as value, so an instance given setKeyType(2) is not equal
      // to one left at the default, even though both report 2.
      if (arguments.containsKey("key_text") != that.arguments.containsKey("key_text")) {
        return false;
      }
      if (getKeyText() != null ? !getKeyText().equals(that.getKeyText()) : that.getKeyText() != null) {
        return false;
      }
      if (arguments.containsKey("key_id") != that.arguments.containsKey("key_id")) {
        return false;
      }
      if (getKeyId() != that.getKeyId()) {
        return false;
      }
      if (arguments.containsKey("key_type") != that.arguments.containsKey("key_type")) {
        return false;
      }
      if (getKeyType() != that.getKeyType()) {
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
      // Presence is not hashed, and equal instances still get equal hashes. With keyText hash h,
      // keyId 7, keyType 2 and action id a, the result is 31*(31*(31*(31+h)+7)+2)+a, wrapping on
      // int overflow.
      result = 31 * result + (getKeyText() != null ? getKeyText().hashCode() : 0);
      result = 31 * result + getKeyId();
      result = 31 * result + getKeyType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionProfileToSecretEditor(actionId=" + getActionId() + "){"
          + "keyText=" + getKeyText()
          + ", keyId=" + getKeyId()
          + ", keyType=" + getKeyType()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_profile_to_secret_editor;
    }
  }
}
