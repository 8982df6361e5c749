/*
 * Exposes the single navigation action from the ban-info screen by delegating to
 * UndersideGraphDirections, which leads to auth.
 */
package ru.briberia.android.ui.auth;

import androidx.annotation.NonNull;

import ru.briberia.android.UndersideGraphDirections;

public class BanInfoFragmentDirections {
  private BanInfoFragmentDirections() {
  }

  @NonNull
  public static UndersideGraphDirections.ActionUndersideToAuth actionUndersideToAuth() {
    return UndersideGraphDirections.actionUndersideToAuth();
  }
}
