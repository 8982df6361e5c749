/*
 * Lists five direction constants, and the enum carries no fields or methods.
 */
package ru.briberia.android.ui.comments;

public enum DirectionEnum {
    EARLIER, NEAR, LATER, LAST, DISABLE
}
