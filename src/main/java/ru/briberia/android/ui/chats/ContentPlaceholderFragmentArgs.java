/*
 * Reads and writes the arguments of the placeholder screen: a required layout and an
 * isOpenedFromBottomMenu flag that defaults to true. Instances come from a Bundle, a
 * SavedStateHandle or the Builder. The entry points that take a layout throw
 * IllegalArgumentException when it is missing or null, then fill in the flag's default, so every
 * instance holds both keys. toBundle and toSavedStateHandle write the same two keys that
 * ActionChatsToLock.getArguments produces, so that action's bundle can be read back by fromBundle.
 */
package ru.briberia.android.ui.chats;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ContentPlaceholderFragmentArgs implements NavArgs {
  /**
   * Private and filled only at creation, with no setters on this class, so an instance does not
   * change once built.
   */
  private final HashMap arguments = new HashMap();

  private ContentPlaceholderFragmentArgs() {
  }

  private ContentPlaceholderFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's map, so later builder calls do not change arguments already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ContentPlaceholderFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ContentPlaceholderFragmentArgs __result = new ContentPlaceholderFragmentArgs();
    // Sets the class loader before any read, so a Parcelable or Serializable layout can be
    // unmarshalled as this app's class.
    bundle.setClassLoader(ContentPlaceholderFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("layout")) {
      // Checks the declared class up front, so a PlaceholderLayout that is neither Parcelable nor
      // Serializable fails before the value is read.
      if (!Parcelable.class.isAssignableFrom(PlaceholderLayout.class) && !Serializable.class.isAssignableFrom(PlaceholderLayout.class)) {
        throw new UnsupportedOperationException(PlaceholderLayout.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A stored value of another type fails this cast with ClassCastException rather than
      // reaching the null check below.
      PlaceholderLayout layout = (PlaceholderLayout) bundle.get("layout");
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("layout", layout);
    } else {
      throw new IllegalArgumentException("Required argument \"layout\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = bundle.getBoolean("isOpenedFromBottomMenu");
      __result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      // A missing flag becomes true, so getIsOpenedFromBottomMenu can unbox without checking that
      // the key is present.
      __result.arguments.put("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ContentPlaceholderFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    ContentPlaceholderFragmentArgs __result = new ContentPlaceholderFragmentArgs();
    // Same rules as fromBundle, except there is no class-loader step and no class check before the
    // value is read from the handle.
    if (savedStateHandle.contains("layout")) {
      PlaceholderLayout layout = (PlaceholderLayout) savedStateHandle.get("layout");
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("layout", layout);
    } else {
      throw new IllegalArgumentException("Required argument \"layout\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = savedStateHandle.get("isOpenedFromBottomMenu");
      __result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      __result.arguments.put("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public PlaceholderLayout getLayout() {
    return (PlaceholderLayout) arguments.get("layout");
  }

  @SuppressWarnings({"unchecked", "WeakerAccess"})
  public boolean getIsOpenedFromBottomMenu() {
    // Unboxes directly, because every way of creating this class puts the key.
    return (boolean) arguments.get("isOpenedFromBottomMenu");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("layout")) {
      PlaceholderLayout layout = (PlaceholderLayout) arguments.get("layout");
      // Same encoding choice as ActionChatsToLock.getArguments, so both produce matching bundles
      // for the same values.
      if (Parcelable.class.isAssignableFrom(PlaceholderLayout.class) || layout == null) {
        __result.putParcelable("layout", (Parcelable) Parcelable.class.cast(layout));
      } else if (Serializable.class.isAssignableFrom(PlaceholderLayout.class)) {
        __result.putSerializable("layout", (Serializable) Serializable.class.cast(layout));
      } else {
        throw new UnsupportedOperationException(PlaceholderLayout.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
      __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      __result.putBoolean("isOpenedFromBottomMenu", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Same encoding rules as toBundle, but written into a new SavedStateHandle.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("layout")) {
      PlaceholderLayout layout = (PlaceholderLayout) arguments.get("layout");
      if (Parcelable.class.isAssignableFrom(PlaceholderLayout.class) || layout == null) {
        __result.set("layout",(Parcelable) Parcelable.class.cast(layout));
      } else if (Serializable.class.isAssignableFrom(PlaceholderLayout.class)) {
        __result.set("layout",(Serializable) Serializable.class.cast(layout));
      } else {
        throw new UnsupportedOperationException(PlaceholderLayout.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("isOpenedFromBottomMenu")) {
      boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
      __result.set("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
    } else {
      __result.set("isOpenedFromBottomMenu", true);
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
    ContentPlaceholderFragmentArgs that = (ContentPlaceholderFragmentArgs) object;
    // Compares key presence and then values, with no action id, since these are the arguments
    // alone.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For a layout hash h and the flag true, the result is 31 * (31 + h) + 1.
    result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
    result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ContentPlaceholderFragmentArgs{"
        + "layout=" + getLayout()
        + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
        + "}";
  }

  /**
   * Collects arguments in its own map. build() hands that map to a new instance, which copies it
   * again.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(ContentPlaceholderFragmentArgs original) {
      // Copies the entries of original, so changing the builder leaves original untouched.
      this.arguments.putAll(original.arguments);
    }

    /**
     * The flag starts at its default of true, so build() without setIsOpenedFromBottomMenu
     * yields args whose flag is true.
     */
    public Builder(@NonNull PlaceholderLayout layout) {
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
      this.arguments.put("isOpenedFromBottomMenu", true);
    }

    @NonNull
    public ContentPlaceholderFragmentArgs build() {
      ContentPlaceholderFragmentArgs result = new ContentPlaceholderFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setLayout(@NonNull PlaceholderLayout layout) {
      // Rejecting null here keeps getLayout from ever returning null on a built instance.
      if (layout == null) {
        throw new IllegalArgumentException("Argument \"layout\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("layout", layout);
      return this;
    }

    @NonNull
    public Builder setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
      this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public PlaceholderLayout getLayout() {
      return (PlaceholderLayout) arguments.get("layout");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOpenedFromBottomMenu() {
      // Both constructors put this key, so unboxing here does not meet null.
      return (boolean) arguments.get("isOpenedFromBottomMenu");
    }
  }
}
