/*
 * Builds the NavDirections for the four actions leaving the login screen. The sign-in and sign-up
 * actions each carry one boolean, isOpenedFromStart, which defaults to true when it was not set.
 * Settings and the FAQ list carry no arguments, so an action id alone describes them. The
 * navigation controller takes the action from getActionId and the arguments from getArguments.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import ru.briberia.android.R;

public class LoginFragmentDirections {
    /**
     * Never instantiated; only the static factories are used.
     */
    private LoginFragmentDirections() {
    }

    public static ActionLoginToSignIn actionLoginToSignIn() {
        return new ActionLoginToSignIn();
    }

    public static ActionLoginToSignUp actionLoginToSignUp() {
        return new ActionLoginToSignUp();
    }

    public static NavDirections actionLoginToSettings() {
        return new ActionOnlyNavDirections(R.id.action_login_to_settings);
    }

    public static NavDirections actionLoginToFaqList() {
        return new ActionOnlyNavDirections(R.id.action_login_to_faq_list);
    }

    /**
     * Holds only the keys that were set; getArguments and the getter supply the default for the
     * rest.
     */
    public static class ActionLoginToSignIn implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionLoginToSignIn() {
        }

        @SuppressWarnings("unchecked")
        public ActionLoginToSignIn setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            // A new Bundle on each call, always holding the key, so the destination never sees it
            // missing.
            Bundle __result = new Bundle();
            if (arguments.containsKey("isOpenedFromStart")) {
                boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
                __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
            } else {
                __result.putBoolean("isOpenedFromStart", true);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsOpenedFromStart() {
            // The same default as getArguments, so the getter and the bundle agree.
            return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : true;
        }

        @Override
        public int getActionId() {
            return R.id.action_login_to_sign_in;
        }

    }

    /**
     * Built and read the same way as the sign-in action; only the action id differs.
     */
    public static class ActionLoginToSignUp implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionLoginToSignUp() {
        }

        @SuppressWarnings("unchecked")
        public ActionLoginToSignUp setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("isOpenedFromStart")) {
                boolean isOpenedFromStart = (boolean) arguments.get("isOpenedFromStart");
                __result.putBoolean("isOpenedFromStart", isOpenedFromStart);
            } else {
                __result.putBoolean("isOpenedFromStart", true);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsOpenedFromStart() {
            return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : true;
        }

        @Override
        public int getActionId() {
            return R.id.action_login_to_sign_up;
        }

    }
}
