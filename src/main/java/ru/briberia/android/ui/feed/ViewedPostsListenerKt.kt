package ru.briberia.android.ui.feed

/**
 * How long, in milliseconds (3 s), after the last scroll state change before visible posts are
 * marked viewed.
 */
internal const val MINIMUM_POST_VIEWING_DURATION_MS = 3000L
