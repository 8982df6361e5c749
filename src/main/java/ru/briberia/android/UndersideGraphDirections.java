/*
 * Navigation directions for a single action leading to the auth destination. The factory returns a
 * builder that stores three optional boolean arguments in a map. getArguments turns them into a
 * Bundle and fills in defaults for any that were not set: false for opened-from-start, true for
 * opened-from-bottom-menu and false for opened-from-profile. equals, hashCode and toString work
 * from the same map and the resolved values.
 */
package ru.briberia.android;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class UndersideGraphDirections {
  private UndersideGraphDirections() {
  }

  @NonNull
  public static ActionUndersideToAuth actionUndersideToAuth() {
    return new ActionUndersideToAuth();
  }

  public static class ActionUndersideToAuth implements NavDirections {
    /**
     * Holds only the values that were explicitly set; a missing key means the default, and equals
     * also compares whether each key is present.
     */
    private final HashMap arguments = new HashMap();

    private ActionUndersideToAuth() {
    }

    @NonNull
    public ActionUndersideToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
      this.arguments.put("isOpenedFromStart", isOpenedFromStart);
      return this;
    }

    @NonNull
    public ActionUndersideToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @NonNull
    public ActionUndersideToAuth setIsOpenedFromProfile(boolean isOpenedFromProfile) {
      this.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
      return this;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      // All three keys are always written, so the destination always receives a complete set. For
      // example, calling only setIsOpenedFromProfile(true) yields start=false, bottomMenu=true and
      // profile=true.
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

    /**
     * Returns the explicitly set value, or the same default that getArguments uses.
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
      return arguments.containsKey("isOpenedFromProfile") ? (boolean) arguments.get("isOpenedFromProfile") : false;
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }

      ActionUndersideToAuth that = (ActionUndersideToAuth) object;

      // Two actions are equal only if each key is set on both or on neither, and the values match.
      // So an explicit setIsOpenedFromBottomMenu(true) differs from the default, even though both
      // produce the same Bundle.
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
      // The hash uses only the resolved values, so equal objects always hash alike, while the
      // set-or-unset distinction used by equals can still separate them.
      result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + (getIsOpenedFromProfile() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUndersideToAuth(actionId=" + getActionId() + "){"
          + "isOpenedFromStart=" + getIsOpenedFromStart()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
          + "}";
    }

    @Override
    public int getActionId() {
      // A fixed resource id identifying this action in the navigation graph.
      return R.id.action_underside_to_auth;
    }
  }
}
