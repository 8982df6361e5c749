package ru.briberia.android.utils.navigation

import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import ru.briberia.android.R

/**
 * Transitions between the sign-in screens: the next screen slides in, and out again on back.
 */
val authNavOptions: NavOptions = navOptions {
    anim {
        enter = R.anim.default_transition_in
        popExit = R.anim.default_transition_out
    }
}
