/*
 * Carries the sign-in screen's one boolean argument, isOpenedFromStart, in a HashMap keyed by the
 * argument name and converts it to and from a Bundle or a SavedStateHandle. fromBundle and
 * fromSavedStateHandle build an instance from incoming state, getIsOpenedFromStart reads it, and
 * toBundle or toSavedStateHandle write it back out; the nested Builder assembles an instance by
 * hand. Every read path treats a missing value as true.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SignInFragmentArgs implements NavArgs {
    /**
     * Maps the argument name to its boxed value; the key is missing only in instances built by a
     * Builder whose setter never ran.
     */
    private final HashMap arguments = new HashMap();

    private SignInFragmentArgs() {
    }

    private SignInFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static SignInFragmentArgs fromBundle(Bundle bundle) {
        SignInFragmentArgs result = new SignInFragmentArgs();
        // Set before any read so that parcelled values in the bundle are rebuilt with this app's
        // classes.
        bundle.setClassLoader(SignInFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = bundle.getBoolean("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            // An absent key is stored as an explicit true, so instances from this factory always
            // hold the key, which equals takes into account.
            result.arguments.put("isOpenedFromStart", true);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static SignInFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
        SignInFragmentArgs result = new SignInFragmentArgs();
        if (savedStateHandle.contains("isOpenedFromStart")) {
            // The value is unboxed into a boolean, so a key that is present but holds null throws
            // NullPointerException here.
            boolean isOpenedFromStart = savedStateHandle.get("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            result.arguments.put("isOpenedFromStart", true);
        }
        return result;
    }

    public boolean getIsOpenedFromStart() {
        // A missing key reads as true, the same default every other path uses.
        if (!arguments.containsKey("isOpenedFromStart")) {
            return true;
        }
        return (boolean) arguments.get("isOpenedFromStart");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
            __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
        } else {
            __result.putBoolean("isOpenedFromStart", true);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
            __result.set("isOpenedFromStart", isOpenedFromStart);
        } else {
            __result.set("isOpenedFromStart", true);
        }
        return __result;
    }

    @Override
    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SignInFragmentArgs that = (SignInFragmentArgs) object;
        // Key presence is compared before the value: a Builder-made instance with no flag reads
        // true, yet it is not equal to a fromBundle result holding true, although both hash to 32.
        if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
            return false;
        }
        return getIsOpenedFromStart() == that.getIsOpenedFromStart();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Starting from 1, true gives 31 * 1 + 1 = 32 and false gives 31.
        result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SignInFragmentArgs{"
                + "isOpenedFromStart=" + getIsOpenedFromStart()
                + "}";
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        public Builder(SignInFragmentArgs original) {
            // Copies the original's map, so later setter calls on this Builder leave the original
            // unchanged.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public SignInFragmentArgs build() {
            // The constructor copies the map, so changing this Builder after build does not alter
            // the returned instance.
            SignInFragmentArgs result = new SignInFragmentArgs(arguments);
            return result;
        }

        public Builder setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        public boolean getIsOpenedFromStart() {
            if (!arguments.containsKey("isOpenedFromStart")) {
                return true;
            }
            return (boolean) arguments.get("isOpenedFromStart");
        }
    }
}
