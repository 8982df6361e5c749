/*
 * Builds the four navigation actions that lead away from the sign-in screen: to password reset,
 * home, profile and sign-up. Each static factory returns an action object that keeps its arguments
 * in a private HashMap and offers setters that return the same object for chaining. getArguments
 * writes every argument into a new Bundle and fills an unset flag with its default. The required
 * arguments, an email for password reset and a User for profile, are null-checked in both
 * constructor and setter, so they are present once the object exists. equals and hashCode combine
 * the argument values with the action's resource id.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.R;
import ru.briberia.android.models.profile.User;

public class SignInFragmentDirections {
    /**
     * Never instantiated; callers use the static factories below.
     */
    private SignInFragmentDirections() {
    }

    /**
     * A null email is rejected with IllegalArgumentException before any action exists.
     */
    public static ActionSignInToPasswordResets actionSignInToPasswordResets(String email) {
        return new ActionSignInToPasswordResets(email);
    }

    public static ActionSignInToHome actionSignInToHome() {
        return new ActionSignInToHome();
    }

    /**
     * A null user is rejected with IllegalArgumentException before any action exists.
     */
    public static ActionSignInToProfile actionSignInToProfile(User user) {
        return new ActionSignInToProfile(user);
    }

    public static ActionSignInToSignUp actionSignInToSignUp() {
        return new ActionSignInToSignUp();
    }

    /**
     * Carries a required email and an optional isOpenedFromStart flag that defaults to true.
     */
    public static class ActionSignInToPasswordResets implements NavDirections {
        /**
         * Holds only the keys set so far: email from the constructor, isOpenedFromStart only after
         * its setter runs.
         */
        private final HashMap arguments = new HashMap();

        private ActionSignInToPasswordResets(String email) {
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email", email);
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToPasswordResets setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToPasswordResets setEmail(String email) {
            // Repeats the constructor's check so that replacing the email can never leave it null.
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email", email);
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
                // An unset flag is still written, as true, so the receiving side always finds the
                // key.
                __result.putBoolean("isOpenedFromStart", true);
            }
            // Always true after construction, because the constructor puts the email and nothing
            // removes it.
            if (arguments.containsKey("email")) {
                String email = (String) arguments.get("email");
                __result.putString("email", email);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsOpenedFromStart() {
            // Reads true when the flag was never set, which matches what getArguments writes.
            return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : true;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public String getEmail() {
            // Never null, because both the constructor and setEmail refuse null.
            return (String) arguments.get("email");
        }

        @Override
        public int getActionId() {
            return R.id.action_sign_in_to_password_resets;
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
            ActionSignInToPasswordResets that = (ActionSignInToPasswordResets) object;
            // An unset flag and an explicit true read the same value but compare unequal, because
            // key presence is checked first.
            if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
                return false;
            }
            if (getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
                return false;
            }
            if (arguments.containsKey("email") != that.arguments.containsKey("email")) {
                return false;
            }
            // The null check lets two actions match when both emails are null, though the
            // constructor and setter prevent that case.
            if (getEmail() != null ? !getEmail().equals(that.getEmail()) : that.getEmail() != null) {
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
            // With the flag unset, the hash is ((31 + 1) * 31 + email.hashCode()) * 31 + action
            // id.
            result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
            result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionSignInToPasswordResets(actionId=" + getActionId() + "){"
                    + "isOpenedFromStart=" + getIsOpenedFromStart()
                    + ", email=" + getEmail()
                    + "}";
        }
    }

    /**
     * Carries one optional flag, isNeedToShowEmailConfirmationDialog, which defaults to false.
     */
    public static class ActionSignInToHome implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionSignInToHome() {
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToHome setIsNeedToShowEmailConfirmationDialog(boolean isNeedToShowEmailConfirmationDialog) {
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
                // An unset flag is written as false, the default that
                // getIsNeedToShowEmailConfirmationDialog also returns.
                __result.putBoolean("isNeedToShowEmailConfirmationDialog", false);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsNeedToShowEmailConfirmationDialog() {
            return arguments.containsKey("isNeedToShowEmailConfirmationDialog") ? (boolean) arguments.get("isNeedToShowEmailConfirmationDialog") : false;
        }

        @Override
        public int getActionId() {
            return R.id.action_sign_in_to_home;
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
            ActionSignInToHome that = (ActionSignInToHome) object;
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
            // With the flag false, the hash is (31 + 0) * 31 + action id, that is 961 + action id;
            // with true it is 992 + action id.
            result = 31 * result + (getIsNeedToShowEmailConfirmationDialog() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionSignInToHome(actionId=" + getActionId() + "){"
                    + "isNeedToShowEmailConfirmationDialog=" + getIsNeedToShowEmailConfirmationDialog()
                    + "}";
        }
    }

    /**
     * Carries a required User and an optional isNeedToShowMyProfile flag that defaults to false.
     */
    public static class ActionSignInToProfile implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionSignInToProfile(User user) {
            if (user == null) {
                throw new IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.");
            }
            // The User object is kept by reference, so later changes to it show up in getArguments
            // and equals.
            this.arguments.put("user", user);
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToProfile setIsNeedToShowMyProfile(boolean isNeedToShowMyProfile) {
            this.arguments.put("isNeedToShowMyProfile", isNeedToShowMyProfile);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToProfile setUser(User user) {
            if (user == null) {
                throw new IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("user", user);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("isNeedToShowMyProfile")) {
                boolean isNeedToShowMyProfile = (boolean) arguments.get("isNeedToShowMyProfile");
                __result.putBoolean("isNeedToShowMyProfile", isNeedToShowMyProfile);
            } else {
                // An unset flag is written as false, so the receiving side always finds the key.
                __result.putBoolean("isNeedToShowMyProfile", false);
            }
            if (arguments.containsKey("user")) {
                User user = (User) arguments.get("user");
                // The storage form depends on whether the User class itself, not this instance,
                // implements Parcelable, and failing that Serializable. If it implements neither,
                // each call to getArguments throws UnsupportedOperationException, so the failure
                // shows only when the arguments are read, not when the action is built.
                if (Parcelable.class.isAssignableFrom(User.class) || user == null) {
                    __result.putParcelable("user", (Parcelable) Parcelable.class.cast(user));
                } else if (Serializable.class.isAssignableFrom(User.class)) {
                    __result.putSerializable("user", (Serializable) Serializable.class.cast(user));
                } else {
                    throw new UnsupportedOperationException(User.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsNeedToShowMyProfile() {
            return arguments.containsKey("isNeedToShowMyProfile") ? (boolean) arguments.get("isNeedToShowMyProfile") : false;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public User getUser() {
            // Never null, because both the constructor and setUser refuse null.
            return (User) arguments.get("user");
        }

        @Override
        public int getActionId() {
            return R.id.action_sign_in_to_profile;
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
            ActionSignInToProfile that = (ActionSignInToProfile) object;
            if (arguments.containsKey("isNeedToShowMyProfile") != that.arguments.containsKey("isNeedToShowMyProfile")) {
                return false;
            }
            if (getIsNeedToShowMyProfile() != that.getIsNeedToShowMyProfile()) {
                return false;
            }
            if (arguments.containsKey("user") != that.arguments.containsKey("user")) {
                return false;
            }
            // Equality of users relies on User's own equals, and the hash below on User's own
            // hashCode.
            if (getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null) {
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
            result = 31 * result + (getIsNeedToShowMyProfile() ? 1 : 0);
            // The user's hash is folded in between the flag and the action id: ((31 + flag) * 31 +
            // user hash) * 31 + id.
            result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionSignInToProfile(actionId=" + getActionId() + "){"
                    + "isNeedToShowMyProfile=" + getIsNeedToShowMyProfile()
                    + ", user=" + getUser()
                    + "}";
        }
    }

    /**
     * Carries an optional isOpenedFromStart flag that defaults to true, the same default that the
     * argument classes in this package use.
     */
    public static class ActionSignInToSignUp implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionSignInToSignUp() {
        }

        @SuppressWarnings("unchecked")
        public ActionSignInToSignUp setIsOpenedFromStart(boolean isOpenedFromStart) {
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
                // An unset flag is written as true, so the receiving side always finds the key.
                __result.putBoolean("isOpenedFromStart", true);
            }
            return __result;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        public boolean getIsOpenedFromStart() {
            // Returns the same default as getArguments, so both views of an unset flag agree.
            return arguments.containsKey("isOpenedFromStart") ? (boolean) arguments.get("isOpenedFromStart") : true;
        }

        @Override
        public int getActionId() {
            return R.id.action_sign_in_to_sign_up;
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
            ActionSignInToSignUp that = (ActionSignInToSignUp) object;
            if (arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
                return false;
            }
            if (getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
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
            result = 31 * result + (getIsOpenedFromStart() ? 1 : 0);
            // With the flag unset (true), the hash is (31 + 1) * 31 + action id, that is 992 +
            // action id.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Shows the effective value, so an unset flag prints as true, the same as one that was
            // set.
            return "ActionSignInToSignUp(actionId=" + getActionId() + "){"
                    + "isOpenedFromStart=" + getIsOpenedFromStart()
                    + "}";
        }
    }
}
