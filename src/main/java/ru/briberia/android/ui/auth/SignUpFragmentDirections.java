/*
 * Builds the single navigation action out of the sign-up screen, which leads to home and has an
 * optional isNeedToShowEmailConfirmationDialog flag that defaults to false. Callers obtain the
 * action from actionSignUpToHome and may chain the setter. The flag is read back through
 * getArguments and the target through getActionId.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import ru.briberia.android.R;

public class SignUpFragmentDirections {
    private SignUpFragmentDirections() {
    }

    public static ActionSignUpToHome actionSignUpToHome() {
        return new ActionSignUpToHome();
    }

    public static class ActionSignUpToHome implements NavDirections {
        /**
         * Empty until the setter runs; every reader then treats the flag as false.
         */
        private final HashMap arguments = new HashMap();

        private ActionSignUpToHome() {
        }

        @SuppressWarnings("unchecked")
        public ActionSignUpToHome setIsNeedToShowEmailConfirmationDialog(boolean isNeedToShowEmailConfirmationDialog) {
            this.arguments.put("isNeedToShowEmailConfirmationDialog", isNeedToShowEmailConfirmationDialog);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("isNeedToShowEmailConfirmationDialog")) {
                boolean isNeedToShowEmailConfirmationDialog = (boolean) arguments.get("isNeedToShowEmailConfirmationDialog");
                __result.putBoolean("isNeedToShowEmailConfirmationDialog", isNeedToShowEmailConfirmationDialog);
            } else {
                // An unset flag is still written, as false, so the receiving side always finds the
                // key.
                __result.putBoolean("isNeedToShowEmailConfirmationDialog", false);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsNeedToShowEmailConfirmationDialog() {
            // Returns the same default, false, that getArguments writes for an unset flag.
            return arguments.containsKey("isNeedToShowEmailConfirmationDialog") ? (boolean) arguments.get("isNeedToShowEmailConfirmationDialog") : false;
        }

        @Override
        public int getActionId() {
            return R.id.action_sign_up_to_home;
        }

        @Override
        @SuppressWarnings({"unchecked", "ConstantConditions", "EqualsReplaceableByObjectsCall"})
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionSignUpToHome that = (ActionSignUpToHome) object;
            // A fresh action and one explicitly set to false read the same value but are unequal,
            // because key presence is compared first.
            if (arguments.containsKey("isNeedToShowEmailConfirmationDialog") != that.arguments.containsKey("isNeedToShowEmailConfirmationDialog")) {
                return false;
            }
            if (getIsNeedToShowEmailConfirmationDialog() != that.getIsNeedToShowEmailConfirmationDialog()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // With the flag true, the hash is (31 + 1) * 31 + action id, that is 992 + action id;
            // with false it is 961 + action id.
            result = 31 * result + (getIsNeedToShowEmailConfirmationDialog() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints the effective value, so an unset flag appears as false.
            return "ActionSignUpToHome(actionId=" + getActionId() + "){"
                    + "isNeedToShowEmailConfirmationDialog=" + getIsNeedToShowEmailConfirmationDialog()
                    + "}";
        }
    }
}
