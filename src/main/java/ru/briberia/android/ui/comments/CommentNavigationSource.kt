/*
 * Lists the origins from which the comments screen can be opened.
 */
package ru.briberia.android.ui.comments

enum class CommentNavigationSource {
    Feed,
    PushNotification,
}
