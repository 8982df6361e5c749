package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class LoginFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private LoginFragmentArgs() {
    }

    private LoginFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static LoginFragmentArgs fromBundle(Bundle bundle) {
        LoginFragmentArgs result = new LoginFragmentArgs();
        bundle.setClassLoader(LoginFragmentArgs.class.getClassLoader());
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

    @SuppressWarnings("unchecked")
    public static LoginFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
        LoginFragmentArgs result = new LoginFragmentArgs();
        if (savedStateHandle.contains("isOpenedFromStart")) {
            boolean isOpenedFromStart = savedStateHandle.get("isOpenedFromStart");
            result.arguments.put("isOpenedFromStart", isOpenedFromStart);
        } else {
            result.arguments.put("isOpenedFromStart", true);
        }
        if (savedStateHandle.contains("isOpenedFromBottomMenu")) {
            boolean isOpenedFromBottomMenu = savedStateHandle.get("isOpenedFromBottomMenu");
            result.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
        } else {
            result.arguments.put("isOpenedFromBottomMenu", false);
        }
        if (savedStateHandle.contains("isOpenedFromProfile")) {
            boolean isOpenedFromProfile = savedStateHandle.get("isOpenedFromProfile");
            result.arguments.put("isOpenedFromProfile", isOpenedFromProfile);
        } else {
            result.arguments.put("isOpenedFromProfile", false);
        }
        return result;
    }

    public boolean getIsOpenedFromStart() {
        return (boolean) arguments.get("isOpenedFromStart");
    }

    public boolean getIsOpenedFromBottomMenu() {
        return (boolean) arguments.get("isOpenedFromBottomMenu");
    }

    public boolean getIsOpenedFromProfile() {
        return (boolean) arguments.get("isOpenedFromProfile");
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

    @Override
    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        LoginFragmentArgs that = (LoginFragmentArgs) object;
        if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
            return false;
        }
        if (getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
            return false;
        }
        if (arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
            return false;
        }
        if (getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
            return false;
        }
        if (arguments.containsKey("isOpenedFromProfile") != that.arguments.containsKey("isOpenedFromProfile")) {
            return false;
        }
        return getIsOpenedFromProfile() == that.getIsOpenedFromProfile();
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
        result = 31 * result + (getIsOpenedFromBottomMenu() ? 1 : 0);
        result = 31 * result + (getIsOpenedFromProfile() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LoginFragmentArgs{"
                + "isOpenedFromStart=" + getIsOpenedFromStart()
                + ", isOpenedFromBottomMenu=" + getIsOpenedFromBottomMenu()
                + ", isOpenedFromProfile=" + getIsOpenedFromProfile()
                + "}";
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
