/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.briberia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.briberia.android.permission.C2D_MESSAGE";
    }
}
