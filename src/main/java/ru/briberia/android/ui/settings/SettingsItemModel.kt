/*
 * Holds one settings row: a title resource plus optional extras, which default to off or null.
 */
package ru.briberia.android.ui.settings

import androidx.annotation.StringRes

class SettingsItemModel(
    @StringRes var title: Int,
    var status: String? = null,
    var hasArrow: Boolean = false,
    var hasSwitch: Boolean = false,
    var text: String? = null
)
