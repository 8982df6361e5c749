package ru.briberia.android.ui.categories

/**
 * Implementers expose a readable name through getName().
 */
interface Nameable {
    fun getName(): String
}
