/*
 * Debug logging for this package, with every message tagged "FeedSettingsFragment".
 */
package ru.briberia.android.ui.feed.settings

import ru.briberia.android.utils.Log

internal fun log(message: String) = Log.d("FeedSettingsFragment", message)
