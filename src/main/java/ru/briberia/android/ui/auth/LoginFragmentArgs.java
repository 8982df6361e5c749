/*
 * Carries the login screen's three boolean arguments between a Bundle and a name-keyed map:
 * isOpenedFromStart defaults to true, while isOpenedFromBottomMenu and isOpenedFromProfile default
 * to false. fromBundle always stores all three keys, using the default for any key the bundle
 * lacks. The Builder stores only the keys that were set. The getters and toBundle fall back to the
 * same defaults, so both ways of building give the same values.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class LoginFragmentArgs implements NavArgs {
    /**
     * Raw map from argument name to a boxed Boolean.
     */
    private final HashMap arguments = new HashMap();

    private LoginFragmentArgs() {
    }

    private LoginFragmentArgs(HashMap argumentsMap) {
        // Copies the builder's map, so later setter calls on the same builder do not change an
        // instance already built.
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static LoginFragmentArgs fromBundle(Bundle bundle) {
        LoginFragmentArgs result = new LoginFragmentArgs();
        // Set before any read so the bundle unparcels with this class's loader.
        bundle.setClassLoader(LoginFragmentArgs.class.getClassLoader());
        // A present key keeps the bundle's value and a missing one takes the default; an empty
        // Bundle gives start true, bottom menu false and profile false.
        if (bundle.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = bundle.getBoolean("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            result.arguments.put("isOpenedFromStart", true);
        }
        if (bundle.containsKey("isOpenedFromBottomMenu")) {
            boolean isOpenedFromBottomMenu = bundle.getBoolean("isOpenedFromBottomMenu");
            result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
        } else {
            result.arguments.put("isOpenedFromBottomMenu", false);
        }
        if (bundle.containsKey("isOpenedFromProfile")) {
            boolean isOpenedFromProfile = bundle.getBoolean("isOpenedFromProfile");
            result.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
        } else {
            result.arguments.put("isOpenedFromProfile", false);
        }
        return result;
    }

    /**
     * The fallback matches the default in fromBundle, so an instance built without this key still
     * reads true.
     */
    public boolean getIsOpenedFromStart() {
        if (!arguments.containsKey("isOpenedFromStart")) {
            return true;
        }
        return (boolean) arguments.get("isOpenedFromStart");
    }

    public boolean getIsOpenedFromBottomMenu() {
        if (!arguments.containsKey("isOpenedFromBottomMenu")) {
            return false;
        }
        return (boolean) arguments.get("isOpenedFromBottomMenu");
    }

    public boolean getIsOpenedFromProfile() {
        if (!arguments.containsKey("isOpenedFromProfile")) {
            return false;
        }
        return (boolean) arguments.get("isOpenedFromProfile");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        // Always writes all three keys, so a bundle from here read back by fromBundle reproduces
        // the same values.
        Bundle __result = new Bundle();
        if (arguments.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
            __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
        } else {
            __result.putBoolean("isOpenedFromStart", true);
        }
        if (arguments.containsKey("isOpenedFromBottomMenu")) {
            boolean isOpenedFromBottomMenu = (boolean) arguments.get("isOpenedFromBottomMenu");
            __result.putBoolean("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
        } else {
            __result.putBoolean("isOpenedFromBottomMenu", false);
        }
        if (arguments.containsKey("isOpenedFromProfile")) {
            boolean isOpenedFromProfile = (boolean) arguments.get("isOpenedFromProfile");
            __result.putBoolean("isOpenedFromProfile", isOpenedFromProfile);
        } else {
            __result.putBoolean("isOpenedFromProfile", false);
        }
        return __result;
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        @SuppressWarnings("unchecked")
        public LoginFragmentArgs build() {
            LoginFragmentArgs result = new LoginFragmentArgs(arguments);
            return result;
        }

        /**
         * Setters return the builder for chaining: new
         * Builder().setIsOpenedFromProfile(true).build() reads start true, bottom menu false and
         * profile true.
         */
        public Builder setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        public Builder setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
            this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
            return this;
        }

        public Builder setIsOpenedFromProfile(boolean isOpenedFromProfile) {
            this.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
            return this;
        }
    }
}
