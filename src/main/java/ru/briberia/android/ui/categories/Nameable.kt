package ru.briberia.android.ui.categories

/**
 * Implementers expose a readable name through the name property.
 */
interface Nameable {
    val name: String
}
