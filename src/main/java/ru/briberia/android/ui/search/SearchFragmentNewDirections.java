/*
 * Supplies the search screen's navigation to the category screen as a fixed action that carries no
 * arguments.
 */
package ru.briberia.android.ui.search;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ru.briberia.android.R;

public class SearchFragmentNewDirections {
  private SearchFragmentNewDirections() {
  }

  @NonNull
  public static NavDirections actionSearchToCategory() {
    return new ActionOnlyNavDirections(R.id.action_search_to_category);
  }
}
