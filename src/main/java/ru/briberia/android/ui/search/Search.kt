/*
 * A search term that displays its text, or an empty name when the text is null.
 */
package ru.briberia.android.ui.search

import ru.briberia.android.ui.categories.Nameable

open class Search(val text: String?) : Nameable {
    override fun getName(): String = text.orEmpty()
}
