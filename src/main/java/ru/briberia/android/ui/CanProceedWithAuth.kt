package ru.briberia.android.ui

import ru.briberia.android.R
import ru.briberia.android.ui.auth.SignInFragmentDirections
import ru.briberia.android.ui.auth.SignUpFragmentDirections
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.utils.navigation.NavigationException

interface CanProceedWithAuth {

    /**
     * Throws NavigationException when the fragment has no main activity.
     */
    fun BaseFragment.proceedWithAuth(shouldShowEmailConfirmationDialog: Boolean = false) {
        val mainActivity = mainActivity
            ?: throw NavigationException("Could not find baseNavController")
        val baseNavController = mainActivity.baseNavController

        // The graph is set before the label checks, so they see the new graph's current
        // destination, where the chosen action must exist.
        baseNavController?.setGraph(R.navigation.main_nav_graph)

        if (mainActivity.baseNavController?.currentDestination?.label == getString(R.string.sign_in)) {
            baseNavController?.navigate(SignInFragmentDirections.actionSignInToHome().apply {
                setIsNeedToShowEmailConfirmationDialog(shouldShowEmailConfirmationDialog)
            })
        } else if (mainActivity.baseNavController?.currentDestination?.label == getString(R.string.sign_up)) {
            baseNavController?.navigate(SignUpFragmentDirections.actionSignUpToHome().apply {
                setIsNeedToShowEmailConfirmationDialog(shouldShowEmailConfirmationDialog)
            })
        } else {
            // No generated direction is used here, so the email-confirmation flag is dropped.
            baseNavController?.navigate(R.id.main)
        }
    }
}
