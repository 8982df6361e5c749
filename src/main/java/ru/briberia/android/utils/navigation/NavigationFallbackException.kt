/*
 * Throwable with an optional message and cause; equality and hashing follow these two fields.
 */
package ru.briberia.android.utils.navigation

data class NavigationFallbackException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable(message, cause)
