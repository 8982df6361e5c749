/*
 * Default methods give any implementer two ban-related dialogs in the app style, and since the
 * interface holds no state each call takes a Context. The confirmation dialog runs the caller's
 * action only from the positive button. The success dialog is a plain notice.
 */
package ru.briberia.android.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import ru.briberia.android.R

interface HasBanFeature {
    fun showBanConfirmationDialog(context: Context, onBanAllowed: () -> Unit) {
        AlertDialog.Builder(context, R.style.AppAlertDialog)
            .setTitle(R.string.blacklist_dialog_confirmation_title)
            .setMessage(R.string.blacklist_dialog_confirmation_text)
            .setNegativeButton(R.string.blacklist_dialog_confirmation_action_negative, null)
            .setPositiveButton(R.string.blacklist_dialog_confirmation_action_positive) { dialog, which ->
                onBanAllowed()
                // onBanAllowed runs before dismissal, while the negative button, back press or
                // outside tap close the dialog without calling it.
                dialog.dismiss()
            }
            .setCancelable(true)
            .show()
    }

    fun showBanSuccessfulDialog(context: Context) {
        AlertDialog.Builder(context, R.style.AppAlertDialog)
            .setTitle(R.string.blacklist_dialog_success_title)
            .setMessage(R.string.blacklist_dialog_success_text)
            .setPositiveButton(R.string.blacklist_dialog_success_action_positive) { dialog, which -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }
}
