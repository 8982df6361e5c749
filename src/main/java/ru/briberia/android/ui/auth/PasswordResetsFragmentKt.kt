@file:JvmName("PasswordResetsFragmentKt")

package ru.briberia.android.ui.auth

/**
 * One tag shared by every log call in PasswordResetsFragment.
 */
internal const val TAG: String = "PasswordResetsFragment"
