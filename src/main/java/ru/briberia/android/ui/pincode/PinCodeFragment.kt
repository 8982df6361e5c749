/*
 * The fragment is a four-digit PIN keypad whose behaviour depends on the PinCode mode of its
 * destination: it can create, change or remove the stored PIN hash, or unlock one of several
 * protected screens. Each tap goes to onClick, which builds the code in pinView and hands it to
 * submitPin once it reaches four digits. submitPin compares hashPin's result with the value stored
 * under "pin_code" in PinStorage. For Create and Update it tracks which step the user is on
 * through the subtitle text and pendingPin. Outside Create mode, the action button opens a
 * sign-out dialog; confirming it registers a SignOutListener that, on success, clears the user and
 * the stored PIN.
 */
package ru.briberia.android.ui.pincode

import android.content.DialogInterface
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import auth.SignOutError
import auth.SignOutListener
import base.BaseFragment
import data.PinStorage
import data.UserRepository
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec
import navigation.Navigator
import org.koin.android.ext.android.get
import ru.briberia.android.BribeRiaApp
import ru.briberia.app.R
import ru.briberia.app.databinding.FragmentPinCodeBinding
import ru.briberia.core.navigation.Destination
import snackbar.showMessage
import utils.Logger
import utils.hide
import viewmodels.PinCodeViewModel

class PinCodeFragment :
    BaseFragment<FragmentPinCodeBinding>(R.layout.fragment_pin_code, FragmentPinCodeBinding::bind),
    View.OnClickListener {

    /**
     * These three are resolved from Koin lazily, so each lookup happens on its first use rather
     * than when the fragment is constructed.
     */
    private val navigator by lazy { get<Navigator>() }
    private val userRepository by lazy { get<UserRepository>() }
    private val pinStorage by lazy { get<PinStorage>() }

    /**
     * Holds the hash of the first entry in Create mode until the repeat step, where the second
     * hash is compared against it; it is reset to null on a mismatch.
     */
    private var pendingPin: String? = null
    /**
     * This is the PBE key material in hashPin and is the same on every call, so equal PINs with
     * the same salt give equal hashes that can be compared as strings.
     */
    private val passwordChars = "PBE_PASSWORD_PLACEHOLDER".toCharArray()
    /**
     * Non-null while a sign-out is pending; signOut returns early while it is set, and both
     * callbacks clear it so a later attempt can register again.
     */
    private var signOutListener: SignOutListener? = null
    /**
     * The view model is scoped to the activity, so other screens of that activity share it. It
     * stays null if no activity is attached, and every call through ?. is then skipped.
     */
    private var viewModel: PinCodeViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { viewModel = ViewModelProviders.of(it).get(PinCodeViewModel::class.java) }

        // Chats and Notifications lose the up icon, leaving nothing visible for the navigation
        // listener below to be triggered from.
        if ((destination as Destination.PinCode).mode is Destination.PinCode.Mode.Chats ||
            (destination as Destination.PinCode).mode is Destination.PinCode.Mode.Notifications
        ) {
            binding.toolbar.navigationIcon = null
        }
        binding.toolbar.setNavigationOnClickListener(::onNavigateUp)

        // Only Create, Update and Delete set a subtitle, and submitPin reads that subtitle to tell
        // which step of the Create or Update flow is active.
        when ((destination as Destination.PinCode).mode) {
            Destination.PinCode.Mode.Create -> {
                binding.titleView.setText(R.string.pin_code_title_create)
                binding.subtitleView.setText(R.string.pin_code_hint_create)
                binding.actionButton.hide()
            }
            Destination.PinCode.Mode.Update -> {
                binding.titleView.setText(R.string.pin_code_title_update)
                binding.subtitleView.setText(R.string.pin_code_hint_current)
            }
            Destination.PinCode.Mode.Delete -> {
                binding.titleView.setText(R.string.pin_code_title_delete)
                binding.subtitleView.setText(R.string.pin_code_hint_current)
            }
            Destination.PinCode.Mode.Chats -> binding.titleView.setText(R.string.pin_code_title_chats)
            Destination.PinCode.Mode.MyComments -> binding.titleView.setText(R.string.pin_code_title_my_comments)
            Destination.PinCode.Mode.MyEmotions -> binding.titleView.setText(R.string.pin_code_title_my_emotions)
            Destination.PinCode.Mode.Bookmarks -> binding.titleView.setText(R.string.pin_code_title_bookmarks)
            Destination.PinCode.Mode.Notifications -> binding.titleView.setText(R.string.pin_code_title_notifications)
            Destination.PinCode.Mode.MySecrets -> binding.titleView.setText(R.string.pin_code_title_my_secrets)
        }

        // The ten digit cells and the delete cell all share this fragment as their listener, and
        // onClick tells them apart by view id.
        intArrayOf(
            R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6, R.id.digit_7,
            R.id.digit_8, R.id.digit_9, R.id.digit_0, R.id.delete_digit
        ).forEach { id ->
            view.findViewById<LinearLayout>(id).setOnClickListener(this)
        }

        // In Create mode the action button was hidden above, so it gets no sign-out listener.
        if ((destination as Destination.PinCode).mode !is Destination.PinCode.Mode.Create) {
            binding.actionButton.setOnClickListener(::showSignOutDialog)
        }
    }

    /**
     * Encrypts the PIN's UTF-8 bytes with a PBE cipher keyed by passwordChars, salted with pinSalt
     * and using 20 iterations, then Base64-encodes the result. The output is deterministic for a
     * given PIN and salt, which submitPin relies on. A null PIN encrypts an empty array, and any
     * failure is rethrown unchecked to the caller.
     */
    fun hashPin(pin: String?): String {
        return try {
            val tmpPinBytes = pin?.toByteArray(Charset.forName("utf-8")) ?: byteArrayOf()
            val keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
            val key = keyFactory.generateSecret(PBEKeySpec(passwordChars))
            val pbeCipher = Cipher.getInstance("PBEWithMD5AndDES")
            pbeCipher.init(
                Cipher.ENCRYPT_MODE,
                key,
                PBEParameterSpec(
                    BribeRiaApp.pinSalt?.toByteArray(Charset.forName("utf-8")),
                    20
                )
            )
            // NO_WRAP keeps the encoded value on a single line, so it matches the stored string
            // exactly when compared in submitPin.
            String(
                Base64.encode(
                    pbeCipher.doFinal(tmpPinBytes),
                    Base64.NO_WRAP
                ), Charset.forName("utf-8")
            )
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * For example, if pinView shows "123", tapping digit_4 gives "1234" and submits at once;
     * further digit taps are then ignored. Delete on an empty field does nothing.
     */
    override fun onClick(view: View) {
        val pinCodeValue = binding.pinView.text.toString()
        when {
            view.id == R.id.delete_digit && pinCodeValue.isNotEmpty() -> binding.pinView.text = pinCodeValue.substring(0, pinCodeValue.length - 1)
            // A full four-digit field blocks further input until submitPin clears pinView or
            // navigates away.
            view.id == R.id.delete_digit || pinCodeValue.length >= 4 -> Unit
            else -> {
                val text = pinCodeValue + when (view.id) {
                    R.id.digit_1 -> '1'
                    R.id.digit_2 -> '2'
                    R.id.digit_3 -> '3'
                    R.id.digit_4 -> '4'
                    R.id.digit_5 -> '5'
                    R.id.digit_6 -> '6'
                    R.id.digit_7 -> '7'
                    R.id.digit_8 -> '8'
                    // Any other id maps to '0', which is correct only because digit_0 is the sole
                    // remaining registered cell that reaches this branch.
                    R.id.digit_9 -> '9'
                    else -> '0'
                }
                binding.pinView.text = text
                if (text.length == 4) {
                    submitPin(text)
                }
            }
        }
    }

    /**
     * Goes back before notifying the view model, so onPinSaved runs after this screen has been
     * left.
     */
    fun savePin(pinCodeHash: String) {
        pinStorage.put("pin_code", pinCodeHash)

        navigator.goBack()
        viewModel?.onPinSaved()
    }

    private fun signOut() {
        if (signOutListener != null) return

        signOutListener = object : SignOutListener {
            override fun onSuccess() {
                Logger.info(TAG, "Sign out has been success")
                signOutListener = null
                userRepository.clearUser()
                pinStorage.remove("pin_code")
                navigator.navigate(Destination.Login(false, true, false))
            }

            override fun onError(error: SignOutError) {
                Logger.error(TAG, "Can't sign out. Reason: ${error.message}")
                error.showError(context)
                signOutListener = null
            }
        }
        // Sign-out is driven only by setting this listener on the app-wide signOutManager; this
        // fragment makes no other call to start it.
        BribeRiaApp.appComponent.signOutManager.listener = signOutListener
    }

    private fun onNavigateUp(@Suppress("UNUSED_PARAMETER") view: View) {
        navigator.goBack()
    }

    private fun showSignOutDialog(unused: View) {
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.sign_out_dialog_title)
            .setMessage(R.string.sign_out_dialog_message)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.sign_out, ::onSignOut)
            .show()
    }

    private fun onSignOut(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, unused: Int) {
        signOut()
    }

    /**
     * The value returned is whatever the chosen branch yields, either showMessage's result or
     * Unit, and onClick ignores it.
     */
    fun submitPin(pinCode: String): Any {
        val pinCodeHash = hashPin(pinCode)
        val pinCodeValue = pinStorage.getString("pin_code")

        // An entry is rejected only when a PIN is already stored, the hash differs from it, and
        // the subtitle is not the new-PIN or repeat hint, since those steps are where a fresh PIN
        // is typed. With nothing stored, any entry passes.
        return if (pinCodeHash != pinCodeValue && pinCodeValue.isNotEmpty() && binding.subtitleView.text != getString(R.string.pin_code_hint_new) && binding.subtitleView.text != getString(R.string.pin_code_hint_repeat)) {
            binding.pinView.text = ""
            requireContext().showMessage(
                binding.root,
                getString(R.string.pin_code_wrong)
            )
        } else {
            // The view model learns the mode before the mode's action runs, including actions that
            // navigate away.
            viewModel?.onModeSelected((destination as Destination.PinCode).mode)
            when ((destination as Destination.PinCode).mode) {
                Destination.PinCode.Mode.Create -> when {
                    // For example, typing 1234 stores hash(1234) in pendingPin and shows the
                    // repeat hint. Typing 1234 again saves it, while typing 5678 returns to the
                    // create hint with pendingPin cleared.
                    binding.subtitleView.text == getString(R.string.pin_code_hint_repeat) -> when (pinCodeHash) {
                        pendingPin -> {
                            savePin(pinCodeHash)
                        }
                        else -> {
                            binding.subtitleView.setText(R.string.pin_code_hint_create)
                            binding.pinView.text = ""
                            pendingPin = null
                            requireContext().showMessage(
                                binding.root,
                                getString(R.string.pin_code_mismatch)
                            )
                        }
                    }
                    else -> {
                        pendingPin = pinCodeHash
                        binding.subtitleView.setText(R.string.pin_code_hint_repeat)
                        binding.pinView.text = ""
                    }
                }
                // The first correct entry of the current PIN switches to the new-PIN hint. The
                // next entry skips the wrong-PIN check because of that hint, and savePin stores
                // it.
                Destination.PinCode.Mode.Update -> when {
                    binding.subtitleView.text != getString(R.string.pin_code_hint_new) &&
                        pinCodeHash == pinStorage.getString("pin_code") -> {
                        binding.subtitleView.setText(R.string.pin_code_hint_new)
                        binding.pinView.text = ""
                    }
                    else -> savePin(pinCodeHash)
                }
                // Removes the hash directly rather than through savePin, so onPinSaved is not
                // called for Delete.
                Destination.PinCode.Mode.Delete -> {
                    pinStorage.remove("pin_code")
                    navigator.goBack()
                }
                Destination.PinCode.Mode.Chats -> {
                    navigator.navigate(Destination.Chats)
                }
                // These modes call goBack before navigate, unlike Chats and Notifications, which
                // navigate without leaving this screen first.
                Destination.PinCode.Mode.MyComments -> {
                    navigator.goBack()
                    navigator.navigate(
                        Destination.UserComments(userRepository.getCurrentUser().id),
                        Destination.Profile::class
                    )
                }
                Destination.PinCode.Mode.Bookmarks -> {
                    navigator.goBack()
                    navigator.navigate(Destination.Bookmarks(Destination.Bookmarks.Mode.MyBookmarks))
                }
                Destination.PinCode.Mode.Notifications -> {
                    navigator.navigate(Destination.Notifications)
                }
                Destination.PinCode.Mode.MyEmotions -> {
                    navigator.goBack()
                    navigator.navigate(
                        Destination.Feed(
                            Destination.Feed.Mode.UserEmotions(
                                userRepository.getCurrentUser().id
                            )
                        )
                    )
                }
                Destination.PinCode.Mode.MySecrets -> {
                    navigator.goBack()
                    navigator.navigate(Destination.Secrets(Destination.Secrets.Mode.MySecrets))
                }
            }
        }
    }

    companion object {
        /**
         * Tag used by the sign-out log lines in signOut's callbacks.
         */
        private val TAG = Logger.tagOf(PinCodeFragment::class.java)
    }
}
