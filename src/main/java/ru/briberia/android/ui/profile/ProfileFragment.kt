package ru.briberia.android.ui.profile

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

private const val TAG_REPORT_MENU = "report_menu"

private const val ELEVATED_TOOLBAR_ELEVATION = 8.0f

private const val ELEVATION_ANIMATION_DURATION = 150L

/**
 * Non-positive ratings show as is; others get a plus sign, and from 10000 up they show in
 * thousands cut to one decimal, e.g. 12345 -> "+12,3K".
 */
private fun formatRating(rating: Int): String {
    return when {
        rating <= 0 -> rating.toString()
        rating >= 10000 -> {
            val value = rating / 1000.0f
            "+" + ratingFormatter.format(value) + "K"
        }
        else -> {
            "+" + ratingFormatter.format(rating)
        }
    }
}

private const val FULL_RATING_THRESHOLD = 10000

private val ratingFormatter = DecimalFormat("#.#").apply {
    roundingMode = RoundingMode.DOWN
    decimalFormatSymbols = DecimalFormatSymbols().apply {
        decimalSeparator = ','
    }
}
