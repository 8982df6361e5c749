/*
 * Static navigation helpers for the activities screen; each method forwards to the matching
 * factory in ActivitiesGraphDirections, so callers receive the same graph-level action objects,
 * including the changePinCode argument.
 */
package ru.briberia.android.ui.activities;

import androidx.annotation.NonNull;

import ru.briberia.android.ActivitiesGraphDirections;

public class ActivitiesFragmentDirections {
  private ActivitiesFragmentDirections() {
  }

  @NonNull
  public static ActivitiesGraphDirections.ActionActivitiesToPinCodeFragment actionActivitiesToPinCodeFragment(int changePinCode) {
    return ActivitiesGraphDirections.actionActivitiesToPinCodeFragment(changePinCode);
  }

  @NonNull
  public static ActivitiesGraphDirections.ActionActivitiesToAuth actionActivitiesToAuth() {
    return ActivitiesGraphDirections.actionActivitiesToAuth();
  }
}
