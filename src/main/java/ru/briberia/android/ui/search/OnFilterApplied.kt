/*
 * A named function type that is called with the Filter the user applied.
 */
package ru.briberia.android.ui.search

interface OnFilterApplied : (Filter) -> Unit
