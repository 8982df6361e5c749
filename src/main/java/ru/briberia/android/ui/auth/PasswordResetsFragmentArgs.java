/*
 * Reads the password reset screen's arguments from a Bundle: an email that must be present and
 * non-null, and isOpenedFromStart, which defaults to true. The constructor is private, so
 * fromBundle is the only way to build an instance. Because fromBundle always stores both keys, the
 * getters read them without checks, and toBundle writes them back.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PasswordResetsFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private PasswordResetsFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static PasswordResetsFragmentArgs fromBundle(Bundle bundle) {
        PasswordResetsFragmentArgs result = new PasswordResetsFragmentArgs();
        bundle.setClassLoader(PasswordResetsFragmentArgs.class.getClassLoader());
        // A missing or null email throws IllegalArgumentException here, so the screen never starts
        // without an address.
        if (bundle.containsKey("email")) {
            String email = bundle.getString("email");
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            result.arguments.put("email", email);
        } else {
            throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = bundle.getBoolean("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            result.arguments.put("isOpenedFromStart", true);
        }
        return result;
    }

    public String getEmail() {
        return (String) arguments.get("email");
    }

    public boolean getIsOpenedFromStart() {
        // The unboxing cannot meet a missing key, since fromBundle always stores this one.
        return (boolean) arguments.get("isOpenedFromStart");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("email")) {
            String email = (String) arguments.get("email");
            __result.putString("email", email);
        }
        // With every instance built by fromBundle, this key is always present, so the default
        // branch below is only a fallback.
        if (arguments.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
            __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
        } else {
            __result.putBoolean("isOpenedFromStart", true);
        }
        return __result;
    }

}
