/*
 * Shows which sign-in methods (email, VK, Facebook) are linked to the current user's account, and
 * lets the user link or detach each one. onResume and every server response call
 * checkAccountStatus, which reads the user from UserManager into three cached fields and sets the
 * matching status texts and switches. Clicks go through onClick to one handler per method, and
 * that handler reads the cached fields. If the method is unlinked, the handler starts linking. If
 * it is linked, the handler first checks that another method remains, then confirms and detaches
 * it through the API. The VK login result comes back through an activity-result launcher. Facebook
 * linking starts from the onSuccessFacebookLogin override.
 */
package ru.briberia.android.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.rey.material.widget.Switch
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.extensions.forEach
import ru.briberia.android.utils.extensions.processResult
import ru.briberia.android.utils.showDialog

/**
 * The fragment is the single click listener for every interactive view and dispatches on view id,
 * so a row layout and its switch trigger the same handler.
 */
class AccountLinksFragment : BaseAuthFragment(), View.OnClickListener {
    private lateinit var emailStatusView: AppCompatTextView
    private lateinit var vkStatusView: AppCompatTextView
    private lateinit var fbStatusView: AppCompatTextView
    private lateinit var registrationEmailBtn: Switch
    private lateinit var registrationVkBtn: Switch
    private lateinit var registrationFbBtn: Switch
    private lateinit var deleteAccount: TextView
    /**
     * These are a snapshot of UserManager.me(), refreshed only in checkAccountStatus, and null
     * means that method is not linked. The registrationWith* handlers read them to choose between
     * linking and detaching, and to detect the last remaining method.
     */
    private var email: String? = null
    private var vkName: String? = null
    private var fbName: String? = null
    /**
     * This is non-null only while a Facebook link request is in flight, so it guards
     * connectProfileWithFB against a second submission. Both callbacks clear it.
     */
    private var connectWithFBTask: ApiCallback<ProfileResponse>? = null
    /**
     * All three kinds of detach share this one guard, so only one detach request of any kind can
     * be in flight at a time.
     */
    private var detachAuthMethodTask: ApiCallback<ProfileResponse>? = null

    /**
     * It is registered as a property initializer so the launcher exists before the fragment
     * reaches the lifecycle state after which registerForActivityResult is no longer allowed.
     */
    private val getContent: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (val result = result.processResult()) {
            is VKAuthenticationResult.Success -> {
                Log.d(
                    "VkObserver",
                    "VK result: email: ${result.token.email}; id: ${result.token.userId}"
                )
                // The numeric VK user id is turned into a String because connectProfileWithVK
                // sends all its parameters as a string map.
                onSuccessVKLogin(result.token.accessToken, result.token.userId.value.toString())
            }

            is VKAuthenticationResult.Failed -> {
                // The splash is hidden here only on failure; on success the VK account is linked
                // through onSuccessVKLogin.
                hideSplash()
                showSnackbar(R.string.error)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_account_links, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        emailStatusView = requireView().findViewById(R.id.registration_status)
        vkStatusView = requireView().findViewById(R.id.vk_status)
        fbStatusView = requireView().findViewById(R.id.fb_status)

        registrationEmailBtn = requireView().findViewById(R.id.registration)
        registrationVkBtn = requireView().findViewById(R.id.registration_vk)
        registrationFbBtn = requireView().findViewById(R.id.registration_fb)

        deleteAccount = requireView().findViewById(R.id.deleteAccount)

        // The three switches and the three row layouts are wired to the same listener, so tapping
        // either part of a row behaves the same way.
        arrayOf<View>(
            registrationEmailBtn,
            registrationVkBtn,
            registrationFbBtn,
            requireView().findViewById(R.id.email_layout),
            requireView().findViewById(R.id.vk_layout),
            requireView().findViewById(R.id.fb_layout),
            requireView().findViewById(R.id.sign_out),
            deleteAccount,
        ).forEach {
            it.setOnClickListener(this@AccountLinksFragment)
        }

        sendScreenName("Profile Access")
    }

    /**
     * The status is rebuilt entirely from UserManager.me(), so after UserManager.update the screen
     * matches the server response. For each method, a non-null value is shown and checks its
     * switch, and null shows a fixed text in text_secondary colour and unchecks the switch.
     */
    private fun checkAccountStatus() {
        email = UserManager.me().email
        vkName = UserManager.me().vkName
        fbName = UserManager.me().fbName

        if (email != null) {
            emailStatusView.text = email
            registrationEmailBtn.isChecked = true
        } else {
            emailStatusView.text =
                Text("Не выставлены").color(getColor(requireContext(), R.color.text_secondary))
            registrationEmailBtn.isChecked = false
        }

        if (vkName != null) {
            vkStatusView.text = vkName
            registrationVkBtn.isChecked = true
        } else {
            vkStatusView.text =
                Text("Не установлен").color(getColor(requireContext(), R.color.text_secondary))
            registrationVkBtn.isChecked = false
        }

        if (fbName != null) {
            fbStatusView.text = fbName
            registrationFbBtn.isChecked = true
        } else {
            fbStatusView.text =
                Text("Не установлен").color(getColor(requireContext(), R.color.text_secondary))
            registrationFbBtn.isChecked = false
        }
    }

    /**
     * There are three outcomes. With no email, it navigates to the email-link screen. With email
     * as the only method, the block alert appears. Otherwise a confirmation dialog opens. Example:
     * email set, vkName set, fbName null leads to the dialog, and "yes" calls
     * detachAuthMethod(R.string.email).
     */
    private fun registrationWithEmail() {
        if (email == null) {
            navigateTo(AccountLinksFragmentDirections.actionAccountLinksToEmailLinkFragment())
        } else {
            // The account must keep at least one sign-in method, so detaching the only linked one
            // is refused.
            if (fbName == null && vkName == null) {
                showBlockAlert(registrationEmailBtn)
            } else {
                AlertDialog.Builder(requireActivity(), R.style.AppAlertDialog)
                    .setMessage(resources.getString(R.string.detach_email_and_pass))
                    .setCancelable(true)
                    .setOnCancelListener { registrationEmailBtn.isChecked = true }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        registrationEmailBtn.isChecked = true
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        detachAuthMethod(R.string.email)
                    }
                    .show()
            }
        }
    }

    /**
     * When VK is unlinked, this launches the VK SDK auth activity with the OFFLINE scope, and the
     * result arrives in getContent. When VK is linked, it follows the same last-method check and
     * confirmation as email.
     */
    private fun registrationWithVK() {
        if (vkName == null) {
            getContent.launch(
                VK.getVKAuthActivityResultContract().createIntent(
                    requireContext(),
                    arrayListOf(VKScope.OFFLINE)
                ).apply {
                    // This clears whatever intent flags createIntent set, so the auth activity is
                    // started with none.
                    flags = 0
                }
            )
        } else {
            if (email == null && fbName == null) {
                showBlockAlert(registrationVkBtn)
            } else {
                AlertDialog.Builder(requireActivity(), R.style.AppAlertDialog)
                    .setMessage(
                        resources.getString(
                            R.string.detach_social_network,
                            resources.getString(R.string.vk)
                        )
                    )
                    .setCancelable(true)
                    .setOnCancelListener { registrationVkBtn.isChecked = true }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        registrationVkBtn.isChecked = true
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        detachAuthMethod(R.string.vk)
                    }
                    .show()
            }
        }
    }

    /**
     * When Facebook is unlinked, no login is started here: an access-denied dialog is shown and
     * the switch stays off. When Facebook is linked, detaching follows the same rules as the other
     * methods.
     */
    private fun registrationWithFB() {
        if (fbName == null) {
            requireContext().showDialog(
                getString(R.string.error),
                getString(R.string.access_denied_social_network),
                "",
                getString(R.string.ok),
                true,
                { },
                { it.dismiss() }
            )
            // Nothing was linked, so the switch is reset to unchecked.
            registrationFbBtn.isChecked = false
        } else {
            if (email == null && vkName == null) {
                showBlockAlert(registrationFbBtn)
            } else {
                AlertDialog.Builder(requireActivity(), R.style.AppAlertDialog)
                    .setMessage(
                        resources.getString(
                            R.string.detach_social_network,
                            resources.getString(R.string.fb)
                        )
                    )
                    .setCancelable(true)
                    .setOnCancelListener { registrationFbBtn.isChecked = true }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        registrationFbBtn.isChecked = true
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        detachAuthMethod(R.string.fb)
                    }
                    .show()
            }
        }
    }

    /**
     * The switch is set back to checked before the dialog because the method stays linked. The
     * dialog's single button has a null listener, so it only closes the dialog.
     */
    private fun showBlockAlert(btn: Switch) {
        btn.setCheckedImmediately(true)
        AlertDialog.Builder(requireActivity(), R.style.AppAlertDialog)
            .setMessage(R.string.cant_delete_all_profile_connects)
            .setCancelable(true)
            .setPositiveButton(R.string.good, null)
            .show()
    }

    /**
     * socialNetwork is a string resource id used as a selector. R.string.vk calls unlinkVK,
     * R.string.fb calls unlinkFB, and R.string.email sends an editProfile request that blanks the
     * email and password.
     */
    private fun detachAuthMethod(socialNetwork: Int) {
        if (detachAuthMethodTask != null) {
            return
        }
        showSplash()
        detachAuthMethodTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                // The user is updated before the guard is cleared and before checkAccountStatus,
                // so the refreshed switches reflect the server's new state.
                UserManager.update(response.user)
                detachAuthMethodTask = null

                checkAccountStatus()
                hideSplash()
            }

            override fun onError(error: ApiError.Error) {
                detachAuthMethodTask = null
                // hideSplash runs only when the fragment is still added, because the response can
                // arrive after the fragment has been detached.
                if (isAdded) hideSplash()
                // ERROR_NO_AUTH finishes the hosting activity. Any other error shows a toast and
                // re-reads the status from UserManager, which reverts the switch to its unchanged
                // state.
                when (error.code) {
                    ApiError.ERROR_NO_AUTH -> {
                        activity?.finish()
                    }

                    else -> {
                        error.showErrorToast(context)
                        checkAccountStatus()
                    }
                }
            }
        }

        when (socialNetwork) {
            R.string.vk ->
                BribeRiaApp.getApi()
                    .unlinkVK()
                    .enqueue(detachAuthMethodTask!!)

            R.string.fb ->
                BribeRiaApp.getApi()
                    .unlinkFB()
                    .enqueue(detachAuthMethodTask!!)

            R.string.email ->
                BribeRiaApp.getApi()
                    .editProfile(mapOf("user[email]" to "", "user[password]" to ""))
                    .enqueue(detachAuthMethodTask!!)
        }
    }

    /**
     * The rewrite flag adds "rewrite"="1" to the request. Example: the first call sends {token}.
     * The server answers with code 203, the user taps resume, and the second call sends {token,
     * rewrite=1}.
     */
    private fun connectProfileWithFB(accessToken: String, rewrite: Boolean) {
        if (connectWithFBTask != null) {
            return
        }
        showSplash()

        connectWithFBTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                UserManager.update(response.user)
                connectWithFBTask = null
                hideSplash()
                checkAccountStatus()
            }

            override fun onError(error: ApiError.Error) {
                // The guard is cleared before the 203 dialog appears, so the retry from its resume
                // button passes the check at the top of this method.
                connectWithFBTask = null
                if (isAdded) hideSplash()
                when (error.code) {
                    ApiError.ERROR_NO_AUTH -> {
                        error.showErrorToast(context)
                        activity?.finish()
                    }

                    // the network is already attached to another account
                    203 -> {
                        AlertDialog.Builder(requireActivity(), R.style.AppAlertDialog)
                            .setMessage(
                                resources.getString(
                                    R.string.social_network_already_attached,
                                    getString(R.string.fb)
                                )
                            )
                            .setCancelable(true)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.resume) { _, _ ->
                                connectProfileWithFB(accessToken, true)
                            }
                            .show()
                    }

                    else -> {
                        error.showErrorToast(context)
                    }
                }
            }
        }
        BribeRiaApp.getApi()
            .connectProfileWithFB(
                if (rewrite) {
                    mapOf("token" to accessToken, "rewrite" to "1")
                } else {
                    mapOf("token" to accessToken)
                }
            )
            .enqueue(connectWithFBTask!!)
    }

    /**
     * The params map is an anonymous HashMap sized for its at most three entries. It is filled in
     * an init block, and "rewrite" is added only on a retry.
     */
    private fun connectProfileWithVK(token: String, userId: String, rewrite: Boolean) {
        val sendParams = object : HashMap<String, String>(3) {
            init {
                put("token", token)
                put("user_id", userId)
                if (rewrite) put("rewrite", "1")
            }
        }
        // The callback here is an anonymous object with no guard field. On success, it updates the
        // user, hides the splash and refreshes the status, in that order.
        BribeRiaApp.getApi().connectProfileWithVK(sendParams).enqueue(object :
            ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                UserManager.update(response.user)
                hideSplash()
                checkAccountStatus()
            }

            override fun onError(error: ApiError.Error) {
                when (error.code) {
                    ApiError.ERROR_NO_AUTH -> {
                        error.showErrorToast(context)
                        activity?.finish()
                    }

                    // the network is already attached to another account
                    203 -> {
                        AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
                            .setMessage(
                                resources.getString(
                                    R.string.social_network_already_attached,
                                    getString(R.string.vk)
                                )
                            )
                            .setCancelable(true)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.resume) { _, _ ->
                                connectProfileWithVK(token, userId, true)
                            }
                            .show()
                    }

                    else -> {
                        error.showErrorToast(context)
                    }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The toolbar title is set when the options menu is created.
        setTitle(R.string.account)
    }

    override fun onResume() {
        super.onResume()
        // The status is re-read on every resume, so returning from the email-link screen shows the
        // newly set email.
        checkAccountStatus()
    }

    override fun onSuccessFacebookLogin(accessToken: String) {
        // A fresh login always starts without rewrite, and rewrite is only added after the 203
        // prompt.
        connectProfileWithFB(accessToken, false)
    }

    override fun onSuccessVKLogin(accessToken: String, userId: String) {
        connectProfileWithVK(accessToken, userId, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.deleteAccount ->
                navigateTo(R.id.action_account_links_to_deleteAccountFragment)

            R.id.registration,
            R.id.email_layout ->
                registrationWithEmail()

            R.id.registration_fb,
            R.id.fb_layout ->
                registrationWithFB()

            R.id.registration_vk,
            R.id.vk_layout ->
                registrationWithVK()

            // Signing out needs confirmation. The neutral button has a null listener, so it only
            // closes the dialog, and signOut runs only on "yes".
            R.id.sign_out -> {
                AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
                    .setTitle(R.string.sign_out)
                    .setMessage(R.string.do_you_really_want_to_leave)
                    .setCancelable(true)
                    .setNeutralButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        signOut()
                    }
                    .show()
            }
        }
    }
}
