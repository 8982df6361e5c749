/*
 * Loads the current user's profile on launch and routes from the result. On success it saves a
 * non-empty auth token, updates UserManager and opens main. A no-auth error removes the stored
 * token and opens auth. Any other error shows a tappable long message, and a tap starts loading
 * again. profileTask doubles as the in-flight marker; it is cleared in both callbacks before
 * navigating or showing the error.
 */
package ru.briberia.android.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_legacy_launch.*
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.push.PushNotification
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil

class LegacyLaunchFragment : BaseFragment(), LoadingStates {

    /**
     * Non-null only while a request is pending; loadProfile returns early then, so taps during
     * loading start no second request.
     */
    private var profileTask: ApiCallback<ProfileResponse>? = null
    private var pushNotification: PushNotification? = null

    private val TAG = Log.getNormalizedTag(LegacyLaunchFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_legacy_launch, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments cannot throw inside this block; a missing key leaves pushNotification
        // null.
        arguments?.let {
            pushNotification = requireArguments().getParcelable("notification_key")
        }
        // Loading starts at once; after an error a tap on the error text or the deer retries.
        val listener = View.OnClickListener { loadProfile() }
        deer.setOnClickListener(listener)
        error_text.setOnClickListener(listener)
        loadProfile()
    }

    private fun loadProfile() {
        if (profileTask != null) return
        showLoading()
        profileTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                Log.d(TAG, "Profile was loaded successful. " + response.user.fullname)
                // Cleared first so that a retry tap can start a new request after an error.
                profileTask = null
                // A null or empty token keeps whatever token is already stored.
                if (response.user.authToken?.isNotEmpty() == true) {
                    PrefsManager.save("auth_token", response.user.authToken)
                }
                UserManager.update(response.user)
                navigateTo(R.id.action_legacyLaunch_to_main)
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't load profile. Reason: ${error.message}")
                profileTask = null
                // Only code 1 leads to auth; banned, unverified and all other codes show the
                // retryable error.
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    // Удаляем auth token и переходим к экрану авторизации
                    PrefsManager.remove("auth_token")
                    navigateTo(R.id.action_legacyLaunch_to_auth)
                } else {
                    // Другая ошибка, показываем ошибку
                    showError(error)
                }
            }
        }
        // The !! holds because profileTask was just assigned; enqueue is asynchronous, so a
        // callback arrives later.
        BribeRiaApp.getApi().getMyProfile().enqueue(profileTask!!)
    }

    override fun showLoading() {
        ViewUtil.viewHide(error_text)
        ViewUtil.viewShow(progress_bar)
    }

    override fun showError(error: ApiError.Error) {
        // The true flag appends the tap-to-repeat text, which matches the click listeners set on
        // this view and the deer.
        error_text.text = error.getLongMessage(true)
        ViewUtil.viewHide(progress_bar)
        ViewUtil.viewShow(error_text)
    }
}
