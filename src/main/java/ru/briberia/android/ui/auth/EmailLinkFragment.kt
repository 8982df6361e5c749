/*
 * Attaches an email and password to the signed-in account. The Attach button and the keyboard's
 * Done action both call checkEmail, which validates the form and shows a snackbar for the first
 * failed check. Valid input goes to writeEmailAndPass, which sends one editProfile request. While
 * that request is pending, the emailAttachingTask field blocks repeat submissions. On success the
 * user is updated and the screen navigates up; on error the field is cleared so the form can be
 * sent again.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.widgets.MaterialTextInputView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil

class EmailLinkFragment : BaseAuthFragment() {
    override val adjustStatusBarColor = true

    private lateinit var emailView: MaterialTextInputView
    private lateinit var emailSecondView: MaterialTextInputView
    private lateinit var passwordView: MaterialTextInputView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_email_link, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailView = requireView().findViewById(R.id.email)
        emailSecondView = requireView().findViewById(R.id.email_repeat)
        passwordView = requireView().findViewById(R.id.password)

        requireView().findViewById<View>(R.id.attach_email).setOnClickListener { checkEmail() }

        // The Done key on the password field submits just like the button. Returning true consumes
        // that action; any other action returns false and keeps its default handling.
        passwordView.inputEditText.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                checkEmail()
                return@OnEditorActionListener true
            }
            false
        })
        KeyboardUtils.showKeyboard(
                activity, emailView.inputEditText)
        sendScreenName("Reg_Email")
    }

    /**
     * Social-login results are ignored on this screen.
     */
    override fun onSuccessFacebookLogin(accessToken: String) {}
    override fun onSuccessVKLogin(accessToken: String, userId: String) {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        setTitle(R.string.registration)
    }

    private fun checkEmail() {
        val email = emailView.inputEditText.text.toString()
        // This check returns before the keyboards are hidden, so a mismatch leaves the keyboard
        // open for correction.
        if (email != emailSecondView.inputEditText.text.toString()) {
            showSnackbar(R.string.mails_dont_match)
            return
        }
        val password = passwordView.inputEditText.text.toString()
        val views: Array<View> = arrayOf(emailView.inputEditText, emailSecondView.inputEditText, passwordView.inputEditText)
        for (v in views) {
            KeyboardUtils.hideKeyboard(context, v)
        }
        if (email.isNotEmpty()) {
            if (password.isNotEmpty()) {
                if (password.length >= 6) {
                    if (MainUtil.isValidEmailAddress(email)) {
                        writeEmailAndPass(email, password)
                    } else {
                        showSnackbar(R.string.error_invalid_email)
                    }
                } else {
                    showSnackbar(R.string.error_small_pass)
                }
            } else {
                showSnackbar(R.string.enter_pass)
            }
        } else {
            showSnackbar(R.string.enter_email)
        }
    }

    /**
     * Stays non-null while a request is in flight and acts as the guard against duplicate
     * submissions.
     */
    private var emailAttachingTask: ApiCallback<ProfileResponse>? = null

    private fun writeEmailAndPass(email: String, password: String) {
        // A second tap while a request is pending is ignored.
        if (emailAttachingTask != null) {
            return
        }
        showSplash()

        emailAttachingTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                Log.d(TAG, "Email and pass were attached to account successful")
                UserManager.update(response.user)
                // The user update above runs even if the fragment has lost its activity by the
                // time the response arrives; the UI steps are skipped in that case.
                if (activity != null) {
                    hideSplash()
                    showSnackbar(R.string.email_and_path_was_attached)
                    findNavController().navigateUp()
                }
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Email and pass weren't attached. Reason: ${error.message}")
                emailAttachingTask = null
                hideSplash()
                // Both branches show the toast. ERROR_NO_AUTH also closes the hosting activity.
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    error.showErrorToast(context)
                    activity?.finish()
                } else {
                    error.showErrorToast(context)
                }
            }
        }

        // The request sends the fields as form keys user[email] and user[password]. The callback
        // was assigned just above, so the !! does not throw here.
        BribeRiaApp.getApi()
                .editProfile(mapOf(
                        "user[email]" to email,
                        "user[password]" to password))
                .enqueue(emailAttachingTask!!)
    }

    companion object {
        const val TAG = "EmailLinkFragment"
    }
}
