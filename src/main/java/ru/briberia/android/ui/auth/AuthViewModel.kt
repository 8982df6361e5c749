/*
 * Holds the latest authentication state for the UI and publishes it as AuthEvent values through
 * LiveData. Callers pass an optional user to updateAuthState: with a user, the event is built and
 * posted at once; without one, the profile is fetched from the Api and the event is posted from
 * the callback. Either path first clears UserManager and, once a user is known, hands it to
 * UserManager.update. Screens observe authStateUpdates() and get an instance through the nested
 * Factory, which supplies the Api.
 */
package ru.briberia.android.ui.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.models.profile.User
import ru.briberia.android.network.Api
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.utils.Log

class AuthViewModel(
    private val api: Api
) : ViewModel() {

    /**
     * Private mutable source; outside code only sees the read-only view returned by
     * authStateUpdates().
     */
    private val authStateUpdates =
        MutableLiveData<AuthEvent>()

    fun updateAuthState(
        isAuthorized: Boolean = false,
        user: User?
    ) {
        // Runs before either branch, so the old user is gone even when the later profile fetch
        // fails.
        UserManager.clearUserInfoFromPrefsAndMemory()

        if (user == null) {
            // no user passed, load the profile from the server
            viewModelScope.launch {
                api.getMyProfile()
                    .enqueue(object : ApiCallback<ProfileResponse>() {
                        override fun onResponse(response: ProfileResponse) {
                            Log.d("AuthViewModel", "Profile was loaded successful. ${response.user.fullname}")
                            UserManager.update(response.user)
                            // check if email address exists & is not verified
                            val shouldShowEmailConfirmationDialog =
                                response.user?.email.let { !it.isNullOrEmpty() } && response.user?.verifiedEmail == false
                            authStateUpdates.value = AuthEvent(
                                isAuthorized = isAuthorized,
                                shouldShowEmailConfirmationDialog = shouldShowEmailConfirmationDialog,
                                user = response.user
                            )
                        }

                        override fun onError(error: ApiError.Error) {
                            Log.e("AuthViewModel", "Can't load profile. Reason: ${error.message}")
                            // Only a no-auth error posts an event, with user null because this
                            // branch runs only without one; other errors post nothing, so
                            // observers keep the last state.
                            if (error.code == ApiError.ERROR_NO_AUTH) {
                                authStateUpdates.value = AuthEvent(
                                    isAuthorized = false,
                                    shouldShowEmailConfirmationDialog = false,
                                    user = user
                                )
                            }
                        }
                    })
            }
        } else {
            UserManager.update(user)

            // check if email address exists & is not verified
            val shouldShowEmailConfirmationDialog =
                user.email.let { !it.isNullOrEmpty() } && !user.verifiedEmail
            authStateUpdates.value = AuthEvent(
                isAuthorized = isAuthorized,
                shouldShowEmailConfirmationDialog = shouldShowEmailConfirmationDialog,
                user = user
            )
        }
    }

    fun authStateUpdates(): LiveData<AuthEvent> = authStateUpdates

    class Factory(private val api: Api) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AuthViewModel(api) as T
        }
    }
}
