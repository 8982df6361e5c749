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

        if (mainActivity.baseNavController?.currentDestination?.label == getString(R.string.sign_in)) {
            baseNavController?.navigate(SignInFragmentDirections.actionSignInToHome().apply {
                setIsNeedToShowEmailConfirmationDialog(shouldShowEmailConfirmationDialog)
            })
        } else if (mainActivity.baseNavController?.currentDestination?.label == getString(R.string.sign_up)) {
            baseNavController?.navigate(SignUpFragmentDirections.actionSignUpToHome().apply {
                setIsNeedToShowEmailConfirmationDialog(shouldShowEmailConfirmationDialog)
            })
        } else {
            // Setting the graph anew leaves its start destination, main, alone on the back stack,
            // with the email-confirmation flag at its default. It is done only here: the label
            // checks above read the current destination, where the chosen action exists.
            baseNavController?.setGraph(R.navigation.main_nav_graph)
        }
    }
}
