/*
 * Declares one no-argument callback, onInteractionOccurred, for reacting to post interactions.
 */
package ru.briberia.android.ui.feed

interface PostInteractionListener {

    fun onInteractionOccurred()
}
