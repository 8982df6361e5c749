package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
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

    @SuppressWarnings("unchecked")
    public static PasswordResetsFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
        PasswordResetsFragmentArgs result = new PasswordResetsFragmentArgs();
        if (savedStateHandle.contains("email")) {
            String email = savedStateHandle.get("email");
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            result.arguments.put("email", email);
        } else {
            throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("isOpenedFromStart")) {
            boolean isOpenedFromStart = savedStateHandle.get("isOpenedFromStart");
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
        return (boolean) arguments.get("isOpenedFromStart");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("email")) {
            String email = (String) arguments.get("email");
            __result.putString("email", email);
        }
        if (arguments.containsKey("isOpenedFromStart")) {
            boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
            __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
        } else {
            __result.putBoolean("isOpenedFromStart", true);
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
        PasswordResetsFragmentArgs that = (PasswordResetsFragmentArgs) object;
        if (arguments.containsKey("email") != that.arguments.containsKey("email")) {
            return false;
        }
        if (getEmail() != null ? !getEmail().equals(that.getEmail()) : that.getEmail() != null) {
            return false;
        }
        if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
            return false;
        }
        return getIsOpenedFromStart() == that.getIsOpenedFromStart();
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PasswordResetsFragmentArgs{"
                + "email=" + getEmail()
                + ", isOpenedFromStart=" + getIsOpenedFromStart()
                + "}";
    }
}
