/*
 * Shorthand for a one-argument callback that returns nothing.
 */
package ru.briberia.android.utils

typealias SingleCallback<T> = (T) -> Unit
