/*
 * Carries one auth state update: login flag, email-confirmation prompt flag and user.
 */
package ru.briberia.android.ui.auth

import ru.briberia.android.models.profile.User

data class AuthEvent(
    val isAuthorized: Boolean = false,
    val shouldShowEmailConfirmationDialog: Boolean,
    val user: User?
)
