/*
 * Holds an API error response parsed by Gson: optional captcha fields and a nested Error with a
 * numeric code and a server message. Error turns these into user-facing text. message gives a
 * short line, getLongMessage gives a fuller one with an optional retry suffix, and getTitle gives
 * a heading. toString joins title and message for the snackbar, while the alert dialog shows title
 * and message separately.
 */
package ru.briberia.android.network

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.gson.annotations.SerializedName
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.extensions.activity
import ru.briberia.android.utils.extensions.makeSnackbar

class ApiError {

    @SerializedName("captcha_url")
    var captchaUrl: String? = null

    @SerializedName("captcha_key")
    var captchaKey: String? = null

    var error: Error? = null

    class Error @JvmOverloads constructor(var code: Int = 0) {

        @SerializedName("message")
        var errorMessage: String? = null
        val message: String
            get() {
                // For the no-connection and server codes, the fixed string wins over any
                // errorMessage; other codes use errorMessage, or error_more if it is null or
                // empty.
                return when (code) {
                    ERROR_NO_CONNECTION -> BribeRiaApp.app().getString(R.string.check_internet_access)
                    // Replacing the first newline with a space keeps the short server text on one
                    // line; getLongMessage keeps the newline.
                    ERROR_SERVER -> BribeRiaApp.app().getString(R.string.error_server).replaceFirst("\n".toRegex(), " ")
                    else -> if (errorMessage.isNullOrEmpty()) {
                        BribeRiaApp.app().getString(R.string.error_more)
                    } else {
                        errorMessage ?: ""
                    }
                }
            }

        fun getLongMessage(withAction: Boolean): String {
            // Unlike message, a non-empty errorMessage wins over the code here. For example, code
            // 0 with "Bad token" gives "Bad token" here but the server string in message.
            val message = if (!errorMessage.isNullOrEmpty()) {
                errorMessage
            } else when (code) {
                ERROR_NO_CONNECTION -> BribeRiaApp.app().getString(R.string.error_internet)
                ERROR_SERVER -> BribeRiaApp.app().getString(R.string.error_server)
                else -> BribeRiaApp.app().getString(R.string.error_more)
            }
            // The retry text is appended with no separator.
            return message + if (withAction) BribeRiaApp.app().getString(R.string.tap_to_repeat) else ""
        }

        /**
         * Example: code 404 with no errorMessage gives the error string plus " 404". Codes -1 and
         * 0, or any non-empty errorMessage, give the error string alone.
         */
        fun getTitle(): String =
            BribeRiaApp.app().getString(R.string.error) +
            if (errorMessage.isNullOrEmpty()) when (code) {
                ERROR_NO_CONNECTION, ERROR_SERVER -> ""
                else -> " $code"
            } else ""

        fun showErrorToast(context: Context?) {
            if (context == null) {
                Log.e(TAG, "Can't show error toast. Reason: context is NULL")
                return
            }
            // The snackbar is anchored to the view of the fragment in main_nav; if the activity or
            // fragment cannot be found, a null view is passed.
            context.makeSnackbar(context.activity()?.supportFragmentManager?.findFragmentById(R.id.main_nav)?.view, toString(), false)
        }

        fun showErrorAlert(context: Context?) {
            if (context == null) {
                Log.e(TAG, "Can't show error alert. Reason: context is NULL")
                return
            }
            AlertDialog.Builder(context, R.style.AppAlertDialog)
                .setTitle(getTitle())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.good, null)
                .show()
        }

        /**
         * Example: code 1 with no errorMessage gives "<error> 1. <error_more>".
         */
        override fun toString(): String =
            when (code) {
                // ERROR_CANCELED is not special in message, so it yields errorMessage or
                // error_more, without the title.
                ERROR_NO_CONNECTION, ERROR_SERVER, ERROR_CANCELED -> message
                else -> "${getTitle()}. $message"
            }
    }

    companion object {
        private val TAG = Log.getNormalizedTag(ApiError::class.java)

        const val ERROR_NO_CONNECTION = -1
        const val ERROR_SERVER = 0
        const val ERROR_NO_AUTH = 1
        const val ERROR_BANNED = 3
        const val ERROR_NOT_VERIFIED = 4
        const val ERROR_CACHE = 5              // Запрос вернул субститут (результат из кеша)
        const val ERROR_CANCELED = -2          // Запрос отменен (неуспешный)
    }
}
