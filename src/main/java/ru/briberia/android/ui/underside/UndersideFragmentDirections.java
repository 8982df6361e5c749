/*
 * Builds the navigation actions that leave the underside screen. One goes to a placeholder screen
 * and carries a PlaceholderLayout and the bottom-menu flag, one goes to a ban-info screen and
 * carries a back-navigation flag, and one forwards to the graph-wide auth action. Each action
 * stores its arguments in a raw map, reports a fixed id through getActionId, and turns the map
 * into a Bundle in getArguments when navigation happens. Boolean arguments that were never set are
 * written as true. Instances come only from the static factory methods, because the constructors
 * are private.
 */
package ru.briberia.android.ui.underside;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.R;
import ru.briberia.android.UndersideGraphDirections;
import ru.briberia.android.ui.chats.PlaceholderLayout;

public class UndersideFragmentDirections {
  /**
   * The private constructor leaves only the static factories usable.
   */
  private UndersideFragmentDirections() {
  }

  /**
   * The layout is required up front; the flag can be added afterwards with the chained setter.
   */
  @NonNull
  public static ActionUndersideToPlaceholder actionUndersideToPlaceholder(
      @NonNull PlaceholderLayout layout) {
    return new ActionUndersideToPlaceholder(layout);
  }

  @NonNull
  public static ActionUndersideToBanInfoFragment actionUndersideToBanInfoFragment() {
    return new ActionUndersideToBanInfoFragment();
  }

  /**
   * Returns the action defined at graph level, so its id and arguments come from
   * UndersideGraphDirections rather than from this class.
   */
  @NonNull
  public static UndersideGraphDirections.ActionUndersideToAuth actionUndersideToAuth() {
    return UndersideGraphDirections.actionUndersideToAuth();
  }

  public static class ActionUndersideToPlaceholder implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionUndersideToPlaceholder(@NonNull PlaceholderLayout layout) {
      // Rejects null at runtime as well, because the annotation alone does not stop a caller from
      // passing null.
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionUndersideToPlaceholder setLayout(@NonNull PlaceholderLayout layout) {
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionUndersideToPlaceholder setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      // Returns this, so setters can be chained after the factory call.
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("layout")) {
        PlaceholderLayout layout = (PlaceholderLayout) arguments.get("layout");
        // Checks the declared class, not the instance: if PlaceholderLayout implements Parcelable,
        // the value is stored with putParcelable, and a null layout also takes this branch.
        if (Parcelable.class.isAssignableFrom(PlaceholderLayout.class) || layout == null) {
          __result.putParcelable("layout", (Parcelable) Parcelable.class.cast(layout));
        } else if (Serializable.class.isAssignableFrom(PlaceholderLayout.class)) {
          __result.putSerializable("layout", (Serializable) Serializable.class.cast(layout));
        } else {
          // When neither interface applies, building the bundle fails at navigation time rather
          // than at construction.
          throw new UnsupportedOperationException(PlaceholderLayout.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("isOpenedFromBottomMenu")) {
        boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
        __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      } else {
        // A flag that was never set is still written as true, so the destination always finds the
        // key.
        __result.putBoolean("isOpenedFromBottomMenu", true);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked","Cast"})
    @NonNull
    public PlaceholderLayout getLayout() {
      // Non-null in practice, because both the constructor and setLayout reject null.
      return (PlaceholderLayout) arguments.get("layout");
    }

    @SuppressWarnings({"unchecked","Cast"})
    public boolean getIsOpenedFromBottomMenu() {
      return arguments.containsKey("isOpenedFromBottomMenu") ? (boolean) arguments.get("isOpenedFromBottomMenu") : true;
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
      ActionUndersideToPlaceholder that = (ActionUndersideToPlaceholder) object;
      // Compares key presence first and then values, so layout and flag must match in both
      // presence and content.
      if (arguments.containsKey("layout") != that.arguments.containsKey("layout")) {
        return false;
      }
      if (getLayout() != null ? !getLayout().equals(that.getLayout()) : that.getLayout() != null) {
        return false;
      }
      if (arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
        return false;
      }
      if (getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
        return false;
      }
      // Every instance of this class returns the same constant id, so this check always passes for
      // same-class objects.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Combines the layout hash, the flag and the action id with the usual multiplier of 31; a
      // null layout contributes 0.
      result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
      result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUndersideToPlaceholder(actionId=" + getActionId() + "){"
          + "layout=" + getLayout()
          + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
          + "}";
    }

    @Override
    public int getActionId() {
      // A constant resource id that identifies this action and does not depend on the arguments.
      return R.id.action_underside_to_placeholder;
    }
  }

  public static class ActionUndersideToBanInfoFragment implements NavDirections {
    /**
     * Starts empty, so allowBackNavigation reads as true until the setter is called.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionUndersideToBanInfoFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionUndersideToBanInfoFragment setAllowBackNavigation(boolean allowBackNavigation) {
      this.arguments.put("allowBackNavigation", allowBackNavigation);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("allowBackNavigation")) {
        boolean allowBackNavigation = (boolean) arguments.get("allowBackNavigation");
        __result.putBoolean("allowBackNavigation", allowBackNavigation);
      } else {
        // The default written when the flag was never set, matching getAllowBackNavigation.
        __result.putBoolean("allowBackNavigation", true);
      }
      return __result;
    }

    @SuppressWarnings({"unchecked","Cast"})
    public boolean getAllowBackNavigation() {
      return arguments.containsKey("allowBackNavigation") ? (boolean) arguments.get("allowBackNavigation") : true;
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
      ActionUndersideToBanInfoFragment that = (ActionUndersideToBanInfoFragment) object;
      // An unset flag and an explicit true count as different, even though both read as true.
      if (arguments.containsKey("allowBackNavigation") != that.arguments.containsKey("allowBackNavigation")) {
        return false;
      }
      if (getAllowBackNavigation() != that.getAllowBackNavigation()) {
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
      // Example: true gives 992 plus the action id, and false gives 961 plus it.
      result = 31 * result + (getAllowBackNavigation() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUndersideToBanInfoFragment(actionId=" + getActionId() + "){"
          + "allowBackNavigation=" + getAllowBackNavigation()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_underside_to_banInfoFragment;
    }
  }
}
