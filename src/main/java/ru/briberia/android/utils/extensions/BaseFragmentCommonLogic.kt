/*
 * Shared BaseFragment flows that gate navigation on authorization, ban, daily limit and pin state,
 * plus a few app dialogs and an up button. Each helper checks the current user through BribeRiaApp
 * or UserManager, then either calls navigateTo or shows an AlertDialog in the app style.
 * showUndersideDialog also keeps a first-launch flag in PrefsManager and uses its return value to
 * report whether a dialog was shown or the user is a guest.
 */
package ru.briberia.android.utils.extensions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.MainNavGraphDirections
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.other.PinCodeViewModel

fun BaseFragment.createSecret() {
    when {
        // The ban is checked before the daily limit, so a banned user sees ban info even with
        // secrets left, and unauthorized users skip both checks and go straight to post creation.
        BribeRiaApp.app().isAuthorized && UserManager.me().banned -> {
            navigateTo(MainNavGraphDirections.actionMainToBanInfo())
        }
        BribeRiaApp.app().isAuthorized && UserManager.me().remainSecretsToday <= 0 -> {
            // context!! throws if the fragment is not attached to a context.
            AlertDialog.Builder(context!!, R.style.AppAlertDialog)
                    .setTitle(R.string.error)
                    .setCancelable(true)
                    .setMessage(getString(R.string.create_limit))
                    .setPositiveButton(R.string.good, null)
                    .show()
        }
        else -> {
            navigateTo(MainNavGraphDirections.actionMainToPostCreate())
        }
    }
}

fun BaseFragment.showAuthIfUnauthorized(
        authDirection: NavDirections,
        proceedWithoutAuth: Boolean = false,
        ifAuthorized: () -> Unit
) {
    // proceedWithoutAuth skips the check entirely, so ifAuthorized runs for guests too.
    if (proceedWithoutAuth || BribeRiaApp.app().isAuthorized) {
        ifAuthorized()
    } else {
        navigateTo(authDirection, useDefaultTransitions = false)
    }
}

fun BaseFragment.showPinCode(
        pinCodeVm: PinCodeViewModel,
        source: Int,
        pinCodeDirection: NavDirections
) {
    // When no pin is needed nothing happens and the caller is not notified.
    if (pinCodeVm.isPinRequired(source)) {
        navigateTo(pinCodeDirection, useDefaultTransitions = false)
    }
}

fun BaseFragment.showChatLockedDialog() {
    // No dialog is shown while mainActivity is null.
    mainActivity?.let {
        AlertDialog.Builder(it, R.style.AppAlertDialog)
                .setMessage(R.string.messages_access_denied)
                .setCancelable(true)
                .setPositiveButton(R.string.advanced_account) { dialog, which ->
                    navigateTo(MainNavGraphDirections.actionMainToBilling())
                }
                .setNegativeButton(R.string.about_ranks) { dialog, which ->
                    navigateTo(
                            R.id.action_main_to_faq,
                            FAQFragment.getFAQBundle(getString(R.string.faq_levels), getString(R.string.help))
                    )
                }
                .show()
    }
}

fun showUndersideDialog(context: Context, onProceed: () -> Unit, onLeave: (() -> Unit)? = null): Boolean {
    val isMe = UserManager.me().isAuthorized
    // The flag is cleared only on proceed, so choosing to leave shows this dialog again next time.
    if (isMe && PrefsManager.getBool("iznanka_is_first_launch")) {
        AlertDialog.Builder(context, R.style.AppAlertDialog)
                .setTitle(R.string.iznanka)
                .setMessage(context.getString(R.string.underside_first_launch_info))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.underside_first_launch_leave)) { dialog, _ ->
                    dialog.dismiss()
                    onLeave?.invoke()
                }
                .setNegativeButton(context.getString(R.string.underside_first_launch_proceed)) { dialog, _ ->
                    PrefsManager.save("iznanka_is_first_launch", false)
                    dialog.dismiss()
                    onProceed()
                }
                .show()
        // True here means the dialog is showing and onProceed waits for the user's choice.
        return true
    } else {
        onProceed()
        // For example, a guest gets onProceed and true, while an authorized user past first launch
        // gets onProceed and false.
        return !isMe
    }
}

fun BaseFragment.addUpButton(context: Context, toolbar: Toolbar) {
    toolbar.setNavigationIcon(AppCompatResources.getDrawable(context, R.drawable.back_primary))
    toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
    // The hardware back button and the toolbar icon both pop the same back stack.
    onBackPressed {
        findNavController().popBackStack()
    }
}
