/*
 * Runs the sign-in screen, offering email and password, VK and Facebook sign-in through the
 * helpers of BaseAuthFragment. onViewCreated binds the lateinit views and wires the listeners, so
 * no listener can run before those fields are set. Email sign-in goes through dataCheck to
 * emailSignIn. VK sign-in launches the VK auth activity, and the getContent callback passes the
 * token to vkSignIn. One shared TextWatcher fades the sign-in button using areCredentialsValid,
 * which applies the same rules as dataCheck.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import ru.briberia.android.R
import ru.briberia.android.ui.widgets.MaterialTextInputView
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.extensions.processResult
import ru.briberia.android.utils.navigation.authNavOptions

class SignInFragment : BaseAuthFragment() {

    private lateinit var emailView: MaterialTextInputView
    private lateinit var passwordView: MaterialTextInputView
    private lateinit var signInButton: Button
    private lateinit var resetPassword: Button
    private lateinit var vkSignIn: Button
    private lateinit var fbSignIn: Button
    /**
     * Navigation arguments. isOpenedFromStart sets the nav bar colour and is passed on to the
     * password-reset screen.
     */
    private val args: SignInFragmentArgs by navArgs()

    override val adjustStatusBarColor: Boolean
        get() = true

    /**
     * lazy delays reading args until the first access, when the fragment's arguments are attached.
     */
    override val adjustNavBarColor: Boolean by lazy {
        args.isOpenedFromStart
    }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. Results other than Success or Failed are ignored.
     */
    private val getContent =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val result = it.processResult()
            if (result is VKAuthenticationResult.Success) {
                Log.d(
                    "VkObserver",
                    "VK result: email: ${result.token.email}; id: ${result.token.userId}"
                )
                // The numeric user id is turned into a String to match vkSignIn's signature, as
                // onSuccessVKLogin also does.
                vkSignIn(result.token.accessToken, result.token.userId.value.toString())
            } else if (result is VKAuthenticationResult.Failed) {
                // On failure the splash is hidden before the generic error snackbar is shown.
                hideSplash()
                showSnackbar(R.string.error)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_sign_in, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.title) as TextView).setText(R.string.sign_in)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        // Casts throw ClassCastException if the layout declares a different view type under these
        // ids.
        emailView = findViewById(R.id.email) as MaterialTextInputView
        passwordView = findViewById(R.id.password) as MaterialTextInputView

        signInButton = findViewById(R.id.email_sign_in) as Button
        resetPassword = findViewById(R.id.pass_resets) as Button
        vkSignIn = findViewById(R.id.vk_sign_in) as Button
        fbSignIn = findViewById(R.id.fb_sign_in) as Button

        signInButton.setOnClickListener { dataCheck() }
        resetPassword.setOnClickListener {
            // Passes the email text as currently typed, possibly empty, together with
            // isOpenedFromStart.
            navigateTo(
                SignInFragmentDirections
                    .actionSignInToPasswordResets(emailView.inputEditText.text.toString())
                    .setIsOpenedFromStart(args.isOpenedFromStart),
                authNavOptions
            )
        }

        vkSignIn.setOnClickListener {
            val launcher = VK.getVKAuthActivityResultContract()
            val intent =
                launcher.createIntent(requireContext(), arrayListOf(VKScope.OFFLINE))
            // Clears every flag the VK contract set on the intent before launching it.
            intent.flags = 0
            getContent.launch(intent)
        }
        fbSignIn.setOnClickListener { loginWithFB() }

        // Dims the sign-in button until the entered credentials look valid
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // With a password of "12345" the alpha is 0.5. With "123456" and a valid email it
                // becomes 1.
                val alpha = if (areCredentialsValid()) 1f else 0.5f
                signInButton.animate().alpha(alpha).setDuration(200L).start()
            }
        }

        // The same watcher is on both fields, so editing either one re-checks both values.
        passwordView.inputEditText.addTextChangedListener(watcher)
        emailView.inputEditText.addTextChangedListener(watcher)

        // Only the Done action submits. Returning false for other actions leaves them to default
        // handling.
        passwordView.inputEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dataCheck()
                true
            } else {
                false
            }
        }
        sendScreenName("Auth")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        setTitle(R.string.enter)
    }

    /**
     * Uses the same six-character minimum and email check as dataCheck.
     */
    private fun areCredentialsValid(): Boolean {
        val email = emailView.inputEditText.text.toString()
        val password = passwordView.inputEditText.text.toString()
        return (password.length >= 6 && email.isNotEmpty() && MainUtil.isValidEmailAddress(email))
    }

    /**
     * Hides the keyboard first, then reports only the first failing check, in this order: empty
     * email, empty password, password shorter than 6, invalid email. For example, an empty email
     * with password "1" shows only enter_email.
     */
    private fun dataCheck() {
        val email = emailView.inputEditText.text.toString()
        val password = passwordView.inputEditText.text.toString()
        KeyboardUtils.hideKeyboard(context, emailView)
        KeyboardUtils.hideKeyboard(context, passwordView)
        if (email.isNotEmpty()) {
            if (password.isNotEmpty()) {
                if (password.length >= 6) {
                    if (MainUtil.isValidEmailAddress(email)) {
                        emailSignIn(email, password)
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
     * Callback from the base class after a Facebook login. It forwards the token to the backend
     * sign-in.
     */
    override fun onSuccessFacebookLogin(accessToken: String) {
        fbSignIn(accessToken)
    }

    /**
     * Same as the VK result path above, for logins the base class completes itself.
     */
    override fun onSuccessVKLogin(accessToken: String, userId: String) {
        vkSignIn(accessToken, userId)
    }

    companion object {
        const val TAG = "SignInFragment"
        fun newInstance() = SignInFragment()
    }
}
