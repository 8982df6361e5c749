package ru.briberia.android;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

public class ActivitiesGraphDirections {
  private ActivitiesGraphDirections() {
  }

  @NonNull
  public static ActionActivitiesToPinCodeFragment actionActivitiesToPinCodeFragment(int openedFrom) {
    return new ActionActivitiesToPinCodeFragment(openedFrom);
  }

  @NonNull
  public static ActionActivitiesToAuth actionActivitiesToAuth() {
    return new ActionActivitiesToAuth();
  }

  public static class ActionActivitiesToPinCodeFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionActivitiesToPinCodeFragment(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
    }

    @NonNull
    public ActionActivitiesToPinCodeFragment setOpenedFrom(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
      return this;
    }

    @NonNull
    public ActionActivitiesToPinCodeFragment setAdditionalArgs(@Nullable Bundle additionalArgs) {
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
      ActionActivitiesToPinCodeFragment that = (ActionActivitiesToPinCodeFragment) object;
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
      return "ActionActivitiesToPinCodeFragment(actionId=" + getActionId() + "){"
          + "openedFrom=" + getOpenedFrom()
          + ", additionalArgs=" + getAdditionalArgs()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_activities_to_pinCodeFragment;
    }
  }

  public static class ActionActivitiesToAuth implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionActivitiesToAuth() {
    }

    @NonNull
    public ActionActivitiesToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
      this.arguments.put("isOpenedFromStart", isOpenedFromStart);
      return this;
    }

    @NonNull
    public ActionActivitiesToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @NonNull
    public ActionActivitiesToAuth setIsOpenedFromProfile(boolean isOpenedFromProfile) {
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
      ActionActivitiesToAuth that = (ActionActivitiesToAuth) object;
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
      return "ActionActivitiesToAuth(actionId=" + getActionId() + "){"
          + "isOpenedFromStart=" + getIsOpenedFromStart()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_activities_to_auth;
    }
  }
}
