/*
 * Top-level helpers that build and immediately show AlertDialogs in the app's dialog style. One
 * shows a fixed notice whose single button only closes it. The other takes a title, message and
 * button labels, and passes each button tap to a caller lambda along with the dialog.
 */
package ru.briberia.android.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import ru.briberia.android.R

fun showUserIsBannedDialog(context: Context) {
    AlertDialog.Builder(context, R.style.AppAlertDialog)
            .setMessage(context.getString(R.string.account_deleted_comment_text))
            .setCancelable(true)
            .setPositiveButton(R.string.good, null)
            .show()
}

/**
 * isCancelable defaults to true, so a back press or outside tap closes the dialog without calling
 * either callback.
 */
fun Context.showDialog(
        title: String,
        message: String,
        negativeBtnText: String,
        positiveBtnText: String,
        isCancelable: Boolean = true,
        onNegativeBtnClicked: (DialogInterface) -> Unit,
        onPositiveBtnClicked: (DialogInterface) -> Unit,
) {
    AlertDialog.Builder(this, R.style.AppAlertDialog)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
            .setPositiveButton(positiveBtnText) { dialog, _ ->
                onPositiveBtnClicked(dialog)
            }
            .setNegativeButton(negativeBtnText) { dialog, _ ->
                onNegativeBtnClicked(dialog)
            }
            .show()
}
