/*
 * Registers a new account by email and password, through VK, or through Facebook, using helpers
 * from BaseAuthFragment. For the email path, a shared text watcher dims or brightens the email
 * button as the fields change, and the button or the keyboard's Done action runs checkEmail, which
 * either shows a snackbar for the first rule that fails or calls emailSignUp. For the VK path, the
 * button launches the VK auth intent through getContent, whose callback passes the token to
 * vkSignUp on success. Views are looked up through requireView on every use, so these methods only
 * work while the fragment's view exists.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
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
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.extensions.openPrivacyPolicy
import ru.briberia.android.utils.extensions.openUserAgreement
import ru.briberia.android.utils.extensions.processResult

class SignUpFragment : BaseAuthFragment() {
    private val args: SignUpFragmentArgs by navArgs()

    override val adjustStatusBarColor = true

    /**
     * Lazy, so the navigation arguments are read on first use rather than while the fragment is
     * being constructed; the nav bar is adjusted only when the screen was opened from the start
     * flow.
     */
    override val adjustNavBarColor: Boolean by lazy { args.isOpenedFromStart }

    /**
     * Registered as a field initializer, so the launcher exists before the fragment starts, which
     * registerForActivityResult requires; the raw activity result is turned into a VK
     * authentication result by processResult.
     */
    private val getContent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (val vkResult = result.processResult()) {
            is VKAuthenticationResult.Success -> {
                Log.d(
                    "VkObserver",
                    "VK result: email: ${vkResult.token.email}; id: ${vkResult.token.userId}"
                )
                // The numeric VK user id is turned into a string so this call matches
                // onSuccessVKLogin, which hands vkSignUp the same pair.
                vkSignUp(vkResult.token.accessToken, vkResult.token.userId.value.toString())
            }
            is VKAuthenticationResult.Failed -> {
                // On failure the splash is hidden and a generic error snackbar is shown; no
                // sign-up call is made.
                hideSplash()
                showSnackbar(R.string.error)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).setText(R.string.registration)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<Button>(R.id.email_sign_up).setOnClickListener {
            checkEmail()
        }
        requireView().findViewById<Button>(R.id.vk_sign_up).setOnClickListener {
            // Only the offline scope is requested. The flags the contract set are cleared before
            // the intent goes through getContent, so the result returns to the callback above.
            val intent = VK.getVKAuthActivityResultContract().createIntent(requireContext(), arrayListOf(VKScope.OFFLINE))
            intent.flags = 0
            getContent.launch(intent)
        }
        requireView().findViewById<Button>(R.id.fb_sign_up).setOnClickListener {
            loginWithFB()
        }
        val mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val isValid = isAuthenticationCredentialsAreValid()
                // This only changes how the button looks, fading it to half opacity over 200 ms
                // when the fields are invalid. The button stays clickable, so checkEmail still
                // checks the fields and reports errors.
                requireView().findViewById<Button>(R.id.email_sign_up).animate().alpha(if (isValid) 1f else 0.5f).setDuration(200).start()
            }
        }
        requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email).inputEditText.addTextChangedListener(mTextWatcher)
        requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email_repeat).inputEditText.addTextChangedListener(mTextWatcher)
        requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_password).inputEditText.addTextChangedListener(mTextWatcher)
        // Done on the password field submits like the email button. Returning true consumes that
        // action, and any other action returns false so the default handling still runs.
        requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_password).inputEditText.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                checkEmail()
                return@setOnEditorActionListener true
            }
            false
        }
        requireView().findViewById<AppCompatTextView>(R.id.description).apply {
            // Without a link movement method, taps on the clickable spans built below would not
            // reach their handlers.
            movementMethod = LinkMovementMethod.getInstance()
            text = TextUtils.concat(
                "Регистрируясь, вы принимаете\n",
                Text("пользовательское соглашение, ")
                    .color(getColor(requireContext(), R.color.auth_control_activated))
                    .clickable(null, { _, _, _ ->
                        context.openUserAgreement()
                    }, false),
                "а также\n",
                Text("политику конфиденциальности")
                    .color(getColor(requireContext(), R.color.auth_control_activated))
                    .clickable(null, { _, _, _ ->
                        context.openPrivacyPolicy()
                    }, false)
            )
        }
        sendScreenName("Reg")
    }

    private fun isAuthenticationCredentialsAreValid(): Boolean {
        val email = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email).inputEditText.text.toString()
        val emailRepeat = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email_repeat).inputEditText.text.toString()
        val password = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_password).inputEditText.text.toString()

        val passwordIsOk = password.length >= 6
        val emailIsOk = email.isNotEmpty() && email == emailRepeat && MainUtil.isValidEmailAddress(email)

        return emailIsOk && passwordIsOk
    }

    /**
     * Checks run in a fixed order and stop at the first failure: email mismatch, empty email,
     * empty password, password shorter than 6, bad email format. A mismatch returns before the
     * keyboard is hidden. For example, x, x and abcdef pass the length check, then fail the format
     * check and show error_invalid_email.
     */
    private fun checkEmail() {
        val email = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email).inputEditText.text.toString()
        val emailRepeat = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email_repeat).inputEditText.text.toString()
        if (email != emailRepeat) {
            showSnackbar(R.string.mails_dont_match)
            return
        }
        val password = requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_password).inputEditText.text.toString()
        val edits = listOf(
            requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email).inputEditText,
            requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_email_repeat).inputEditText,
            requireView().findViewById<MaterialTextInputView>(R.id.textview_signup_password).inputEditText
        )
        // The keyboard is hidden for every field before any of the snackbars below appear.
        edits.forEach { KeyboardUtils.hideKeyboard(context, it) }
        if (email.isEmpty()) {
            showSnackbar(R.string.enter_email)
        } else {
            if (password.isEmpty()) {
                showSnackbar(R.string.enter_pass)
            } else {
                if (password.length < 6) {
                    showSnackbar(R.string.error_small_pass)
                } else {
                    if (MainUtil.isValidEmailAddress(email)) {
                        emailSignUp(email, password)
                    } else {
                        showSnackbar(R.string.error_invalid_email)
                    }
                }
            }
        }
    }

    /**
     * A successful Facebook login on this screen creates an account with the token through
     * fbSignUp.
     */
    override fun onSuccessFacebookLogin(accessToken: String) {
        fbSignUp(accessToken)
    }

    /**
     * Lets a VK token delivered through the base class take the same vkSignUp path as the
     * getContent callback.
     */
    override fun onSuccessVKLogin(accessToken: String, userId: String) {
        vkSignUp(accessToken, userId)
    }

    companion object {
        const val TAG = "SignUpFragment"
    }
}
