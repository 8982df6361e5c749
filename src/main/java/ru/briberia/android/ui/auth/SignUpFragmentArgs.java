/*
 * Carries the sign-up screen's one boolean argument, isOpenedFromStart, in a HashMap keyed by the
 * argument name. Incoming state arrives through fromBundle or fromSavedStateHandle, the getter
 * reads it, and toBundle or toSavedStateHandle write it back out. The nested Builder creates
 * instances directly. Every read and write path replaces a missing value with true.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SignUpFragmentArgs implements NavArgs {
    /**
     * A key missing from this map can only come from a Builder whose setter was never called.
     */
    private final HashMap arguments = new HashMap();

    private SignUpFragmentArgs() {
    }

    private SignUpFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static SignUpFragmentArgs fromBundle(Bundle bundle) {
        SignUpFragmentArgs result = new SignUpFragmentArgs();
        // Must run before the bundle is read so that parcelled contents resolve with this app's
        // class loader.
        bundle.setClassLoader(SignUpFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = bundle.getBoolean("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            // An absent key becomes an explicit true, so factory-made instances always contain the
            // key.
            result.arguments.put("isOpenedFromStart", true);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static SignUpFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
        SignUpFragmentArgs result = new SignUpFragmentArgs();
        if (savedStateHandle.contains("isOpenedFromStart")) {
            // The unboxing here throws NullPointerException if the handle holds the key with a
            // null value.
            boolean isOpenedFromStart = savedStateHandle.get("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            result.arguments.put("isOpenedFromStart", true);
        }
        return result;
    }

    public boolean getIsOpenedFromStart() {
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
            // A missing flag is written as true, so the output always contains the key.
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
        SignUpFragmentArgs that = (SignUpFragmentArgs) object;
        // Because presence is compared first, new Builder().build() differs from fromBundle(new
        // Bundle()), even though both read true and hash alike.
        if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
            return false;
        }
        return getIsOpenedFromStart() == that.getIsOpenedFromStart();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Gives 32 for true and 31 for false.
        result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SignUpFragmentArgs{"
                + "isOpenedFromStart=" + getIsOpenedFromStart()
                + "}";
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        public Builder(SignUpFragmentArgs original) {
            // Copies the map, so the original stays unaffected by later setters.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public SignUpFragmentArgs build() {
            // The map is copied into the new instance, so later Builder changes do not reach it.
            SignUpFragmentArgs result = new SignUpFragmentArgs(arguments);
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
