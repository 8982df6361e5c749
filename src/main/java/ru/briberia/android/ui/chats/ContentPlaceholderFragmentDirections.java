/*
 * Gives the placeholder screen one route, to authorization, by returning the underside graph's
 * auth action unchanged for callers to pass to navigation.
 */
package ru.briberia.android.ui.chats;

import androidx.annotation.NonNull;

import ru.briberia.android.UndersideGraphDirections;

/**
 * Class for redirecting to authorization from a stub fragment
 */
@SuppressWarnings("unused")
public class ContentPlaceholderFragmentDirections {
  private ContentPlaceholderFragmentDirections() {
  }

  @NonNull
  public static UndersideGraphDirections.ActionUndersideToAuth actionUndersideToAuth() {
    return UndersideGraphDirections.actionUndersideToAuth();
  }
}
