/*
 * Carries one boolean navigation argument, allowBackNavigation, for the ban-info screen and
 * converts it between a Bundle, a SavedStateHandle and a typed holder. Every reader treats a
 * missing key as true, so an absent value and an explicit true read the same through the getter,
 * though equals still tells them apart by key presence. The Builder fills its own map, and build
 * copies that map into a new instance, so later builder changes do not reach objects already
 * built.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class BanInfoFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name; the only key ever stored is "allowBackNavigation", and its
   * value is a Boolean.
   */
  private final HashMap arguments = new HashMap();

  private BanInfoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private BanInfoFragmentArgs(HashMap argumentsMap) {
    // Copies the entries instead of keeping the caller's map, so a Builder reused after build does
    // not change this instance.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static BanInfoFragmentArgs fromBundle(@NonNull Bundle bundle) {
    BanInfoFragmentArgs __result = new BanInfoFragmentArgs();
    // Setting the class loader before any read lets the bundle unparcel values with this app's
    // classes.
    bundle.setClassLoader(BanInfoFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("allowBackNavigation")) {
      boolean allowBackNavigation;
      allowBackNavigation = bundle.getBoolean("allowBackNavigation");
      __result.arguments.put("allowBackNavigation", allowBackNavigation);
    } else {
      // A bundle without the key still yields an explicit true entry, so args made by fromBundle
      // always contain the key.
      __result.arguments.put("allowBackNavigation", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static BanInfoFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    BanInfoFragmentArgs __result = new BanInfoFragmentArgs();
    if (savedStateHandle.contains("allowBackNavigation")) {
      boolean allowBackNavigation;
      allowBackNavigation = savedStateHandle.get("allowBackNavigation");
      __result.arguments.put("allowBackNavigation", allowBackNavigation);
    } else {
      // Same default as fromBundle when the handle lacks the key.
      __result.arguments.put("allowBackNavigation", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getAllowBackNavigation() {
    if (!arguments.containsKey("allowBackNavigation")) {
      return true;
    }
    // The cast unboxes the Boolean put there by a factory method or the Builder.
    return (boolean) arguments.get("allowBackNavigation");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("allowBackNavigation")) {
      boolean allowBackNavigation = (boolean) arguments.get("allowBackNavigation");
      __result.putBoolean("allowBackNavigation", allowBackNavigation);
    } else {
      // Writes true when the key is absent, so the receiving side reads the same default.
      __result.putBoolean("allowBackNavigation", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("allowBackNavigation")) {
      boolean allowBackNavigation = (boolean) arguments.get("allowBackNavigation");
      __result.set("allowBackNavigation", allowBackNavigation);
    } else {
      __result.set("allowBackNavigation", true);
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
    BanInfoFragmentArgs that = (BanInfoFragmentArgs) object;
    // Key presence is compared first, so an instance from new Builder().build() with no key
    // differs from one holding an explicit true, even though both getters return true.
    if (arguments.containsKey("allowBackNavigation") != that.arguments.containsKey("allowBackNavigation")) {
      return false;
    }
    if (getAllowBackNavigation() != that.getAllowBackNavigation()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Uses only the getter, so true hashes to 31 * 1 + 1 = 32 and false to 31, whether or not the
    // key is present.
    result = 31 * result + (getAllowBackNavigation() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BanInfoFragmentArgs{"
        + "allowBackNavigation=" + getAllowBackNavigation()
        + "}";
  }

  public static final class Builder {
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull BanInfoFragmentArgs original) {
      // Copies the existing args so one value can be changed without touching the original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public BanInfoFragmentArgs build() {
      BanInfoFragmentArgs result = new BanInfoFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setAllowBackNavigation(boolean allowBackNavigation) {
      this.arguments.put("allowBackNavigation", allowBackNavigation);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getAllowBackNavigation() {
      // Applies the same true default as the outer class.
      if (!arguments.containsKey("allowBackNavigation")) {
        return true;
      }
      return (boolean) arguments.get("allowBackNavigation");
    }
  }
}
