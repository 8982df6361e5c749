/*
 * Holds the navigation arguments of the underside screen: a single boolean,
 * isOpenedFromBottomMenu, kept in a raw map that defaults to true whenever the key is absent.
 * fromBundle and fromSavedStateHandle read the value in, and toBundle and toSavedStateHandle write
 * it out. The nested Builder assembles a new instance or copies an existing one. Every reader and
 * writer substitutes true for a missing key, so a round trip always produces an explicit value.
 */
package ru.briberia.android.ui.underside;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class UndersideFragmentArgs implements NavArgs {
  /**
   * Key presence matters: equals treats an absent key and an explicit value as different, even
   * when the getter returns true for both.
   */
  private final HashMap arguments = new HashMap();

  private UndersideFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private UndersideFragmentArgs(HashMap argumentsMap) {
    // Copies the entries, so later changes to the Builder's map do not reach this instance.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static UndersideFragmentArgs fromBundle(@NonNull Bundle bundle) {
    UndersideFragmentArgs __result = new UndersideFragmentArgs();
    // Lets the bundle resolve classes through this app's class loader when it unparcels its
    // contents.
    bundle.setClassLoader(UndersideFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = bundle.getBoolean("isOpenedFromBottomMenu");
      __result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      // A bundle without the key yields true, so fromBundle(new Bundle()) reports that the screen
      // was opened from the bottom menu.
      __result.arguments.put("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public static UndersideFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    UndersideFragmentArgs __result = new UndersideFragmentArgs();
    if (savedStateHandle.contains("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = savedStateHandle.get("isOpenedFromBottomMenu");
      __result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      __result.arguments.put("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getIsOpenedFromBottomMenu() {
    if (!arguments.containsKey("isOpenedFromBottomMenu")) {
      return true;
    }
    return (boolean) arguments.get("isOpenedFromBottomMenu");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
      __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      // Writes the default explicitly, so the receiving side never sees a missing key.
      __result.putBoolean("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
      __result.set("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      __result.set("isOpenedFromBottomMenu", true);
    }
    return __result;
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
    UndersideFragmentArgs that = (UndersideFragmentArgs) object;
    // Example: an instance built with no value and one built with setIsOpenedFromBottomMenu(true)
    // both report true, yet they differ here because only one holds the key.
    if (arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
      return false;
    }
    if (getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Yields 32 for true and 31 for false. Key presence is not hashed, which stays consistent with
    // equals because equal instances always share the value.
    result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "UndersideFragmentArgs{"
        + "isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(UndersideFragmentArgs original) {
      // Starts from the original's entries, so only values set afterwards differ.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public UndersideFragmentArgs build() {
      UndersideFragmentArgs result = new UndersideFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOpenedFromBottomMenu() {
      // Mirrors the instance getter and reports true until a value is set.
      if (!arguments.containsKey("isOpenedFromBottomMenu")) {
        return true;
      }
      return (boolean) arguments.get("isOpenedFromBottomMenu");
    }
  }
}
