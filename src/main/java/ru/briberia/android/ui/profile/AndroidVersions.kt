/*
 * Names the API level numbers of Android releases 21 to 25.
 */
package ru.briberia.android.ui.profile

object AndroidVersions {
    const val LOLLIPOP = 21

    const val LOLLIPOP_MR1 = 22

    const val MARSHMALLOW = 23

    const val NOUGAT = 24

    const val NOUGAT_MR1 = 25
}
