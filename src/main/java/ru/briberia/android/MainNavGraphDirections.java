/*
 * Builds the navigation requests that the main graph's screens hand to a navigation controller,
 * with one static factory per action. Actions without arguments come back as a plain
 * ActionOnlyNavDirections that carries only the action's resource id. Actions with arguments come
 * back as a nested class that keeps each argument in its own HashMap, under the key the
 * destination reads. A caller takes the factory result, may chain setters that overwrite map
 * entries, and passes the object on; getArguments then copies the map into a new Bundle and fills
 * in declared defaults for optional keys that were never set. Required arguments are fixed through
 * the factory parameters, and non-null reference arguments are checked both there and in the
 * setters.
 */
package ru.briberia.android;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.HashMap;

import ru.briberia.android.models.profile.User;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.comments.CommentNavigationSource;

/**
 * Static holder only. The private constructor stops instantiation, so every request is obtained
 * from one of the factory methods below.
 */
public class MainNavGraphDirections {
    private MainNavGraphDirections() {
    }

    /**
     * This request carries no arguments, so only the action id travels and the post-create
     * destination gets no values from this class.
     */
    @NotNull
    public static NavDirections actionMainToPostCreate() {
        return new ActionOnlyNavDirections(R.id.action_main_to_post_create);
    }

    /**
     * All four values are required here and all four end up in the map. The constructor itself
     * rejects a null source with IllegalArgumentException, so the annotation is not the only
     * guard.
     */
    @NotNull
    public static ActionMainToPostComments actionMainToPostComments(int postId, int commentId,
            boolean isNeedToSavePosition, @NotNull CommentNavigationSource source) {
        return new ActionMainToPostComments(postId, commentId, isNeedToSavePosition, source);
    }

    /**
     * No arguments; the returned object exposes only the home action id.
     */
    @NotNull
    public static NavDirections actionMainToHome() {
        return new ActionOnlyNavDirections(R.id.action_main_to_home);
    }

    /**
     * Starts with an empty map. The Bundle gets isOpenedFromBottomMenu as false unless
     * setIsOpenedFromBottomMenu is chained before the request is used.
     */
    @NotNull
    public static ActionMainToUnderside actionMainToUnderside() {
        return new ActionMainToUnderside();
    }

    @NotNull
    public static NavDirections actionMainToChats() {
        return new ActionOnlyNavDirections(R.id.action_main_to_chats);
    }

    @NotNull
    public static NavDirections actionMainToActivities() {
        return new ActionOnlyNavDirections(R.id.action_main_to_activities);
    }

    /**
     * User is required and is null-checked inside the constructor. It is written to the Bundle as
     * a Parcelable or a Serializable, depending on which interface User implements.
     */
    @NotNull
    public static ActionMainToProfile actionMainToProfile(@NotNull User user) {
        return new ActionMainToProfile(user);
    }

    /**
     * Only startFromPostId is fixed here. In the Bundle, show_toolbar falls back to false and
     * key_feed_type falls back to FragmentType.NEAR_POSTS unless their setters run first.
     */
    @NotNull
    public static ActionMainToFeed actionMainToFeed(int startFromPostId) {
        return new ActionMainToFeed(startFromPostId);
    }

    /**
     * Listed with the main-graph factories but carries the settings-to-auth action id. Both of its
     * flags default to false in the Bundle.
     */
    @NotNull
    public static ActionSettingsToAuth actionSettingsToAuth() {
        return new ActionSettingsToAuth();
    }

    @NotNull
    public static NavDirections actionMainToFaqList() {
        return new ActionOnlyNavDirections(R.id.action_main_to_faq_list);
    }

    @NotNull
    public static NavDirections actionMainToTextSettings() {
        return new ActionOnlyNavDirections(R.id.action_main_to_text_settings);
    }

    @NotNull
    public static NavDirections actionMainToNotificationsSettings() {
        return new ActionOnlyNavDirections(R.id.action_main_to_notifications_settings);
    }

    @NotNull
    public static NavDirections actionMainToFeedSettings() {
        return new ActionOnlyNavDirections(R.id.action_main_to_feed_settings);
    }

    @NotNull
    public static NavDirections actionMainToBilling() {
        return new ActionOnlyNavDirections(R.id.action_main_to_billing);
    }

    @NotNull
    public static NavDirections actionMainToAccountLinks() {
        return new ActionOnlyNavDirections(R.id.action_main_to_account_links);
    }

    /**
     * Like the other argument-free factories, the result has only an action id and an empty
     * argument set.
     */
    @NotNull
    public static NavDirections actionMainToPinCode() {
        return new ActionOnlyNavDirections(R.id.action_main_to_pin_code);
    }

    /**
     * All three ints are put by the constructor, so all three always reach the Bundle and their
     * getters never meet an absent key.
     */
    @NotNull
    public static ActionMainToSinglePost actionMainToSinglePost(int postId, int commentId,
            int rootCommentId) {
        return new ActionMainToSinglePost(postId, commentId, rootCommentId);
    }

    /**
     * chatName and chatImage are not null-checked, so a null string is stored as-is and later
     * written into the Bundle as a null value.
     */
    @NotNull
    public static ActionMainToChat actionMainToChat(int chatId, int userId, String chatName,
            String chatImage) {
        return new ActionMainToChat(chatId, userId, chatName, chatImage);
    }

    @NotNull
    public static NavDirections actionMainToBanInfo() {
        return new ActionOnlyNavDirections(R.id.action_main_to_ban_info);
    }

    @NotNull
    public static NavDirections actionMainToEdit() {
        return new ActionOnlyNavDirections(R.id.action_main_to_edit);
    }

    /**
     * Both strings are required. A null title or body throws inside the constructor, so no request
     * is returned.
     */
    @NotNull
    public static ActionMainToFaq actionMainToFaq(@NotNull String title, @NotNull String body) {
        return new ActionMainToFaq(title, body);
    }

    /**
     * categoryName is required. Both values are stored under the snake_case keys category_id and
     * category_name, which the category destination must read.
     */
    @NotNull
    public static ActionMainToCategory actionMainToCategory(int categoryId,
            @NotNull String categoryName) {
        return new ActionMainToCategory(categoryId, categoryName);
    }

    /**
     * The post id is stored under post_id, not under the postId key that the comments and
     * single-post actions use.
     */
    @NotNull
    public static ActionMainToPostEmotions actionMainToPostEmotions(int postId) {
        return new ActionMainToPostEmotions(postId);
    }

    /**
     * Takes the same two optional flags as actionSettingsToAuth, each defaulting to false in the
     * Bundle, but carries the main-to-auth action id.
     */
    @NotNull
    public static ActionMainToAuth actionMainToAuth() {
        return new ActionMainToAuth();
    }

    /**
     * Request for the post-comments action. Each instance owns its map and every setter changes
     * that same instance, so anyone holding a reference sees later changes.
     */
    public static class ActionMainToPostComments implements NavDirections {
        /**
         * Raw map from argument name to boxed value. Only the keys present here are copied by
         * getArguments and compared by equals.
         */
        private final HashMap arguments = new HashMap();

        /**
         * The three primitives go into the map before source is checked. If source is null the
         * constructor throws, and the partly filled object is never returned to the caller.
         */
        private ActionMainToPostComments(int postId, int commentId, boolean isNeedToSavePosition,
                @NotNull CommentNavigationSource source) {
            this.arguments.put("postId", postId);
            this.arguments.put("commentId", commentId);
            this.arguments.put("isNeedToSavePosition", isNeedToSavePosition);
            if (source == null) {
                throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("source", source);
            }
        }

        /**
         * Replaces the existing entry and returns this so calls can be chained. For example,
         * actionMainToPostComments(1, 2, false, s).setCommentId(3) ends with commentId 3.
         */
        @NotNull
        public ActionMainToPostComments setPostId(int postId) {
            this.arguments.put("postId", postId);
            return this;
        }

        @NotNull
        public ActionMainToPostComments setCommentId(int commentId) {
            this.arguments.put("commentId", commentId);
            return this;
        }

        @NotNull
        public ActionMainToPostComments setIsNeedToSavePosition(boolean isNeedToSavePosition) {
            this.arguments.put("isNeedToSavePosition", isNeedToSavePosition);
            return this;
        }

        /**
         * Applies the constructor's non-null rule after construction too, so source cannot become
         * null through a setter.
         */
        @NotNull
        public ActionMainToPostComments setSource(@NotNull CommentNavigationSource source) {
            if (source == null) {
                throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("source", source);
                return this;
            }
        }

        /**
         * Creates a fresh Bundle on each call, so setter calls made after a Bundle was taken do
         * not change that Bundle.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // A key is copied only when present in the map. For this action the constructor puts
            // all four keys, so all four are always written.
            if (this.arguments.containsKey("postId")) {
                __result.putInt("postId", (Integer) this.arguments.get("postId"));
            }

            if (this.arguments.containsKey("commentId")) {
                __result.putInt("commentId", (Integer) this.arguments.get("commentId"));
            }

            if (this.arguments.containsKey("isNeedToSavePosition")) {
                __result.putBoolean("isNeedToSavePosition", (Boolean) this.arguments.get("isNeedToSavePosition"));
            }

            if (this.arguments.containsKey("source")) {
                CommentNavigationSource source = (CommentNavigationSource) this.arguments.get("source");
                // The branch is chosen by what the declared type CommentNavigationSource
                // implements, not by the runtime object. A Parcelable type goes through
                // putParcelable; otherwise the type must be Serializable, or an
                // UnsupportedOperationException is thrown when the Bundle is built. A null value
                // takes the Parcelable path, where Class.cast(null) returns null and the key is
                // stored with a null value.
                if (Parcelable.class.isAssignableFrom(CommentNavigationSource.class) || source == null) {
                    __result.putParcelable("source", (Parcelable) Parcelable.class.cast(source));
                } else {
                    if (!Serializable.class.isAssignableFrom(CommentNavigationSource.class)) {
                        throw new UnsupportedOperationException(CommentNavigationSource.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }

                    __result.putSerializable("source", (Serializable) Serializable.class.cast(source));
                }
            }

            return __result;
        }

        /**
         * Unboxes the stored Integer. The key is always present because the constructor puts it.
         */
        public int getPostId() {
            return (Integer) this.arguments.get("postId");
        }

        public int getCommentId() {
            return (Integer) this.arguments.get("commentId");
        }

        public boolean getIsNeedToSavePosition() {
            return (Boolean) this.arguments.get("isNeedToSavePosition");
        }

        /**
         * Returns the stored object itself, not a copy held by this class.
         */
        @SuppressWarnings("CheckResult")
        @NotNull
        public CommentNavigationSource getSource() {
            return (CommentNavigationSource) this.arguments.get("source");
        }

        /**
         * For each argument, equals first checks that the key is present in both or absent in
         * both, then compares the values, and checks the action id last. For example, two requests
         * built as (5, 0, true, s) with equal sources compare equal.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToPostComments that = (ActionMainToPostComments) object;
                if (this.arguments.containsKey("postId") != that.arguments.containsKey("postId")) {
                    return false;
                } else if (this.getPostId() != that.getPostId()) {
                    return false;
                } else if (this.arguments.containsKey("commentId") != that.arguments.containsKey("commentId")) {
                    return false;
                } else if (this.getCommentId() != that.getCommentId()) {
                    return false;
                } else if (this.arguments.containsKey("isNeedToSavePosition") != that.arguments.containsKey("isNeedToSavePosition")) {
                    return false;
                } else if (this.getIsNeedToSavePosition() != that.getIsNeedToSavePosition()) {
                    return false;
                } else if (this.arguments.containsKey("source") != that.arguments.containsKey("source")) {
                    return false;
                } else if (this.getSource() != null ? !this.getSource().equals(that.getSource()) : that.getSource() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Folds each argument into the hash with multiplier 31, in the same order equals checks
         * them, so equal requests give equal hashes. With postId 5, commentId 0 and flag true:
         * 31*1+5=36, 36*31+0=1116, 1116*31+1=34597, then source and the action id are folded in.
         * int overflow wraps silently.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getPostId();
            result = 31 * result + this.getCommentId();
            result = 31 * result + (this.getIsNeedToSavePosition() ? 1 : 0);
            result = 31 * result + (this.getSource() != null ? this.getSource().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        /**
         * Reads each value through its getter, so its output matches what equals compares.
         */
        public String toString() {
            return "ActionMainToPostComments(actionId=" + this.getActionId() + "){postId=" + this.getPostId() + ", commentId=" + this.getCommentId() + ", isNeedToSavePosition=" + this.getIsNeedToSavePosition() + ", source=" + this.getSource() + "}";
        }

        /**
         * Constant for this class; it tells the controller which graph action to follow.
         */
        @Override
        public int getActionId() {
            return R.id.action_main_to_post_comments;
        }
    }

    /**
     * Request for the underside action. Its one argument is optional, and the map stays empty
     * until the setter runs.
     */
    public static class ActionMainToUnderside implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToUnderside() {
        }

        /**
         * Stores the flag and returns this. Calling it again overwrites the earlier value.
         */
        @NotNull
        public ActionMainToUnderside setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
            this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
            return this;
        }

        /**
         * Always writes isOpenedFromBottomMenu, using false when the setter never ran, so the
         * destination can read the key without checking whether it is present.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("isOpenedFromBottomMenu")) {
                __result.putBoolean("isOpenedFromBottomMenu", (Boolean) this.arguments.get("isOpenedFromBottomMenu"));
            } else {
                __result.putBoolean("isOpenedFromBottomMenu", false);
            }

            return __result;
        }

        /**
         * Reads the map, not the Bundle default. It has a value only after
         * setIsOpenedFromBottomMenu, because unboxing an absent entry throws NullPointerException.
         */
        public boolean getIsOpenedFromBottomMenu() {
            return (Boolean) this.arguments.get("isOpenedFromBottomMenu");
        }

        /**
         * equals calls getIsOpenedFromBottomMenu once the presence check passes, so it relies on
         * the same setter having run on both objects.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToUnderside that = (ActionMainToUnderside) object;
                if (this.arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
                    return false;
                } else if (this.getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Hashes the flag as 1 or 0 and then the action id. It also reads through the getter, so
         * the flag must already be set.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getIsOpenedFromBottomMenu() ? 1 : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToUnderside(actionId=" + this.getActionId() + "){isOpenedFromBottomMenu=" + this.getIsOpenedFromBottomMenu() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_underside;
        }
    }

    /**
     * Request for the profile action, with a single required User argument.
     */
    public static class ActionMainToProfile implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Rejects null at construction, so getUser returns a non-null User unless the map is
         * changed some other way, and the only other writer is setUser, which checks too.
         */
        private ActionMainToProfile(@NotNull User user) {
            if (user == null) {
                throw new IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("user", user);
            }
        }

        /**
         * Same null rule as the constructor; it replaces the stored User and returns this.
         */
        @NotNull
        public ActionMainToProfile setUser(@NotNull User user) {
            if (user == null) {
                throw new IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("user", user);
                return this;
            }
        }

        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("user")) {
                User user = (User) this.arguments.get("user");
                // As with source in the comments request, the choice follows the declared type
                // User. If User is neither Parcelable nor Serializable, the failure shows up only
                // when getArguments is called, not when the request is built.
                if (Parcelable.class.isAssignableFrom(User.class) || user == null) {
                    __result.putParcelable("user", (Parcelable) Parcelable.class.cast(user));
                } else {
                    if (!Serializable.class.isAssignableFrom(User.class)) {
                        throw new UnsupportedOperationException(User.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }

                    __result.putSerializable("user", (Serializable) Serializable.class.cast(user));
                }
            }

            return __result;
        }

        @SuppressWarnings("CheckResult")
        @NotNull
        public User getUser() {
            return (User) this.arguments.get("user");
        }

        /**
         * Matching depends on User.equals, so two profile requests are equal exactly when their
         * users are equal by that method and the action ids match.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToProfile that = (ActionMainToProfile) object;
                if (this.arguments.containsKey("user") != that.arguments.containsKey("user")) {
                    return false;
                } else if (this.getUser() != null ? !this.getUser().equals(that.getUser()) : that.getUser() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * The user's hashCode is folded in first and the action id second, following the order
         * equals uses.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getUser() != null ? this.getUser().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToProfile(actionId=" + this.getActionId() + "){user=" + this.getUser() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_profile;
        }
    }

    /**
     * Request for the feed action. It mixes a camelCase key, startFromPostId, with the snake_case
     * keys show_toolbar and key_feed_type, and each must match the name the destination reads.
     */
    public static class ActionMainToFeed implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToFeed(int startFromPostId) {
            this.arguments.put("startFromPostId", startFromPostId);
        }

        @NotNull
        public ActionMainToFeed setStartFromPostId(int startFromPostId) {
            this.arguments.put("startFromPostId", startFromPostId);
            return this;
        }

        /**
         * Stores the toolbar flag under show_toolbar. Until this runs, the Bundle gets false.
         */
        @NotNull
        public ActionMainToFeed setShowToolbar(boolean showToolbar) {
            this.arguments.put("show_toolbar", showToolbar);
            return this;
        }

        /**
         * Null is rejected here; the error message names the Bundle key key_feed_type rather than
         * the parameter name.
         */
        @NotNull
        public ActionMainToFeed setKeyFeedType(@NotNull FragmentType keyFeedType) {
            if (keyFeedType == null) {
                throw new IllegalArgumentException("Argument \"key_feed_type\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("key_feed_type", keyFeedType);
                return this;
            }
        }

        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("startFromPostId")) {
                __result.putInt("startFromPostId", (Integer) this.arguments.get("startFromPostId"));
            }

            // Optional flag: the stored value if present, false otherwise.
            if (this.arguments.containsKey("show_toolbar")) {
                __result.putBoolean("show_toolbar", (Boolean) this.arguments.get("show_toolbar"));
            } else {
                __result.putBoolean("show_toolbar", false);
            }

            if (this.arguments.containsKey("key_feed_type")) {
                FragmentType keyFeedType = (FragmentType) this.arguments.get("key_feed_type");
                // Chooses between Parcelable and Serializable by the declared type FragmentType,
                // in the same way as the other object arguments.
                if (Parcelable.class.isAssignableFrom(FragmentType.class) || keyFeedType == null) {
                    __result.putParcelable("key_feed_type", (Parcelable) Parcelable.class.cast(keyFeedType));
                } else {
                    if (!Serializable.class.isAssignableFrom(FragmentType.class)) {
                        throw new UnsupportedOperationException(FragmentType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                    }

                    __result.putSerializable("key_feed_type", (Serializable) Serializable.class.cast(keyFeedType));
                }
            } else {
                // The NEAR_POSTS default is written with putSerializable directly. That compiles
                // only because FragmentType is a Serializable type, so the default is stored the
                // same way as a set value whenever FragmentType is not Parcelable.
                FragmentType defaultFeedType = FragmentType.NEAR_POSTS;
                __result.putSerializable("key_feed_type", defaultFeedType);
            }

            return __result;
        }

        /**
         * Always present, since the constructor puts startFromPostId.
         */
        public int getStartFromPostId() {
            return (Integer) this.arguments.get("startFromPostId");
        }

        /**
         * Reads the map directly, so it needs setShowToolbar to have run; the false default exists
         * only in getArguments.
         */
        public boolean getShowToolbar() {
            return (Boolean) this.arguments.get("show_toolbar");
        }

        /**
         * Returns the map entry, so before setKeyFeedType it is null rather than NEAR_POSTS,
         * because that default appears only in the Bundle.
         */
        @SuppressWarnings("CheckResult")
        @NotNull
        public FragmentType getKeyFeedType() {
            return (FragmentType) this.arguments.get("key_feed_type");
        }

        /**
         * Compares startFromPostId, then show_toolbar, then key_feed_type, then the action id.
         * Reading show_toolbar through its getter means setShowToolbar must have run on both
         * objects.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToFeed that = (ActionMainToFeed) object;
                if (this.arguments.containsKey("startFromPostId") != that.arguments.containsKey("startFromPostId")) {
                    return false;
                } else if (this.getStartFromPostId() != that.getStartFromPostId()) {
                    return false;
                } else if (this.arguments.containsKey("show_toolbar") != that.arguments.containsKey("show_toolbar")) {
                    return false;
                } else if (this.getShowToolbar() != that.getShowToolbar()) {
                    return false;
                } else if (this.arguments.containsKey("key_feed_type") != that.arguments.containsKey("key_feed_type")) {
                    return false;
                } else if (this.getKeyFeedType() != null ? !this.getKeyFeedType().equals(that.getKeyFeedType()) : that.getKeyFeedType() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Hashes in the same order as equals; it also reads show_toolbar through the getter, so
         * the flag must be set first.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getStartFromPostId();
            result = 31 * result + (this.getShowToolbar() ? 1 : 0);
            result = 31 * result + (this.getKeyFeedType() != null ? this.getKeyFeedType().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToFeed(actionId=" + this.getActionId() + "){startFromPostId=" + this.getStartFromPostId() + ", showToolbar=" + this.getShowToolbar() + ", keyFeedType=" + this.getKeyFeedType() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_feed;
        }
    }

    /**
     * Request for the settings-to-auth action. It has two optional flags, both absent from the map
     * until their setters run.
     */
    public static class ActionSettingsToAuth implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionSettingsToAuth() {
        }

        /**
         * Stores isOpenedFromStart and returns this. It is independent of the other flag, so the
         * setters can be called in either order.
         */
        @NotNull
        public ActionSettingsToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        @NotNull
        public ActionSettingsToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
            this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
            return this;
        }

        /**
         * Each flag is written on every call, with false used for any flag not yet set, so the
         * Bundle always holds both keys.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("isOpenedFromStart")) {
                __result.putBoolean("isOpenedFromStart", (Boolean) this.arguments.get("isOpenedFromStart"));
            } else {
                __result.putBoolean("isOpenedFromStart", false);
            }

            if (this.arguments.containsKey("isOpenedFromBottomMenu")) {
                __result.putBoolean("isOpenedFromBottomMenu", (Boolean) this.arguments.get("isOpenedFromBottomMenu"));
            } else {
                __result.putBoolean("isOpenedFromBottomMenu", false);
            }

            return __result;
        }

        /**
         * Reads the map, so it returns a value only after setIsOpenedFromStart; otherwise unboxing
         * the missing entry throws NullPointerException.
         */
        public boolean getIsOpenedFromStart() {
            return (Boolean) this.arguments.get("isOpenedFromStart");
        }

        public boolean getIsOpenedFromBottomMenu() {
            return (Boolean) this.arguments.get("isOpenedFromBottomMenu");
        }

        /**
         * Compares both flags, presence first and then value, and then the action id. Because it
         * goes through the getters, both flags must be set on both objects.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionSettingsToAuth that = (ActionSettingsToAuth) object;
                if (this.arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
                    return false;
                } else if (this.getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
                    return false;
                } else if (this.arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
                    return false;
                } else if (this.getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Each flag contributes 1 or 0. For example, with isOpenedFromStart true and the other
         * flag false: 31*1+1=32, 32*31+0=992, then 992*31 plus the action id.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getIsOpenedFromStart() ? 1 : 0);
            result = 31 * result + (this.getIsOpenedFromBottomMenu() ? 1 : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionSettingsToAuth(actionId=" + this.getActionId() + "){isOpenedFromStart=" + this.getIsOpenedFromStart() + ", isOpenedFromBottomMenu=" + this.getIsOpenedFromBottomMenu() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_settings_to_auth;
        }
    }

    /**
     * Request for the single-post action. All three of its ints are required and all three are set
     * at construction.
     */
    public static class ActionMainToSinglePost implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToSinglePost(int postId, int commentId, int rootCommentId) {
            this.arguments.put("postId", postId);
            this.arguments.put("commentId", commentId);
            this.arguments.put("rootCommentId", rootCommentId);
        }

        /**
         * Each setter overwrites one key and returns this. No range check is made, so any int
         * value, including negative ones, is passed through unchanged.
         */
        @NotNull
        public ActionMainToSinglePost setPostId(int postId) {
            this.arguments.put("postId", postId);
            return this;
        }

        @NotNull
        public ActionMainToSinglePost setCommentId(int commentId) {
            this.arguments.put("commentId", commentId);
            return this;
        }

        @NotNull
        public ActionMainToSinglePost setRootCommentId(int rootCommentId) {
            this.arguments.put("rootCommentId", rootCommentId);
            return this;
        }

        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            // All three keys are present from construction, so each conditional always runs and
            // writes an int.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("postId")) {
                __result.putInt("postId", (Integer) this.arguments.get("postId"));
            }

            if (this.arguments.containsKey("commentId")) {
                __result.putInt("commentId", (Integer) this.arguments.get("commentId"));
            }

            if (this.arguments.containsKey("rootCommentId")) {
                __result.putInt("rootCommentId", (Integer) this.arguments.get("rootCommentId"));
            }

            return __result;
        }

        public int getPostId() {
            return (Integer) this.arguments.get("postId");
        }

        public int getCommentId() {
            return (Integer) this.arguments.get("commentId");
        }

        public int getRootCommentId() {
            return (Integer) this.arguments.get("rootCommentId");
        }

        /**
         * Compares postId, commentId and rootCommentId, presence before value for each, and then
         * the action id.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToSinglePost that = (ActionMainToSinglePost) object;
                if (this.arguments.containsKey("postId") != that.arguments.containsKey("postId")) {
                    return false;
                } else if (this.getPostId() != that.getPostId()) {
                    return false;
                } else if (this.arguments.containsKey("commentId") != that.arguments.containsKey("commentId")) {
                    return false;
                } else if (this.getCommentId() != that.getCommentId()) {
                    return false;
                } else if (this.arguments.containsKey("rootCommentId") != that.arguments.containsKey("rootCommentId")) {
                    return false;
                } else if (this.getRootCommentId() != that.getRootCommentId()) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * With postId 1, commentId 2 and rootCommentId 3: 31+1=32, 32*31+2=994, 994*31+3=30817,
         * then the action id is folded in.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getPostId();
            result = 31 * result + this.getCommentId();
            result = 31 * result + this.getRootCommentId();
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToSinglePost(actionId=" + this.getActionId() + "){postId=" + this.getPostId() + ", commentId=" + this.getCommentId() + ", rootCommentId=" + this.getRootCommentId() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_single_post;
        }
    }

    /**
     * Request for the chat action. It has two required ints and two strings that may be null.
     */
    public static class ActionMainToChat implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToChat(int chatId, int userId, String chatName,
                String chatImage) {
            this.arguments.put("chatId", chatId);
            this.arguments.put("userId", userId);
            this.arguments.put("chatName", chatName);
            this.arguments.put("chatImage", chatImage);
        }

        @NotNull
        public ActionMainToChat setChatId(int chatId) {
            this.arguments.put("chatId", chatId);
            return this;
        }

        @NotNull
        public ActionMainToChat setUserId(int userId) {
            this.arguments.put("userId", userId);
            return this;
        }

        /**
         * Takes null without complaint. A null name stays in the map and is passed on to the
         * Bundle.
         */
        @NotNull
        public ActionMainToChat setChatName(String chatName) {
            this.arguments.put("chatName", chatName);
            return this;
        }

        @NotNull
        public ActionMainToChat setChatImage(String chatImage) {
            this.arguments.put("chatImage", chatImage);
            return this;
        }

        /**
         * putString receives whatever string is stored, so a null chatName or chatImage is still
         * written under its key with a null value.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("chatId")) {
                __result.putInt("chatId", (Integer) this.arguments.get("chatId"));
            }

            if (this.arguments.containsKey("userId")) {
                __result.putInt("userId", (Integer) this.arguments.get("userId"));
            }

            if (this.arguments.containsKey("chatName")) {
                __result.putString("chatName", (String) this.arguments.get("chatName"));
            }

            if (this.arguments.containsKey("chatImage")) {
                __result.putString("chatImage", (String) this.arguments.get("chatImage"));
            }

            return __result;
        }

        public int getChatId() {
            return (Integer) this.arguments.get("chatId");
        }

        public int getUserId() {
            return (Integer) this.arguments.get("userId");
        }

        /**
         * May return null, since neither the constructor nor the setter checks the string.
         */
        @SuppressWarnings("CheckResult")
        public String getChatName() {
            return (String) this.arguments.get("chatName");
        }

        @SuppressWarnings("CheckResult")
        public String getChatImage() {
            return (String) this.arguments.get("chatImage");
        }

        /**
         * The string comparisons are null-safe, so two requests that both carry a null chatName or
         * chatImage can still be equal.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToChat that = (ActionMainToChat) object;
                if (this.arguments.containsKey("chatId") != that.arguments.containsKey("chatId")) {
                    return false;
                } else if (this.getChatId() != that.getChatId()) {
                    return false;
                } else if (this.arguments.containsKey("userId") != that.arguments.containsKey("userId")) {
                    return false;
                } else if (this.getUserId() != that.getUserId()) {
                    return false;
                } else if (this.arguments.containsKey("chatName") != that.arguments.containsKey("chatName")) {
                    return false;
                } else if (this.getChatName() != null ? !this.getChatName().equals(that.getChatName()) : that.getChatName() != null) {
                    return false;
                } else if (this.arguments.containsKey("chatImage") != that.arguments.containsKey("chatImage")) {
                    return false;
                } else if (this.getChatImage() != null ? !this.getChatImage().equals(that.getChatImage()) : that.getChatImage() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Null strings contribute 0 to the hash, in step with the null-safe checks in equals.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getChatId();
            result = 31 * result + this.getUserId();
            result = 31 * result + (this.getChatName() != null ? this.getChatName().hashCode() : 0);
            result = 31 * result + (this.getChatImage() != null ? this.getChatImage().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToChat(actionId=" + this.getActionId() + "){chatId=" + this.getChatId() + ", userId=" + this.getUserId() + ", chatName=" + this.getChatName() + ", chatImage=" + this.getChatImage() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_chat;
        }
    }

    /**
     * Request for the FAQ entry action, carrying the title and body text directly as arguments.
     */
    public static class ActionMainToFaq implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * The title is put before body is checked. A null body still throws, so the partly filled
         * object never reaches a caller.
         */
        private ActionMainToFaq(@NotNull String title, @NotNull String body) {
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("title", title);
                if (body == null) {
                    throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("body", body);
                }
            }
        }

        /**
         * Keeps the title non-null after construction, and the same holds for setBody below.
         */
        @NotNull
        public ActionMainToFaq setTitle(@NotNull String title) {
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("title", title);
                return this;
            }
        }

        @NotNull
        public ActionMainToFaq setBody(@NotNull String body) {
            if (body == null) {
                throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("body", body);
                return this;
            }
        }

        /**
         * Both keys are always present after construction, so both strings are always written.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("title")) {
                __result.putString("title", (String) this.arguments.get("title"));
            }

            if (this.arguments.containsKey("body")) {
                __result.putString("body", (String) this.arguments.get("body"));
            }

            return __result;
        }

        @SuppressWarnings("CheckResult")
        @NotNull
        public String getTitle() {
            return (String) this.arguments.get("title");
        }

        @SuppressWarnings("CheckResult")
        @NotNull
        public String getBody() {
            return (String) this.arguments.get("body");
        }

        /**
         * Compares title, then body, each with String.equals, and then the action id.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToFaq that = (ActionMainToFaq) object;
                if (this.arguments.containsKey("title") != that.arguments.containsKey("title")) {
                    return false;
                } else if (this.getTitle() != null ? !this.getTitle().equals(that.getTitle()) : that.getTitle() != null) {
                    return false;
                } else if (this.arguments.containsKey("body") != that.arguments.containsKey("body")) {
                    return false;
                } else if (this.getBody() != null ? !this.getBody().equals(that.getBody()) : that.getBody() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Folds in the String hashes of title and body, then the action id, in the same order
         * equals uses.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getTitle() != null ? this.getTitle().hashCode() : 0);
            result = 31 * result + (this.getBody() != null ? this.getBody().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToFaq(actionId=" + this.getActionId() + "){title=" + this.getTitle() + ", body=" + this.getBody() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_faq;
        }
    }

    /**
     * Request for the category action. Its id and name are stored under snake_case keys.
     */
    public static class ActionMainToCategory implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * The id is put before the name is checked. A null name aborts construction with
         * IllegalArgumentException.
         */
        private ActionMainToCategory(int categoryId, @NotNull String categoryName) {
            this.arguments.put("category_id", categoryId);
            if (categoryName == null) {
                throw new IllegalArgumentException("Argument \"category_name\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("category_name", categoryName);
            }
        }

        @NotNull
        public ActionMainToCategory setCategoryId(int categoryId) {
            this.arguments.put("category_id", categoryId);
            return this;
        }

        @NotNull
        public ActionMainToCategory setCategoryName(@NotNull String categoryName) {
            if (categoryName == null) {
                throw new IllegalArgumentException("Argument \"category_name\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("category_name", categoryName);
                return this;
            }
        }

        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Both keys are set at construction, so the Bundle always has category_id and
            // category_name.
            if (this.arguments.containsKey("category_id")) {
                __result.putInt("category_id", (Integer) this.arguments.get("category_id"));
            }

            if (this.arguments.containsKey("category_name")) {
                __result.putString("category_name", (String) this.arguments.get("category_name"));
            }

            return __result;
        }

        public int getCategoryId() {
            return (Integer) this.arguments.get("category_id");
        }

        @SuppressWarnings("CheckResult")
        @NotNull
        public String getCategoryName() {
            return (String) this.arguments.get("category_name");
        }

        /**
         * Equal only when the ids and names match and both objects carry the same action id.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToCategory that = (ActionMainToCategory) object;
                if (this.arguments.containsKey("category_id") != that.arguments.containsKey("category_id")) {
                    return false;
                } else if (this.getCategoryId() != that.getCategoryId()) {
                    return false;
                } else if (this.arguments.containsKey("category_name") != that.arguments.containsKey("category_name")) {
                    return false;
                } else if (this.getCategoryName() != null ? !this.getCategoryName().equals(that.getCategoryName()) : that.getCategoryName() != null) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getCategoryId();
            result = 31 * result + (this.getCategoryName() != null ? this.getCategoryName().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToCategory(actionId=" + this.getActionId() + "){categoryId=" + this.getCategoryId() + ", categoryName=" + this.getCategoryName() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_category;
        }
    }

    /**
     * Request for the post-emotions action. Its single int is kept under post_id.
     */
    public static class ActionMainToPostEmotions implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToPostEmotions(int postId) {
            this.arguments.put("post_id", postId);
        }

        /**
         * Uses the same post_id key as the constructor, so a later setPostId call replaces the
         * original value.
         */
        @NotNull
        public ActionMainToPostEmotions setPostId(int postId) {
            this.arguments.put("post_id", postId);
            return this;
        }

        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            // The conditional always holds, because the constructor stores post_id.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("post_id")) {
                __result.putInt("post_id", (Integer) this.arguments.get("post_id"));
            }

            return __result;
        }

        public int getPostId() {
            return (Integer) this.arguments.get("post_id");
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToPostEmotions that = (ActionMainToPostEmotions) object;
                if (this.arguments.containsKey("post_id") != that.arguments.containsKey("post_id")) {
                    return false;
                } else if (this.getPostId() != that.getPostId()) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * For postId 5: 31*1+5=36, then 36*31 plus the action id, wrapping on int overflow.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getPostId();
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToPostEmotions(actionId=" + this.getActionId() + "){postId=" + this.getPostId() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_post_emotions;
        }
    }

    /**
     * Request for the main-to-auth action. It takes the same two optional flags as
     * ActionSettingsToAuth but follows a different action id.
     */
    public static class ActionMainToAuth implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionMainToAuth() {
        }

        @NotNull
        public ActionMainToAuth setIsOpenedFromStart(boolean isOpenedFromStart) {
            this.arguments.put("isOpenedFromStart", isOpenedFromStart);
            return this;
        }

        @NotNull
        public ActionMainToAuth setIsOpenedFromBottomMenu(boolean isOpenedFromBottomMenu) {
            this.arguments.put("isOpenedFromBottomMenu", isOpenedFromBottomMenu);
            return this;
        }

        /**
         * Writes both flags on every call, with false for any flag whose setter has not run.
         */
        @NotNull
        @SuppressWarnings({"unchecked","CheckResult"})
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("isOpenedFromStart")) {
                __result.putBoolean("isOpenedFromStart", (Boolean) this.arguments.get("isOpenedFromStart"));
            } else {
                __result.putBoolean("isOpenedFromStart", false);
            }

            if (this.arguments.containsKey("isOpenedFromBottomMenu")) {
                __result.putBoolean("isOpenedFromBottomMenu", (Boolean) this.arguments.get("isOpenedFromBottomMenu"));
            } else {
                __result.putBoolean("isOpenedFromBottomMenu", false);
            }

            return __result;
        }

        /**
         * Available only after setIsOpenedFromStart, because the false default is not stored in
         * the map.
         */
        public boolean getIsOpenedFromStart() {
            return (Boolean) this.arguments.get("isOpenedFromStart");
        }

        public boolean getIsOpenedFromBottomMenu() {
            return (Boolean) this.arguments.get("isOpenedFromBottomMenu");
        }

        /**
         * Same checks as the settings-to-auth request. Objects of the two classes never compare
         * equal because getClass must match.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionMainToAuth that = (ActionMainToAuth) object;
                if (this.arguments.containsKey("isOpenedFromStart") != that.arguments.containsKey("isOpenedFromStart")) {
                    return false;
                } else if (this.getIsOpenedFromStart() != that.getIsOpenedFromStart()) {
                    return false;
                } else if (this.arguments.containsKey("isOpenedFromBottomMenu") != that.arguments.containsKey("isOpenedFromBottomMenu")) {
                    return false;
                } else if (this.getIsOpenedFromBottomMenu() != that.getIsOpenedFromBottomMenu()) {
                    return false;
                } else return this.getActionId() == that.getActionId();
            } else return false;
        }

        /**
         * Hashes the two flags as 1 or 0 and then the action id, which makes both setters a
         * precondition here too.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getIsOpenedFromStart() ? 1 : 0);
            result = 31 * result + (this.getIsOpenedFromBottomMenu() ? 1 : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionMainToAuth(actionId=" + this.getActionId() + "){isOpenedFromStart=" + this.getIsOpenedFromStart() + ", isOpenedFromBottomMenu=" + this.getIsOpenedFromBottomMenu() + "}";
        }

        @Override
        public int getActionId() {
            return R.id.action_main_to_auth;
        }
    }
}
