/*
 * Shows the entry screen for signing in, with buttons that lead to sign-in, sign-up and, on one
 * path, use without an account. The navigation args decide which toolbar, description and buttons
 * are shown. The screen observes an activity-scoped AuthViewModel, and once the state reports an
 * authorized user it leaves the auth flow. The isOpenedFromStart flag is passed on to the sign-in
 * and sign-up destinations so they get the same entry context.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.CanProceedWithAuth
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.profile.ProfileFragment
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.observe
import ru.briberia.android.utils.extensions.setThemedSystemBarIconsColor
import ru.briberia.android.utils.navigation.authNavOptions

class LoginFragment : BaseFragment(), View.OnClickListener, CanProceedWithAuth {

    companion object {
        const val IS_NEED_TO_SHOW_MY_PROFILE = "isNeedToShowMyProfile"
    }

    val args: LoginFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so any fragment of the same activity that asks with
     * activityViewModels gets this instance and its auth state. The factory supplies the API
     * object from BribeRiaApp.
     */
    private val authVm: AuthViewModel by activityViewModels {
        AuthViewModel.Factory(BribeRiaApp.getApi())
    }

    override val adjustStatusBarColor: Boolean = true
    /**
     * Lazy, so args are read on first access rather than at construction. The value is true only
     * when isOpenedFromStart is true, because the bracketed clause needs that same condition.
     */
    override val adjustNavBarColor: Boolean by lazy {
        args?.isOpenedFromStart == true || (
                args?.isOpenedFromStart == true &&
                    args?.isOpenedFromBottomMenu == true
                )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_login, container, false).apply {
        // Keeps the inflated view in the rootView property inherited from BaseFragment.
        this@LoginFragment.rootView = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the first and third components are used: the authorized flag and the user. Nothing
        // happens while the state is unauthorized.
        authVm.authStateUpdates().observe(this) { (isAuthorized, _, user) ->
            if (isAuthorized) {
                // If the screen was opened from the profile and a user is known, it navigates to
                // that user's profile. In every other authorized case, popBackStack with inclusive
                // true removes the auth destination and everything above it.
                if (args?.isOpenedFromProfile == true) {
                    user?.let { user ->
                        navigateTo(R.id.action_login_to_profile, ProfileFragment.getProfileBundle(user))
                    } ?: run {
                        findNavController().popBackStack(R.id.auth, true)
                    }
                } else {
                    findNavController().popBackStack(R.id.auth, true)
                }
            }
        }

        setThemedSystemBarIconsColor()

        requireView().apply {
            findViewById<Button>(R.id.signIn).setOnClickListener(this@LoginFragment)
            findViewById<Button>(R.id.signUp).setOnClickListener(this@LoginFragment)

            // Three layouts: opened from start, opened from the bottom menu (optionally from the
            // profile), and a default with a back-navigating toolbar.
            if (args?.isOpenedFromStart == true) {
                findViewById<Button>(R.id.unauthAccess).apply {
                    setOnClickListener(this@LoginFragment)
                }

                findViewById<TextView>(R.id.description).apply {
                    visibility = View.GONE
                }

                findViewById<Toolbar>(R.id.toolbar).apply {
                    visibility = View.GONE
                }
            } else if (args?.isOpenedFromBottomMenu == true) {
                findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
                ViewUtil.viewGone(findViewById(R.id.unauthAccess))
                findViewById<TextView>(R.id.description).visibility = View.VISIBLE

                if (args?.isOpenedFromProfile == true) {
                    findViewById<Toolbar>(R.id.toolbar).apply {
                        visibility = View.VISIBLE
                        inflateMenu(R.menu.menu_my_profile)
                        // Hides the menu item at index 2, so menu_my_profile must define at least
                        // three items or getItem throws.
                        menu.getItem(2).isVisible = false
                        setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.settings -> navigateTo(LoginFragmentDirections.actionLoginToSettings())
                                R.id.faq -> navigateTo(LoginFragmentDirections.actionLoginToFaqList())
                            }
                            // Returning true marks every menu click as handled, including ids not
                            // matched above.
                            true
                        }
                    }
                }
            } else {
                findViewById<TextView>(R.id.description).apply {
                    visibility = View.VISIBLE
                }
                findViewById<Toolbar>(R.id.toolbar).apply {
                    setNavigationOnClickListener {
                        findNavController().popBackStack()
                    }
                }
                ViewUtil.viewGone(findViewById(R.id.unauthAccess))
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.signIn -> {
                val dest = LoginFragmentDirections.actionLoginToSignIn()
                // Forwards the entry flag, so a false or absent value is passed as false.
                dest.isOpenedFromStart = args?.isOpenedFromStart == true
                navigateTo(dest, authNavOptions)
            }

            R.id.signUp -> {
                val dest = LoginFragmentDirections.actionLoginToSignUp()
                dest.isOpenedFromStart = args?.isOpenedFromStart == true
                navigateTo(dest, authNavOptions)
            }

            // Asks for confirmation first; the negative button has no listener and the dialog can
            // be cancelled. Only a positive answer sets needToUpdateUserStatus and calls
            // proceedWithAuth(false) from CanProceedWithAuth.
            R.id.unauthAccess -> {
                AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
                    .setMessage(getString(R.string.unauth_enter_alert))
                    .setCancelable(true)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        BribeRiaApp.needToUpdateUserStatus = true
                        proceedWithAuth(false)
                    }
                    .show()
            }
        }
    }
}
