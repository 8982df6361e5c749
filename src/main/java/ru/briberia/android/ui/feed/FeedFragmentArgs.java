/*
 * Holds the feed screen's two navigation arguments, a post id to start from and a FragmentType, in
 * one untyped map keyed by the argument names. fromBundle and fromSavedStateHandle fill that map
 * from incoming state. They put a default (0 or FragmentType.FEED) for any absent key and reject a
 * feed type that is present but null. toBundle and toSavedStateHandle write the map back out under
 * the same keys, again substituting defaults. The nested Builder assembles a map for the private
 * constructor, and equals and hashCode compare values read through the getters.
 */
package ru.briberia.android.ui.feed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.ui.FragmentType;

public class FeedFragmentArgs implements NavArgs {
  /**
   * Keys are "startFromPostId" and "key_feed_type"; values are a boxed int and a FragmentType,
   * which the getters cast back on read.
   */
  private final HashMap arguments = new HashMap();

  private FeedFragmentArgs() {
  }

  /**
   * Copies the entries, so later changes to the Builder's own map do not reach this instance.
   */
  private FeedFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static FeedFragmentArgs fromBundle(Bundle bundle) {
    FeedFragmentArgs __result = new FeedFragmentArgs();
    // The class loader is set before any read, so the Bundle can unmarshal the FragmentType value
    // it carries.
    bundle.setClassLoader(FeedFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("startFromPostId")) {
      int startFromPostId;
      startFromPostId = bundle.getInt("startFromPostId");
      __result.arguments.put("startFromPostId", startFromPostId);
    } else {
      // An absent post id is stored explicitly as 0, so instances read from state always contain
      // both keys.
      __result.arguments.put("startFromPostId", 0);
    }
    if (bundle.containsKey("key_feed_type")) {
      FragmentType keyFeedType;
      // This test depends only on the declared type, not on the value; for an enum FragmentType
      // the Serializable side holds and the value is read as is.
      if (Parcelable.class.isAssignableFrom(FragmentType.class) || Serializable.class.isAssignableFrom(FragmentType.class)) {
        keyFeedType = (FragmentType) bundle.get("key_feed_type");
      } else {
        throw new UnsupportedOperationException(FragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that exists but maps to null fails here, while a missing key falls back to FEED
      // below.
      if (keyFeedType == null) {
        throw new IllegalArgumentException("Argument \"key_feed_type\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("key_feed_type", keyFeedType);
    } else {
      __result.arguments.put("key_feed_type", FragmentType.FEED);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static FeedFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    FeedFragmentArgs __result = new FeedFragmentArgs();
    // Applies the same defaults and null rule as fromBundle, but reads from a SavedStateHandle,
    // which needs no class loader.
    if (savedStateHandle.contains("startFromPostId")) {
      int startFromPostId;
      startFromPostId = savedStateHandle.get("startFromPostId");
      __result.arguments.put("startFromPostId", startFromPostId);
    } else {
      __result.arguments.put("startFromPostId", 0);
    }
    if (savedStateHandle.contains("key_feed_type")) {
      FragmentType keyFeedType;
      keyFeedType = savedStateHandle.get("key_feed_type");
      if (keyFeedType == null) {
        throw new IllegalArgumentException("Argument \"key_feed_type\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("key_feed_type", keyFeedType);
    } else {
      __result.arguments.put("key_feed_type", FragmentType.FEED);
    }
    return __result;
  }

  /**
   * The 0 fallback only matters for instances from a Builder whose post id was never set, since
   * both readers always store the key.
   */
  public int getStartFromPostId() {
    if (!arguments.containsKey("startFromPostId")) {
      return 0;
    }
    return (int) arguments.get("startFromPostId");
  }

  @SuppressWarnings("unchecked")
  public FragmentType getKeyFeedType() {
    if (!arguments.containsKey("key_feed_type")) {
      return FragmentType.FEED;
    }
    return (FragmentType) arguments.get("key_feed_type");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("startFromPostId")) {
      int startFromPostId = (int) arguments.get("startFromPostId");
      __result.putInt("startFromPostId", startFromPostId);
    } else {
      __result.putInt("startFromPostId", 0);
    }
    if (arguments.containsKey("key_feed_type")) {
      FragmentType keyFeedType = (FragmentType) arguments.get("key_feed_type");
      // Chooses putParcelable or putSerializable from FragmentType's declared interfaces, so all
      // values of the type share one Bundle encoding.
      if (Parcelable.class.isAssignableFrom(FragmentType.class) || keyFeedType == null) {
        __result.putParcelable("key_feed_type", (Parcelable) Parcelable.class.cast(keyFeedType));
      } else if (Serializable.class.isAssignableFrom(FragmentType.class)) {
        __result.putSerializable("key_feed_type", (Serializable) Serializable.class.cast(keyFeedType));
      } else {
        throw new UnsupportedOperationException(FragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.putSerializable("key_feed_type", FragmentType.FEED);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("startFromPostId")) {
      int startFromPostId = (int) arguments.get("startFromPostId");
      __result.set("startFromPostId", startFromPostId);
    } else {
      __result.set("startFromPostId", 0);
    }
    if (arguments.containsKey("key_feed_type")) {
      FragmentType keyFeedType = (FragmentType) arguments.get("key_feed_type");
      if (Parcelable.class.isAssignableFrom(FragmentType.class) || keyFeedType == null) {
        __result.set("key_feed_type", (Parcelable) Parcelable.class.cast(keyFeedType));
      } else if (Serializable.class.isAssignableFrom(FragmentType.class)) {
        __result.set("key_feed_type", (Serializable) Serializable.class.cast(keyFeedType));
      } else {
        throw new UnsupportedOperationException(FragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("key_feed_type", FragmentType.FEED);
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
    FeedFragmentArgs that = (FeedFragmentArgs) object;
    // Key presence is compared as well as value. An instance holding an explicit 0 is therefore
    // unequal to one with no post id key, although both getters return 0.
    if (arguments.containsKey("startFromPostId") != that.arguments.containsKey("startFromPostId")) {
      return false;
    }
    if (getStartFromPostId() != that.getStartFromPostId()) {
      return false;
    }
    if (arguments.containsKey("key_feed_type") != that.arguments.containsKey("key_feed_type")) {
      return false;
    }
    if (getKeyFeedType() != null ? !getKeyFeedType().equals(that.getKeyFeedType()) : that.getKeyFeedType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Folds the getter values with the usual 31 multiplier. Instances that differ only in key
    // presence hash alike, which stays consistent with equals.
    result = 31 * result + getStartFromPostId();
    result = 31 * result + (getKeyFeedType() != null ? getKeyFeedType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FeedFragmentArgs{"
        + "startFromPostId=" + getStartFromPostId()
        + ", keyFeedType=" + getKeyFeedType()
        + "}";
  }

  @SuppressWarnings(value = "unchecked")
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    /**
     * Starts from a copy of an existing instance's entries, so one argument can be changed while
     * the other is kept.
     */
    public Builder(FeedFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public FeedFragmentArgs build() {
      FeedFragmentArgs result = new FeedFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setStartFromPostId(int startFromPostId) {
      this.arguments.put("startFromPostId", startFromPostId);
      return this;
    }

    @NonNull
    public Builder setKeyFeedType(@NonNull FragmentType keyFeedType) {
      // Checks for null at run time, because the @NonNull annotation alone does not stop a null
      // argument.
      if (keyFeedType == null) {
        throw new IllegalArgumentException("Argument \"key_feed_type\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("key_feed_type", keyFeedType);
      return this;
    }

    /**
     * Reports the pending value, with the same defaults the outer class's getters use.
     */
    public int getStartFromPostId() {
      if (!arguments.containsKey("startFromPostId")) {
        return 0;
      }
      return (int) arguments.get("startFromPostId");
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public FragmentType getKeyFeedType() {
      if (!arguments.containsKey("key_feed_type")) {
        return FragmentType.FEED;
      }
      return (FragmentType) arguments.get("key_feed_type");
    }
  }
}
