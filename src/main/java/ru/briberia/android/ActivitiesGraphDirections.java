/*
 * Builds the navigation actions that leave the activities destination. Each static factory returns
 * a NavDirections object: getActionId names the navigation action, and getArguments copies a
 * private map of stored values into a fresh Bundle under the keys the destination reads. Factory
 * parameters are stored by the constructor. Keys never stored fall back to values written inside
 * getArguments, so the destination finds every key in the bundle.
 */
package ru.briberia.android;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

public class ActivitiesGraphDirections {
  /**
   * Private, because the class only hosts static factories.
   */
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
    /**
     * Raw map from argument key to boxed value. getArguments reads it again on every call, so it
     * is the only store for this action's arguments.
     */
    private final HashMap arguments = new HashMap();

    private ActionActivitiesToPinCodeFragment(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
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
      // When additional_args is absent from the map, the key is still written, holding null. A
      // stored Bundle would go through putParcelable, since Bundle implements Parcelable.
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

    @Override
    public int getActionId() {
      // Resource id of the navigation action the NavController follows when given these
      // directions.
      return R.id.action_activities_to_pinCodeFragment;
    }
  }

  public static class ActionActivitiesToAuth implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionActivitiesToAuth() {
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // These defaults apply because the parameterless constructor stores no flag:
      // isOpenedFromStart false, isOpenedFromBottomMenu true, isOpenedFromProfile false.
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

    @Override
    public int getActionId() {
      return R.id.action_activities_to_auth;
    }
  }
}
