/*
 * Shared sign-in and sign-up logic for the auth screens. Email, VK and Facebook requests go to the
 * app API, and each success passes through postAuth. postAuth logs analytics, stores the user,
 * sends the FCM token and posts the new state to the activity-scoped AuthViewModel. onViewCreated
 * observes that state and then calls proceedWithAuth, opens the profile or pops the auth graph,
 * depending on the start flag read from the arguments. Some server errors trigger a sign-out
 * first, after which signOut replays the requested social sign-in or sign-up with the saved token.
 */
package ru.briberia.android.ui.auth

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.models.profile.User
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.push.MyFcmListenerService
import ru.briberia.android.ui.CanProceedWithAuth
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.extensions.observe

/**
 * Subclasses supply the screen and implement the two social-login hooks, while the request helpers
 * below handle API calls, dialogs, splash visibility and navigation.
 */
abstract class BaseAuthFragment : BaseFragment(), CanProceedWithAuth {

	/**
	 * Read from the arguments in onViewCreated; when true, a successful auth goes to
	 * proceedWithAuth instead of the profile or back-stack navigation.
	 */
	protected var isOpenedFromStart = false

	/**
	 * Non-null while a sign-out request is in flight, so signOut returns early and repeated calls
	 * send one request; both callbacks reset it.
	 */
	private var signOutTask: ApiCallback<Void>? = null

	/**
	 * Scoped to the activity, so every auth fragment in it shares one AuthViewModel and sees state
	 * posted by another.
	 */
	private val authVm: AuthViewModel by activityViewModels {
		val api = BribeRiaApp.getApi()
		AuthViewModel.Factory(api)
	}
	/**
	 * Created on first use; the Facebook login flow delivers its result through this manager to
	 * the callback registered in initFacebookCallbacks.
	 */
	private val callbackManager: CallbackManager by lazy {
		CallbackManager.Factory.create()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		arguments?.let {
			isOpenedFromStart = it.getBoolean(OPENED_FROM_START_KEY, false)
		}
		// The state is destructured as (authorized, isNewUser, user); unauthorized updates, such
		// as the one signOut posts, cause no action here.
		authVm.authStateUpdates().observe(this) { (authorized, isNewUser, user) ->
			if(authorized) {
				if(isOpenedFromStart) {
					proceedWithAuth(isNewUser)
				} else {
					// With a user, the profile screen opens with that user and a flag to show it
					// as the own profile; without one, the back stack is popped up to and
					// including the auth destination.
					user?.let {
						navigateTo(R.id.action_sign_in_to_profile, bundleOf(Pair("user", it), Pair("isNeedToShowMyProfile", true)))
					} ?: findNavController().popBackStack(R.id.auth, true)
				}
			}
		}
		initFacebookCallbacks()
	}

	private fun initFacebookCallbacks() {
		// Registered on the shared LoginManager each time the view is created; every outcome hides
		// the splash, and only success passes the access token string on to the subclass.
		LoginManager.getInstance().registerCallback(callbackManager,
				object : FacebookCallback<LoginResult> {
					override fun onSuccess(loginResult: LoginResult) {
						Log.d(TAG, "Login to FB was success")
						hideSplash()
						onSuccessFacebookLogin(loginResult.accessToken.token)
					}

					override fun onCancel() {
						Log.d(TAG, "FB login has been canceled")
						hideSplash()
					}

					override fun onError(exception: FacebookException) {
						Log.e(TAG, "Login to FB wasn't success", exception)
						hideSplash()
						showSnackbar(R.string.error)
					}
				}
		)
	}

	/**
	 * Receives the token string from the Facebook success callback above.
	 */
	abstract fun onSuccessFacebookLogin(accessToken: String)

	/**
	 * Subclasses receive the VK token and user id here; vkSignIn and vkSignUp both take them as
	 * (token, userId).
	 */
	abstract fun onSuccessVKLogin(accessToken: String, userId: String)

	/**
	 * Common finish for every successful auth. authType picks the analytics event, and the
	 * sign-ups (1, 3, 5) also send the complete-registration event with the method name. Any other
	 * value throws before the user is stored. After that the user is saved, the FCM token is sent
	 * with tag Auth, the splash is hidden and the authorized state is posted for the observer in
	 * onViewCreated.
	 */
	protected fun postAuth(user: User, authType: Int) {
		when (authType) {
			EMAIL_SIGN_IN -> {
				Log.d(TAG, "Sign in by Email has been success")
				BribeRiaApp.sendEvent("user", "auth", "email")
			}
			EMAIL_SIGN_UP -> {
				Log.d(TAG, "Sign up by Email has been success")
				BribeRiaApp.sendEvent("user", "reg", "email")
				val bundle = Bundle(1)
				bundle.putString("fb_registration_method", "email")
				BribeRiaApp.sendFBEvent("fb_mobile_complete_registration", bundle)
			}
			VK_SIGN_IN -> {
				Log.d(TAG, "Sign in by VK has been success")
				BribeRiaApp.sendEvent("user", "auth", "vk")
			}
			VK_SIGN_UP -> {
				Log.d(TAG, "Sign up by VK has been success")
				BribeRiaApp.sendEvent("user", "reg", "vk")
				val bundle = Bundle(1)
				bundle.putString("fb_registration_method", "vk")
				BribeRiaApp.sendFBEvent("fb_mobile_complete_registration", bundle)
			}
			FB_SIGN_IN -> {
				Log.d(TAG, "Sign in by FB has been success")
				BribeRiaApp.sendEvent("user", "auth", "fb")
			}
			FB_SIGN_UP -> {
				Log.d(TAG, "Sign up by FB has been success")
				BribeRiaApp.sendEvent("user", "reg", "fb")
				val bundle = Bundle(1)
				bundle.putString("fb_registration_method", "fb")
				BribeRiaApp.sendFBEvent("fb_mobile_complete_registration", bundle)
			}
			else -> throw IllegalArgumentException("Wrong auth type")
		}
		UserManager.update(user)
		MyFcmListenerService.getFcmTokenAndSendToServer("Auth")
		hideSplash()
		authVm.updateAuthState(isAuthorized = true, user = user)
	}

	protected fun loginWithFB() {
		LoginManager.getInstance().apply {
			// The cast throws unless the activity implements ActivityResultRegistryOwner; only the
			// public_profile read permission is requested.
			logInWithReadPermissions(requireActivity() as ActivityResultRegistryOwner, callbackManager, listOf("public_profile"))
		}
	}

	/**
	 * postAction names the auth to repeat after the session closes, and NONE navigates up instead.
	 * For example, signOut(FB_SIGN_UP, token) ends by calling fbSignUp(token).
	 */
	protected fun signOut(postAction: Int = NONE, authToken: String? = null, userId: String? = null) {
		if (signOutTask != null) return

		showSplash()
		signOutTask = object : ApiCallback<Void>() {
			override fun onResponse() {
				Log.d(TAG, "Sign out has been success.")
				authVm.updateAuthState(isAuthorized = false, user = null)
				UserManager.clearUserInfo()
				// Cleared on both outcomes so a later signOut call is not blocked by the guard.
				signOutTask = null
				hideSplash()
				// Once the old session is closed, continue with the requested auth action
				when (postAction) {
					NONE -> findNavController().navigateUp()
					// The VK replays need both token and userId, and the Facebook ones need the
					// token; a null or empty value throws inside the response callback instead of
					// sending a request.
					VK_SIGN_IN -> { if(authToken.isNullOrEmpty() || userId.isNullOrEmpty()) throw IllegalArgumentException("authToken and userId are required for auth with VK"); vkSignIn(authToken, userId) }
					VK_SIGN_UP -> { if(authToken.isNullOrEmpty() || userId.isNullOrEmpty()) throw IllegalArgumentException("authToken and userId are required for auth with VK"); vkSignUp(authToken, userId) }
					FB_SIGN_IN -> { if(authToken.isNullOrEmpty()) throw IllegalArgumentException("authToken is required for auth with FB"); fbSignIn(authToken) }
					FB_SIGN_UP -> { if(authToken.isNullOrEmpty()) throw IllegalArgumentException("authToken is required for auth with FB"); fbSignUp(authToken) }
				}
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "Can't sign out. Reason: ${error.message}")
				hideSplash()
				error.showErrorToast(context)
				signOutTask = null
			}
		}
		// signOutTask was assigned just above, so the non-null assertion holds here.
		BribeRiaApp.getApi().signOut().enqueue(signOutTask!!)
	}

	protected fun fbSignIn(token: String) {
		showSplash()
		BribeRiaApp.getApi().signInByFB(token).enqueue(object : ApiCallback<ProfileResponse>() {
			override fun onResponse(response: ProfileResponse) {
				hideSplash()
				postAuth(response.user, FB_SIGN_IN)
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "FB Sign in wasn't success. Reason: ${error.message}")
				hideSplash()
				// Code 113 shows a dialog whose positive button opens the sign-up screen; when
				// mainActivity is null no dialog appears.
				if(error.code == 113) {
					mainActivity?.let {
						AlertDialog.Builder(it, R.style.AppAlertDialog)
								.setTitle(error.getTitle())
								.setMessage(R.string.account_not_found)
								.setCancelable(true)
								.setNeutralButton(R.string.cancel, null)
								.setPositiveButton(R.string.sign_up) { _, _ -> navigateTo(R.id.action_sign_in_to_sign_up) }
								.show()
					}
				} else {
					error.showErrorToast(context)
				}
			}
		})
	}

	protected fun fbSignUp(token: String) {
		showSplash()
		BribeRiaApp.getApi().signUpByFB(token).enqueue(object : ApiCallback<ProfileResponse>() {
			override fun onResponse(response: ProfileResponse) {
				hideSplash()
				postAuth(response.user, FB_SIGN_UP)
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "Sign up with Facebook wasn't success. Reason: ${error.message}")
				hideSplash()
				if (error.code == 122) {
					// Code 122 signs out first, then repeats the FB sign-up with the same token.
					signOut(FB_SIGN_UP, token)
				} else if (error.code == 125) {
					mainActivity?.let {
						AlertDialog.Builder(it, R.style.AppAlertDialog)
								.setTitle(error.getTitle())
								.setMessage(getString(R.string.user_with_this_account_is_exit, getString(R.string.fb)))
								.setCancelable(true)
								.setNeutralButton(R.string.cancel, null)
								.setPositiveButton(R.string.enter) { _, _ -> fbSignIn(token) }
								.show()
					}
				} else {
					error.showErrorToast(context)
				}
			}
		})
	}

	protected fun vkSignIn(token: String, userId: String) {
		showSplash()
		BribeRiaApp.getApi().signInByVK(userId, token).enqueue(object : ApiCallback<ProfileResponse>() {
			// The splash is not hidden here because postAuth hides it.
			override fun onResponse(response: ProfileResponse) {
				postAuth(response.user, VK_SIGN_IN)
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "Sign in by VK hasn't success. Reason: ${error.message}")
				hideSplash()
				// Code 114 offers VK sign-up with the same token and user id.
				if(error.code == 114) {
					mainActivity?.let {
						AlertDialog.Builder(it, R.style.AppAlertDialog)
								.setTitle(error.getTitle())
								.setMessage(R.string.account_not_found)
								.setCancelable(true)
								.setNeutralButton(R.string.cancel, null)
								.setPositiveButton(R.string.sign_up) { _, _ -> vkSignUp(token, userId)}
								.show()
					}
				} else {
					error.showErrorToast(context)
				}
			}
		})
	}

	protected fun vkSignUp(token: String, userId: String) {
		showSplash()
		// The API call takes (token, userId), while signInByVK above takes userId first.
		BribeRiaApp.getApi().signUpByVK(token, userId).enqueue(object : ApiCallback<ProfileResponse>() {
			override fun onResponse(response: ProfileResponse) {
				postAuth(response.user, VK_SIGN_UP)
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "Sign up with VK hasn't success. Reason: ${error.message}")
				hideSplash()
				when (error.code) {
					// Code 122 closes the current session through signOut, which then replays
					// vkSignUp with the same token and user id.
					122 -> signOut(VK_SIGN_UP, token, userId)
					126 ->
						mainActivity?.let {
							AlertDialog.Builder(it, R.style.AppAlertDialog)
									.setTitle(error.getTitle())
									.setMessage(getString(R.string.user_with_this_account_is_exit, getString(R.string.vk)))
									.setCancelable(true)
									.setNeutralButton(R.string.cancel, null)
									.setPositiveButton(R.string.sign_in) { _, _ -> vkSignIn(token, userId)}
									.show()
						}
					else -> error.showErrorToast(context)
				}
			}
		})
	}

	protected fun emailSignIn(email: String, password: String) {
		showSplash()
		BribeRiaApp.getApi().signInByEmail(email, password).enqueue(object : ApiCallback<ProfileResponse>() {
			override fun onResponse(response: ProfileResponse) {
				// The stored feed settings status is removed before the signed-in user is
				// recorded.
				PrefsManager.remove("feed_settings_status")
				postAuth(response.user, EMAIL_SIGN_IN)
			}

			override fun onError(error: ApiError.Error) {
				Log.e(TAG, "Can't sign in. Reason: ${error.message}")
				hideSplash()
				error.showErrorToast(context)
			}
		})
	}

	protected fun emailSignUp(email: String, password: String) {
		showSplash()
		// An empty map is sent as the third argument. This callback's onError receives the whole
		// ApiError, which carries captcha data alongside the inner error.
		BribeRiaApp.getApi().signUpByEmail(email, password, emptyMap()).enqueue(object : ApiCallback<ProfileResponse>() {
						override fun onResponse(response: ProfileResponse) {
							postAuth(response.user, EMAIL_SIGN_UP)
						}

						override fun onError(error: ApiError) {
							Log.e(TAG, "Email sign up wasn't success. Reason: ${error.error?.message}")
							hideSplash()
							// The captcha dialog needs code 127, a non-empty captcha key and URL,
							// and a fragment manager. For example, code 127 with an empty URL
							// falls through to the toast.
							val hasCaptchaKey = !error.captchaKey.isNullOrEmpty()
							val hasCaptchaUrl = !error.captchaUrl.isNullOrEmpty()
							val fragmentManager = fragmentManager
							// Code 122 signs out, passing EMAIL_SIGN_IN as the post action.
							if (error.error != null && error.error?.code == 122) {
								signOut(EMAIL_SIGN_IN)
							} else if (error.error?.code == 127 && hasCaptchaKey && hasCaptchaUrl && fragmentManager != null) {
								val dialog = DialogManager
										.getCaptchaDialog(error.captchaUrl, error.captchaKey, email, password)
								// The dialog gets the captcha URL and key along with the entered
								// email and password.
								dialog.show(fragmentManager, DialogManager.TAG)
							} else {
								// When the inner error is null, no toast is shown.
								error.error?.showErrorToast(context)
							}
						}
					})
	}

	companion object {
		const val TAG = "BaseAuthFragment"

		const val OPENED_FROM_START_KEY = "isOpenedFromStart"

		/**
		 * Auth type codes used by postAuth and signOut; the sign-up codes are the odd values.
		 */
		const val EMAIL_SIGN_IN = 0
		const val EMAIL_SIGN_UP = 1
		const val VK_SIGN_IN = 2
		const val VK_SIGN_UP = 3
		const val FB_SIGN_IN = 4
		const val FB_SIGN_UP = 5

		/**
		 * Post action with no follow-up auth, so signOut only navigates up.
		 */
		const val NONE = -1
	}
}
