/*
 * Wraps Android SharedPreferences in static helpers that read, write and delete typed values in
 * one of four named preference files. When no file is named, MAIN is used. Nearly every method
 * first passes the file name through checkPrefs and then opens the file from the application
 * context in private mode. The save methods write with apply, which is asynchronous, while the
 * saveSynchronized methods write with commit. Both treat null, and for strings also empty text, as
 * a request to delete the key. Readers fall back to "", 0, 0f, or true for booleans.
 */
package ru.briberia.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.briberia.android.BribeRiaApp;

public class PrefsManager {
    public static final String USER = "user_prefs";
    public static final String MAIN = "app_prefs";

    /**
     * Deprecated names that checkPrefs still accepts, so the helpers can read or clear these
     * files.
     */
    @Deprecated
    public static final String USER_LEGACY = "app_user_prefs";
    @Deprecated
    public static final String BILLING = "app_billing_prefs";

    /**
     * Opens the file each time through the application singleton. It performs no name check
     * itself, so it reaches any file name it is given.
     */
    public static SharedPreferences getPrefs(String prefsName) {
        return BribeRiaApp.app().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Example: save(USER, "name", "") deletes "name" if it exists instead of storing empty text. A
     * later getString(USER, "name") then returns "".
     */
    public static void save(String prefsName, String key, String value) {
        checkPrefs(prefsName);

        if (value != null && !value.isEmpty())
            getPrefs(prefsName).edit().putString(key, value).apply();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    /**
     * Throws NullPointerException with a message for any name other than the four constants,
     * including null. A new file must be added here before any checked helper will touch it.
     */
    private static void checkPrefs(String prefsName) {
        boolean check = USER.equals(prefsName) ||
                MAIN.equals(prefsName) ||
                USER_LEGACY.equals(prefsName) ||
                BILLING.equals(prefsName);
        if (!check)
            throw new NullPointerException("Check prefs: " + prefsName + ". Is it exists?\n" +
                    "If exists — add your prefs to this method check");
    }

    public static void save(String key, String value) {
        save(MAIN, key, value);
    }

    /**
     * Only null triggers deletion; zero is stored as a normal value.
     */
    public static void save(String prefsName, String key, Integer value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putInt(key, value).apply();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void save(String key, Integer value) {
        save(MAIN, key, value);
    }

    public static void save(String prefsName, String key, Boolean value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putBoolean(key, value).apply();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void save(String key, Boolean value) {
        save(MAIN, key, value);
    }

    public static void save(String key, Float value) {
        save(MAIN, key, value);
    }

    public static void save(String prefsName, String key, Float value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putFloat(key, value).apply();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static String getString(String prefsName, String key) {
        checkPrefs(prefsName);

        // A missing key yields "". Since the string save methods never store empty text, "" here
        // also means absent when every write goes through this class.
        return getString(prefsName, key, "");
    }

    public static String getString(String key) {
        return getString(MAIN, key, "");
    }

    public static String getString(String prefsName, String key, String defaultValue) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).getString(key, defaultValue);
    }

    public static int getInt(String prefsName, String key) {
        checkPrefs(prefsName);

        return getInt(prefsName, key, 0);
    }

    /**
     * The key must hold an int. The platform getInt throws ClassCastException if the key was
     * written with another type.
     */
    public static int getInt(String prefsName, String key, Integer defaultValue) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).getInt(key, defaultValue);
    }

    public static int getInt(String key) {
        return getInt(MAIN, key, 0);
    }

    public static boolean getBool(String prefsName, String key) {
        checkPrefs(prefsName);

        // The default is true, not false, so a flag that was never set reads as enabled.
        return getBool(prefsName, key, true);
    }

    public static boolean getBool(String key) {
        return getBool(MAIN, key, true);
    }

    /**
     * Reads MAIN directly and skips checkPrefs, because the file name is fixed.
     */
    public static boolean getBool(String key, Boolean defaultValue) {
        return getPrefs(MAIN).getBoolean(key, defaultValue);
    }

    public static boolean getBool(String prefsName, String key, Boolean defaultValue) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).getBoolean(key, defaultValue);
    }

    public static float getFloat(String prefsName, String key) {
        checkPrefs(prefsName);

        return getFloat(prefsName, key, 0f);
    }

    public static float getFloat(String key) {
        return getFloat(MAIN, key, 0f);
    }

    public static float getFloat(String prefsName, String key, Float defaultValue) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).getFloat(key, defaultValue);
    }

    /**
     * Uses commit, which finishes the disk write before returning; its boolean result is ignored.
     * The null or empty branch deletes through remove.
     */
    public static void saveSynchronized(String prefsName, String key, String value) {
        checkPrefs(prefsName);

        if (value != null && !value.isEmpty())
            getPrefs(prefsName).edit().putString(key, value).commit();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void saveSynchronized(String key, String value) {
        saveSynchronized(MAIN, key, value);
    }

    public static void saveSynchronized(String prefsName, String key, Integer value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putInt(key, value).commit();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void saveSynchronized(String key, Integer value) {
        saveSynchronized(MAIN, key, value);
    }

    public static void saveSynchronized(String prefsName, String key, Boolean value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putBoolean(key, value).commit();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void saveSynchronized(String key, Boolean value) {
        saveSynchronized(MAIN, key, value);
    }

    public static void saveSynchronized(String prefsName, String key, Float value) {
        checkPrefs(prefsName);

        if (value != null)
            getPrefs(prefsName).edit().putFloat(key, value).commit();
        else if (contains(prefsName, key))
            remove(prefsName, key);
    }

    public static void saveSynchronized(String key, Float value) {
        saveSynchronized(MAIN, key, value);
    }

    /**
     * Deletion uses apply, so the change is visible in memory at once while the disk write happens
     * later.
     */
    public static void remove(String prefsName, String key) {
        checkPrefs(prefsName);

        getPrefs(prefsName).edit().remove(key).apply();
    }

    public static void remove(String key) {
        remove(MAIN, key);
    }

    /**
     * Uses commit, so the key is gone from disk when this call returns.
     */
    public static void removeSynchronized(String prefsName, String key) {
        checkPrefs(prefsName);

        getPrefs(prefsName).edit().remove(key).commit();
    }

    public static void removeSynchronized(String key) {
        removeSynchronized(MAIN, key);
    }

    /**
     * Entries keep their stored types (String, Integer, Boolean, Float), so callers must check and
     * cast each one.
     */
    public static Map<String, ?> getAll(String prefsName) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).getAll();
    }

    /**
     * Every save method calls this before deleting, so saving null for a key that does not exist
     * performs no edit.
     */
    public static boolean contains(String prefsName, String key) {
        checkPrefs(prefsName);

        return getPrefs(prefsName).contains(key);
    }

    public static boolean contains(String key) {
        return contains(MAIN, key);
    }
}
