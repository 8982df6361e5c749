/*
 * Contract for components that can recompute their note text size.
 */
package ru.briberia.android.utils

interface HasDynamicTextSize {
    fun updateNoteTextSize()
}
