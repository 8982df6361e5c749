/*
 * Shows a screen where the user can delete their account after confirming in a dialog. Confirming
 * sends the deleteAccount request with a callback kept in deleteAccountTask, which also blocks a
 * second request while one is pending. On success the user info is cleared, the host activity is
 * restarted through triggerRebirth and MainViewModel is told to go home; on error the splash is
 * hidden and a toast is shown.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import retrofit2.Call
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.MainViewModel
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.other.PinCodeViewModel
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.extensions.triggerRebirth

class DeleteAccountFragment : BaseFragment() {

    companion object {
        const val TAG = "DeleteAccountFragment"
    }

    private lateinit var deleteAccount: TextView
    /**
     * Non-null while a delete request is in flight; reset to null when a response or a non-null
     * error arrives.
     */
    private var deleteAccountTask: ApiCallback<ProfileResponse>? = null

    private val mainVm: MainViewModel by activityViewModels()
    private val pinCodeVm: PinCodeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_delete_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        initButtons()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initViews(root: View) {
        deleteAccount = root.findViewById(R.id.deleteAccount)
    }

    private fun initButtons() {
        // Runs from onViewCreated, after the view exists; the toolbar's back arrow pops this
        // screen.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        deleteAccount.setOnClickListener {
            showAlertDialog()
        }
    }

    private fun showAlertDialog() {
        AlertDialog.Builder(requireContext(), R.style.AppAlertDialog)
            .setTitle(R.string.delete_account_dialog_title)
            .setMessage(R.string.delete_account_dialog_text)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.delete_account_dialog_confirm_btn) { dialog, _ ->
                dialog.dismiss()
                // The request starts only from the positive button; cancel, back or tapping
                // outside just closes the dialog.
                initDeleteAccount()
            }
            .show()
    }

    private fun initDeleteAccount() {
        if (deleteAccountTask != null) {
            return
        }

        showSplash()

        // Held for the response, which may arrive after this fragment is detached.
        val hostActivity = requireActivity()
        // Read now, while attached: the activityViewModels delegate needs the activity and would
        // throw once the fragment is detached.
        val vm = mainVm

        deleteAccountTask = object : ApiCallback<ProfileResponse>() {

            override fun onError(error: ApiError.Error?) {
                if (error != null) {
                    Log.e(TAG, "Email and pass weren't attached. Reason: ${error.message}")
                    deleteAccountTask = null
                    // Guarded by isAdded because the callback may run after the fragment has left
                    // its activity.
                    if (isAdded) hideSplash()
                    error.showErrorToast(context)
                }
            }

            override fun onResponse(response: ProfileResponse) {
                if (isAdded) hideSplash()
                deleteAccountTask = null
                // Clears the user, then restarts the activity held above and asks the shared
                // MainViewModel to go home; none of these steps needs this fragment attached.
                UserManager.clearUserInfo()
                hostActivity.triggerRebirth()
                vm.goToHome()
            }
        }

        val call: Call<ProfileResponse> = BribeRiaApp.getApi().deleteAccount()
        call.enqueue(deleteAccountTask!!)
    }
}
