/*
 * Shows an email registration form that either creates a new account or attaches an email and
 * password to the signed-in profile, depending on a flag passed in the fragment arguments. Input
 * is checked in checkEmail, which then shows a progress dialog and starts one of two API requests.
 * The callback fields double as in-flight guards, so a second tap does nothing while a request
 * runs. The fragment works either inside a DialogManager or as a full screen. For a sign-up, error
 * 122 signs the user out and then repeats the sign-up, and error 127 opens a captcha.
 */
package ru.briberia.android.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.auth.SignResponseModel;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.push.MyFcmListenerService;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.comments.PostCommentsActivity;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class EmailAuthFragment extends BaseFragment implements IDialogChild {
	private static final String KEY_CONNECT_EMAIL = "key_connect_email";

	public EditText emailView, emailSecondView, passwordView;
	public Button signUpView;
	/**
	 * Non-null while a sign-up request is in flight; checkEmail, signOut and emailSignUp all test
	 * it to avoid starting duplicates.
	 */
	private ApiCallback<SignResponseModel> emailSignUpTask;
	/**
	 * Cleared only in onError, so after a successful attach any further attach attempt from this
	 * instance is ignored.
	 */
	private ApiCallback<ProfileResponse> emailAttachingTask;
	private ApiCallback<Void> signOutTask;
	private DialogManager manager;
	private boolean isDialog = false;
	/**
	 * Set only by the sign-up success callback and returned from the password field's Done action.
	 */
	private boolean isSignUpSuccess = false;
	private boolean isConnectEmailType = false;   // If true this fragment connect email and pass to the account. FALSE = fragment for signup
	private ProgressDialog progressDialog;
	/**
	 * Captured by checkEmail and reused by the sign-up retry after sign-out and by the captcha
	 * screens.
	 */
	private String email, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{
			// Both flags default to false without arguments, which gives the full-screen sign-up
			// mode.
			final Bundle args = getArguments();
			if (args != null) {
				isDialog = args.getBoolean("key_is_dialog", false);
				isConnectEmailType = args.getBoolean(KEY_CONNECT_EMAIL, false);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_email_signup, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		{
			emailView = (EditText) findViewById(R.id.email);
			emailSecondView = (EditText) findViewById(R.id.email_second);
			passwordView = (EditText) findViewById(R.id.password);
			signUpView = (Button) findViewById(R.id.sign_up);
		}

		// The progress dialog is created here, so checkEmail can only run after the view exists.
		// It is not cancelable, so the user waits for a callback to dismiss it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(isConnectEmailType ? getString(R.string.email_connecting) : MainUtil.addEllipsis(R.string.registration));

		// Dialog mode needs manager to be non-null; getFragmentAsDialog supplies it through
		// setDialog.
		if (isDialog) {
			manager.setToolbarTitle(R.string.registration);

			final ViewGroup.LayoutParams layoutParams = signUpView.getLayoutParams();
			layoutParams.height = MainUtil.dp(40);
			signUpView.setLayoutParams(layoutParams);
		} else {
			// Full-screen mode adds a 20dp top margin to the form container instead of resizing
			// the button.
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((LinearLayout) findViewById(R.id.layout)).getLayoutParams();
			params.topMargin = MainUtil.dp(20);
			findViewById(R.id.layout).setLayoutParams(params);
		}

		if (isConnectEmailType) {
			signUpView.setText(R.string.connect_email);
		}

		signUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEmail();
			}
		});

		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkEmail();
					// Reports the Done action as consumed only once a sign-up has already
					// succeeded.
					return isSignUpSuccess;
				}
				return false;
			}
		});

		KeyboardUtils.showKeyboard(getActivity(), emailView);

		// Screen name is "Reg_Email", or "Reg_Email_Popup" in dialog mode.
		sendScreenName("Reg_Email" + (isDialog ? "_Popup" : ""));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!isDialog) {
			ViewUtil.viewShow(getToolbar());
			setTitle(R.string.registration);
			// The close icon replaces the up arrow only for a full-screen sign-up hosted in
			// ContainerActivity, not for the connect-email mode.
			if (activity instanceof ContainerActivity && !isConnectEmailType) {
				((ContainerActivity) activity).getOwnActionBar().setHomeAsUpIndicator(R.drawable.post_close);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard while the views are still attached, before the superclass tears them
		// down.
		KeyboardUtils.hideKeyboard(getActivity(), emailView);
		super.onDestroyView();
	}

	@Override
	public void setDialog(DialogManager manager) {
		this.manager = manager;
	}

//---------------------------------------------------------------- Methods ---------------------------------------------------------------------

	private void checkEmail() {
		if (emailSignUpTask != null) return;

		if (!emailView.getText().toString().equals(emailSecondView.getText().toString())) {
			showToast(R.string.mails_dont_match);
			return;
		} else {
			email = emailView.getText().toString();
		}

		password = passwordView.getText().toString();

		// The keyboard is hidden for all three fields before any validation toast is shown.
		for (EditText et : new EditText[]{emailView, emailSecondView, passwordView}) {
			KeyboardUtils.hideKeyboard(getContext(), et);
		}

		if (email.isEmpty()) {
			showToast(R.string.enter_email);
			return;
		}

		if (password.isEmpty()) {
			showToast(R.string.enter_pass);
			return;
		}

		// Six characters is the minimum: "12345" is rejected and "123456" passes.
		if (password.length() < 6) {
			showToast(R.string.error_small_pass);
			return;
		}

		if (!MainUtil.isValidEmailAddress(email)) {
			showToast(R.string.error_invalid_email);
			return;
		}

		// The dialog is shown only after every check passes; each request callback dismisses it.
		progressDialog.show();

		if (isConnectEmailType) {
			writeEmailAndPass();
		} else {
			emailSignUp();
		}
	}

	/**
	 * Attaches the entered email and password to the current user's profile
	 */
	private void writeEmailAndPass() {
		if (emailAttachingTask != null) {
			return;
		}

		// Builds the form fields with an anonymous HashMap subclass, using bracketed "user[...]"
		// keys.
		final Map<String, String> params = new HashMap<String, String>() {{
			put("user[email]", email);
			put("user[password]", password);
		}};

		emailAttachingTask = new ApiCallback<ProfileResponse>() {
			@Override
			public void onResponse(ProfileResponse result) {
				Log.i(TAG, "Email and pass were attached to account successful");

				// The stored token is replaced only when the response carries a non-empty one.
				if (result.user.authToken != null && !result.user.authToken.isEmpty()) {
					PrefsManager.save("auth_token", result.user.authToken);
				}
				UserManager.update(result.user);
				// Exceptions from the UI steps are swallowed, so the user update above still
				// stands if the screen has gone.
				try {
					progressDialog.dismiss();
					showToast(R.string.email_and_path_was_attached);
					openFragment(new AuthFragment());
				} catch (Exception ignored) {}
			}

			@Override
			public void onError(ApiError.Error e) {
				Log.e(TAG, "Email and pass weren't attached. Reason: " + e.message);
				emailAttachingTask = null;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Code 1 updates the menu and closes the host activity; the finally block ensures
				// finish runs even if updateMenu throws.
				if (e.code == 1) {
					e.showErrorToast(getContext());
					try {
						MainActivity.menuAdapter.updateMenu();
					} finally {
						getActivity().finish();
					}
				} else {
					e.showErrorToast(getContext());
				}
			}
		};
		BribeRiaApp.getApi().editProfile(params).enqueue(emailAttachingTask);
	}

	private void signOut() {
		// emailSignUp's onError clears emailSignUpTask before calling this, so that guard passes
		// on the 122 retry path.
		if (signOutTask == null && emailSignUpTask == null) {
			signOutTask = new ApiCallback<Void>() {
				@Override
				public void onResponse() {
					Log.i(TAG, "Sign out was success");
					signOutTask = null;
					// After local user data is cleared, the sign-up is repeated with the same
					// email and password.
					UserManager.clearUserInfo();
					emailSignUp();
				}

				@Override
				public void onError(ApiError.Error e) {
					Log.e(TAG, "Sign out wasn't success. Reason: " + e.message);
					signOutTask = null;
					// The progress dialog was already dismissed by the sign-up error, so only a
					// toast is shown here.
					e.showErrorToast(getContext());
				}
			};
			BribeRiaApp.getApi().signOut().enqueue(signOutTask);
		}
	}

	private void emailSignUp() {
		if (emailSignUpTask != null) return;

		emailSignUpTask = new ApiCallback<SignResponseModel>() {
			@Override
			public void onResponse(SignResponseModel result) {
				Log.i(TAG, "Email sign up was success: " + result.user);
				// The auth token is saved before the FCM token is sent, so the push registration
				// runs after the new session is stored.
				UserManager.update(result.user);
				BribeRiaApp.sendEvent("user", "reg", "email");
				PrefsManager.save("auth_token", result.token);
				MyFcmListenerService.getFcmTokenAndSendToServer("Auth");
				isSignUpSuccess = true;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Cleared before the UI work, so a failure below does not block a later sign-up.
				emailSignUpTask = null;

				try {
					showToast(getString(R.string.welcome, result.user.fullname));
					if (isDialog) {
						final Activity activity = getActivity();
						// In PostCommentsActivity the bottom panel is rebuilt; if the FAQ screen
						// is visible, post creation opens and this activity finishes.
						if (activity instanceof PostCommentsActivity) {
							((PostCommentsActivity) getActivity()).initBottomPanel();
							if (EmailAuthFragment.this.activity.getVisibleFragment() instanceof FAQFragment) {
								EmailAuthFragment.this.activity.openPostCreate();
								EmailAuthFragment.this.activity.finish();
							}
						}
						MainActivity.menuAdapter.updateMenu();
						// An unverified email opens the email actions screen inside the same
						// manager; otherwise the dialog closes.
						if (!result.user.verifiedEmail) {
							manager.openFragment(EmailActionsDialogFragment.newInstance(manager, 0));
						} else {
							manager.closeManager();
						}
					} else {
						// Full-screen mode restarts MainActivity, adding the email confirmation
						// dialog when the email is unverified, and finishes the current activity.
						final Intent intent = result.user.verifiedEmail ? MainActivity.open(getActivity()) : MainActivity.openAndShowEmailConfirmationDialog(getActivity());
						startActivity(intent);
						getActivity().finish();
					}

				} catch (Exception e) {
					Log.e(TAG, "Can't show dialog. Error: ", e);
				}
			}

			@Override
			public void onError(ApiError result) {
				Log.e(TAG, "Email sign up wasn't success. Reason: " + result.error.message);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				emailSignUpTask = null;

				// 122 triggers sign-out and a retry. 127 opens a captcha only when both the key
				// and the URL are non-empty; otherwise nothing is shown.
				if (result.error.code == 122) {
					signOut();
				} else if (result.error.code == 127) {
					// Show captcha
					if (result.captchaKey != null && !result.captchaKey.isEmpty() && result.captchaUrl != null && !result.captchaUrl.isEmpty()) {
						if (isDialog) {
							manager.openFragment(CaptchaFragment.getCaptcha(manager, result.captchaUrl, result.captchaKey, email, password));
						} else {
							// Outside dialog mode the captcha appears as a separate dialog with
							// the same email and password.
							DialogManager.getCaptchaDialog(result.captchaUrl, result.captchaKey, email, password).show(getFragmentManager(), DialogManager.TAG);
						}
					}
				} else {
					result.error.showErrorToast(getContext());
				}
			}
		};
		// The sign-up request is sent with an empty map as its ref argument.
		final Map<String, String> ref = Collections.emptyMap();
		BribeRiaApp.getApi().signUpByEmail(email, password, ref).enqueue(emailSignUpTask);
	}

//---------------------------------------------------------------- Main --------------------------------------------------------------------

	public static EmailAuthFragment getFragmentAsDialog(DialogManager manager) {
		// The manager is set on the instance directly, while only the dialog flag travels in the
		// arguments read by onCreate.
		final EmailAuthFragment emailSignUp = new EmailAuthFragment();
		emailSignUp.setDialog(manager);
		final Bundle args = new Bundle();
		args.putBoolean("key_is_dialog", true);
		emailSignUp.setArguments(args);
		return emailSignUp;
	}

	public static EmailAuthFragment connectEmailToProfile() {
		// Only the connect flag is set, so this instance runs full screen and attaches credentials
		// instead of signing up.
		final EmailAuthFragment emailSignUp = new EmailAuthFragment();
		final Bundle args = new Bundle();
		args.putBoolean(KEY_CONNECT_EMAIL, true);
		emailSignUp.setArguments(args);
		return emailSignUp;
	}
}
