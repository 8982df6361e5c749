/*
 * Holds the PIN screen's two navigation arguments, opened_from and additional_args, in one map
 * keyed by their bundle names, and converts them to and from a Bundle or a SavedStateHandle.
 * fromBundle and fromSavedStateHandle require opened_from and throw IllegalArgumentException
 * without it, while additional_args defaults to null. The Builder fills its own map, and build
 * copies that map into a new instance, so later setter calls do not alter an instance already
 * built. equals, hashCode and toString all read through the getters.
 */
package ru.briberia.android.ui.other;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class PinCodeFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to boxed value. Getters cast on read, so a missing opened_from
   * would fail on unboxing, but every path that creates an instance either puts it or throws.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private PinCodeFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PinCodeFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PinCodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PinCodeFragmentArgs __result = new PinCodeFragmentArgs();
    // Lets the bundle unparcel the nested Bundle value with this app's class loader.
    bundle.setClassLoader(PinCodeFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("opened_from")) {
      int openedFrom;
      openedFrom = bundle.getInt("opened_from");
      __result.arguments.put("opened_from", openedFrom);
    } else {
      throw new IllegalArgumentException("Required argument \"opened_from\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("additional_args")) {
      Bundle additionalArgs;
      // Bundle implements Parcelable, so this test passes and the stored value is cast straight to
      // Bundle.
      if (Parcelable.class.isAssignableFrom(Bundle.class) || Serializable.class.isAssignableFrom(Bundle.class)) {
        additionalArgs = (Bundle) bundle.get("additional_args");
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("additional_args", additionalArgs);
    } else {
      // An absent key is stored as an explicit null, so toBundle later writes the key with a null
      // value.
      __result.arguments.put("additional_args", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static PinCodeFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    PinCodeFragmentArgs __result = new PinCodeFragmentArgs();
    if (savedStateHandle.contains("opened_from")) {
      int openedFrom;
      openedFrom = savedStateHandle.get("opened_from");
      __result.arguments.put("opened_from", openedFrom);
    } else {
      throw new IllegalArgumentException("Required argument \"opened_from\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("additional_args")) {
      Bundle additionalArgs;
      additionalArgs = savedStateHandle.get("additional_args");
      __result.arguments.put("additional_args", additionalArgs);
    } else {
      __result.arguments.put("additional_args", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getOpenedFrom() {
    return (int) arguments.get("opened_from");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public Bundle getAdditionalArgs() {
    return (Bundle) arguments.get("additional_args");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("opened_from")) {
      int openedFrom = (int) arguments.get("opened_from");
      __result.putInt("opened_from", openedFrom);
    }
    if (arguments.containsKey("additional_args")) {
      Bundle additionalArgs = (Bundle) arguments.get("additional_args");
      // A null value also takes this branch and is written as a null Parcelable.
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

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("opened_from")) {
      int openedFrom = (int) arguments.get("opened_from");
      __result.set("opened_from", openedFrom);
    }
    if (arguments.containsKey("additional_args")) {
      Bundle additionalArgs = (Bundle) arguments.get("additional_args");
      if (Parcelable.class.isAssignableFrom(Bundle.class) || additionalArgs == null) {
        __result.set("additional_args", (Parcelable) Parcelable.class.cast(additionalArgs));
      } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
        __result.set("additional_args", (Serializable) Serializable.class.cast(additionalArgs));
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("additional_args", null);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PinCodeFragmentArgs that = (PinCodeFragmentArgs)object;
    if (arguments.containsKey("opened_from") != that.arguments.containsKey("opened_from")) {
      return false;
    }
    if (getOpenedFrom() != that.getOpenedFrom()) {
      return false;
    }
    if (arguments.containsKey("additional_args") != that.arguments.containsKey("additional_args")) {
      return false;
    }
    // Bundle does not override equals, so two instances holding different Bundle objects with the
    // same contents compare unequal.
    if (getAdditionalArgs() != null ? !getAdditionalArgs().equals(that.getAdditionalArgs()) : that.getAdditionalArgs() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: openedFrom 2 with no additional_args gives 31*1+2 = 33, then 31*33+0 = 1023.
    result = 31 * result + getOpenedFrom();
    result = 31 * result + (getAdditionalArgs() != null ? getAdditionalArgs().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PinCodeFragmentArgs{"
        + "openedFrom=" + getOpenedFrom()
        + ", additionalArgs=" + getAdditionalArgs()
        + "}";
  }

  /**
   * Mutable builder in which opened_from comes from the first constructor, while additional_args
   * stays absent unless set or copied.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull PinCodeFragmentArgs original) {
      // Copies the source map, so edits made through this builder leave the original untouched.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public PinCodeFragmentArgs build() {
      // The constructor copies the map with putAll, so the builder can keep changing after build
      // without affecting the result.
      PinCodeFragmentArgs result = new PinCodeFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setOpenedFrom(int openedFrom) {
      this.arguments.put("opened_from", openedFrom);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setAdditionalArgs(@Nullable Bundle additionalArgs) {
      this.arguments.put("additional_args", additionalArgs);
      return this;
    }

    @SuppressWarnings("unchecked")
    public int getOpenedFrom() {
      return (int) arguments.get("opened_from");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public Bundle getAdditionalArgs() {
      return (Bundle) arguments.get("additional_args");
    }
  }
}
