/*
 * Selects which of a user's comment lists a page loads.
 */
package ru.briberia.android.ui.comments.adapters

sealed interface UserCommentsType {
    object New : UserCommentsType
    object Old : UserCommentsType
    object Best : UserCommentsType
}
