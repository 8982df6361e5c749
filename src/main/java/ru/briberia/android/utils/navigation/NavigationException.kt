/*
 * Throwable with an optional message and cause; as a data class, it compares by value.
 */
package ru.briberia.android.utils.navigation

data class NavigationException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable(message, cause)
