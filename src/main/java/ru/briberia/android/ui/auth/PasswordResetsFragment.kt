/*
 * Shows a password-reset screen where the user enters an email address and asks the server to send
 * reset instructions to it. The field may be prefilled from navigation arguments, and a text
 * watcher fades the reset button between half and full opacity as the input becomes a valid
 * address. Both the button and the keyboard Done action call resetPassword, which validates the
 * address, shows a splash and enqueues a Retrofit call whose callback is kept in
 * passwordResetTask. That field also marks a request in flight: it is set before the call and
 * cleared in every callback branch, so further taps are ignored until a response or error arrives.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import retrofit2.Call
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.widgets.MaterialTextInputView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil

internal const val TAG: String = "PasswordResetsFragment"

class PasswordResetsFragment : BaseFragment() {
    private val args: PasswordResetsFragmentArgs by navArgs()
    /**
     * Non-null only while a reset request is pending; resetPassword returns early when it is set,
     * so each callback branch must reset it to null.
     */
    var passwordResetTask: ApiCallback<Void>? = null
    override val adjustStatusBarColor: Boolean
        get() = true
    /**
     * Follows the navigation argument, so the navigation bar colour is adjusted only when the
     * screen was opened from the start flow.
     */
    override val adjustNavBarColor: Boolean
        get() = args.isOpenedFromStart

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_reset_password, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).setText(R.string.forgot_password)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().popBackStack() }
        requireView().findViewById<Button>(R.id.button_reset_password).setOnClickListener {
            resetPassword()
        }
        // Starts dimmed; only the alpha changes and the click listener stays active, which is why
        // resetPassword repeats the email check itself.
        requireView().findViewById<Button>(R.id.button_reset_password).alpha = 0.5f
        if (arguments != null) {
            val email: String = args.email
            // An empty argument leaves the field blank and the button dimmed, while a non-empty
            // but invalid address is still filled in so the user can correct it.
            if (email.isNotEmpty()) {
                if (MainUtil.isValidEmailAddress(email)) {
                    requireView().findViewById<Button>(R.id.button_reset_password).alpha = 1f
                }
                requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.setText(email)
                // Puts the cursor after the prefilled text, for example at index 13 for a
                // 13-character address.
                requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.setSelection(email.length)
            }
        }
        requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val loginText: String = requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.text.toString()
                // The button is shown at full opacity only when the text is non-empty and passes
                // MainUtil.isValidEmailAddress; anything else animates it back to 0.5 over 200 ms.
                val enable: Boolean = loginText.isNotEmpty() && MainUtil.isValidEmailAddress(loginText)
                requireView().findViewById<Button>(R.id.button_reset_password).animate().alpha(if (enable) 1.0f else 0.5f).setDuration(200).start()
            }
        })
        requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            var handled = false
            // Only the Done action submits; returning false for other actions leaves them to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resetPassword()
                handled = true
            }
            handled
        }
        KeyboardUtils.showKeyboard(activity, requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        setTitle(R.string.forgot_password)
    }

    private fun resetPassword() {
        // Ignores repeated taps or Done presses while an earlier request is still pending.
        if (passwordResetTask != null) return

        val email: String = requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText.text.toString()
        if (!MainUtil.isValidEmailAddress(email)) {
            Log.d(TAG, "$email is not valid")
            showSnackbar(R.string.error_invalid_email)
            KeyboardUtils.showKeyboard(activity, requireView().findViewById<MaterialTextInputView>(R.id.textinputview_resetpassword_email).inputEditText)
            return
        }
        showSplash()
        passwordResetTask = object : ApiCallback<Void>() {
            override fun onResponse() {
                Log.d(TAG, "Password resets info has been sent. Email: $email")
                // When the fragment is no longer added, getString and the snackbar would need a
                // host, so only the pending marker is cleared.
                if (!isAdded) {
                    passwordResetTask = null
                    return
                }
                val message = getString(R.string.email_was_sent_to, email)
                showSnackbar(message)
                hideSplash()
                passwordResetTask = null
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't resets password. Reason: ${error.message}")
                if (!isAdded) {
                    passwordResetTask = null
                    return
                }
                hideSplash()
                // The splash is hidden before the error toast, so the user can retry; clearing the
                // field below re-enables resetPassword.
                error.showErrorToast(context)
                passwordResetTask = null
            }
        }
        val call: Call<Void> = BribeRiaApp.getApi().resetPassword(email)
        // The callback object was assigned just above, so the non-null assertion holds; the result
        // arrives later through onResponse or onError.
        call.enqueue(passwordResetTask!!)
    }
}
