/*
 * Shows which sign-in methods (email, VK, Facebook) are linked to the current account and lets the
 * user link, unlink or sign out. Each time the fragment resumes, checkAccountStatus copies
 * UserManager.me() into the email, vkName and fbName fields and updates the labels and switches.
 * Click handlers then use those cached fields to decide between linking and unlinking. Linking
 * email opens another fragment, VK starts the VK SDK login, and Facebook goes through
 * LoginManager, whose result reaches connectWithFB. Each server request keeps its callback in a
 * field that blocks a second request until the first completes, and all requests share one
 * progress dialog.
 */
package ru.briberia.android.ui.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rey.material.widget.Switch;
import com.vk.sdk.VKSdk;

import java.util.Collections;
import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;

/**
 * <p>This fragment is used to setup authentication methods</p>
 */
@SuppressWarnings("ConstantConditions")
public class AuthFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tag used for every log call in this class.
	 */
	public static final String TAG = Log.getNormalizedTag(AuthFragment.class);

	/**
	 * The Facebook login result reaches the callback registered in onViewCreated only if activity
	 * results are passed to this manager; it is null until onViewCreated runs.
	 */
	public CallbackManager callbackManager;

	private TextView emailStatusView, VKStatusView, FBStatusView;

	//Текущий email, имя VK и nаme Facebook текущего аккаунта
	private String email, vkName, fbName;

	//Кнопки
	private Switch registrationEmailBtn, registrationVkBtn, registrationFbBtn;

	/**
	 * One dialog is reused for sign-out, Facebook linking and detaching, and its message is reset
	 * before each show.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Non-null while a sign-out request is in flight, so signOut ignores repeated taps; both
	 * outcomes set it back to null.
	 */
	private ApiCallback<Void> signOutTask;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_auth_status, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		emailStatusView = (TextView) findViewById(R.id.registration_status);
		VKStatusView = (TextView) findViewById(R.id.vk_status);
		FBStatusView = (TextView) findViewById(R.id.fb_status);

		registrationEmailBtn = (Switch) findViewById(R.id.registration);
		registrationVkBtn = (Switch) findViewById(R.id.registration_vk);
		registrationFbBtn = (Switch) findViewById(R.id.registration_fb);
		// Each switch and its surrounding row are wired to the same handler, so tapping either one
		// runs the same branch in onClick.
		for (View clickable : new View[] { registrationEmailBtn, registrationVkBtn, registrationFbBtn, findViewById(R.id.email_layout), findViewById(R.id.vk_layout), findViewById(R.id.fb_layout), findViewById(R.id.sign_out) }) {
			clickable.setOnClickListener(this);
		}

		progressDialog = new ProgressDialog(getContext(), R.style.AppAlertDialog);

		sendScreenName("Profile Access");

		// A fresh callback manager is created and registered each time the view is created,
		// replacing the one from any earlier view.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.i(TAG, "Login to FB was success");

				// The first attempt is sent without rewrite; a rewrite attempt happens only after
				// the server error handled in connectWithFB.
				connectWithFB(loginResult.getAccessToken().getToken(), false);

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException exception) {
				// A failed Facebook login only logs and shows a generic error toast; no request
				// reaches the server.
				Log.e(TAG, "Login to FB wasn't success", exception);
				showToast(R.string.error);
			}
		});

	}

	/**
	 * A null field means the method is not linked. In that case its label shows placeholder text
	 * in the lock color and its switch is unchecked. A non-null value is shown as the label and
	 * checks the switch.
	 */
	private void checkAccountStatus() {

		email = UserManager.me().email;
		vkName = UserManager.me().vkName;
		fbName = UserManager.me().fbName;

		if (email != null) {
			emailStatusView.setText(email);
			registrationEmailBtn.setChecked(true);
		}
		else {
			emailStatusView.setText(new Text("Не выставлены").color(getColor(getContext(), R.color.lock)));
			registrationEmailBtn.setChecked(false);
		}

		if (vkName != null) {
			VKStatusView.setText(vkName);
			registrationVkBtn.setChecked(true);
		}
		else {
			VKStatusView.setText(new Text("Не установлен").color(getColor(getContext(), R.color.lock)));
			registrationVkBtn.setChecked(false);
		}

		if (fbName != null) {
			FBStatusView.setText(fbName);
			registrationFbBtn.setChecked(true);
		}
		else {
			FBStatusView.setText(new Text("Не установлен").color(getColor(getContext(), R.color.lock)));
			registrationFbBtn.setChecked(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		setTitle(R.string.account);
	}

	@Override
	public void onClick(View view) {
		// Each auth method has two ids that route to one handler: the switch itself and its row.
		switch (view.getId()) {
			case R.id.registration:
			case R.id.email_layout:
				registrationWithEmail();
				break;
			case R.id.registration_vk:
			case R.id.vk_layout:
				registrationWithVK();
				break;
			case R.id.registration_fb:
			case R.id.fb_layout:
				registrationWithFB();
				break;
			case R.id.sign_out:
				// Sign-out asks for confirmation first; only the positive button calls signOut,
				// and cancel does nothing.
				new AlertDialog.Builder(getContext(), R.style.AppAlertDialog)
						.setTitle(R.string.sign_out)
						.setMessage(R.string.do_you_really_want_to_leave)
						.setCancelable(true)
						.setNeutralButton(R.string.cancel, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								signOut();
							}
						}).show();
				break;
		}
	}


	/**
	 * The progress dialog is made non-cancelable so the user stays on this screen until the
	 * request answers.
	 */
	private void signOut() {
		if (signOutTask != null) {
			return;
		}

		progressDialog.setMessage(MainUtil.addEllipsis(R.string.sign_out));
		progressDialog.setCancelable(false);
		progressDialog.show();

		signOutTask = new ApiCallback<Void>() {
			@Override
			public void onResponse() {
				Log.i(TAG, "Sign out was success");
				// The guard is cleared before the local user data is wiped.
				signOutTask = null;

				UserManager.clearUserInfo();

				BribeRiaApp.sendEvent("user", "logout");

				// The finally block closes the activity even if the menu update or dismissing the
				// dialog throws.
				try {
					MainActivity.menuAdapter.updateMenu();

					progressDialog.dismiss();
				} finally {
					getActivity().finish();
				}
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Sign out wasn't success. Reason: " + error.message);
				signOutTask = null;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// On failure the user stays signed in and the screen stays open; only a toast
				// explains the error.
				error.showErrorToast(getContext());
			}
		};

		BribeRiaApp.getApi().signOut().enqueue(signOutTask);
	}

	/**
	 * Unlinking is allowed only if another method stays linked. For example, with email set,
	 * vkName null and fbName set, this shows the detach dialog. If fbName were also null, it would
	 * show the block alert instead.
	 */
	private void registrationWithEmail() {
		if (email == null) {
			openFragment(EmailAuthFragment.connectEmailToProfile());
		}
		else {
			//проверяем, если не будет vk и fb то на отвязку идет блок
			if (fbName == null && vkName == null) {
				showBlockAlert(registrationEmailBtn);
			}
			else {
				new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
						.setMessage(getResources().getString(R.string.detach_email_and_pass))
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog leaves email linked, so the switch is put
								// back to checked to match.
								registrationEmailBtn.setChecked(true);
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							// user doesn't want to detach
							public void onClick(DialogInterface dialog, int id) {
								registrationEmailBtn.setChecked(true);
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The request is sent only after the user confirms.
						detachAuthMethod(R.string.email);
					}
				}).show();
			}
		}
	}


	private void registrationWithVK() {
		if (vkName == null) {
			// Starts the VK sign-in flow with the offline scope; this fragment does not process
			// the outcome itself, and onResume later refreshes the displayed state.
			VKSdk.login(getActivity(), "offline");
		}
		else {
			// Same rule as for email: VK can be detached only while email or Facebook stays
			// linked.
			if (email == null && fbName == null) {
				showBlockAlert(registrationVkBtn);
			}
			else {
				new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
						.setMessage(getResources().getString(R.string.detach_social_network, getResources().getString(R.string.vk)))
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Dismissing without choosing keeps VK linked, so the switch is
								// restored.
								registrationVkBtn.setChecked(true);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					// user doesn't want to detach
					public void onClick(DialogInterface dialog, int id) {
						registrationVkBtn.setChecked(true);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						detachAuthMethod(R.string.vk);
					}
				}).show();
			}
		}
	}

	private void registrationWithFB() {
		if (fbName == null) {
			// Requests only the public profile permission; success continues in the callback
			// registered in onViewCreated.
			LoginManager.getInstance().logInWithReadPermissions(getActivity(), Collections.singletonList("public_profile"));
		}
		else {
			// Facebook can be detached only if email or VK would remain.
			if (email == null && vkName == null) {
				showBlockAlert(registrationFbBtn);
			}
			else {
				new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
						.setMessage(getResources().getString(R.string.detach_social_network, getResources().getString(R.string.fb)))
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								registrationFbBtn.setChecked(true);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					// user doesn't want to detach
					public void onClick(DialogInterface dialog, int id) {
						registrationFbBtn.setChecked(true);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						detachAuthMethod(R.string.fb);
					}
				}).show();
			}
		}
	}

	/**
	 * Re-checks the switch without animation, because the method the user tried to remove stays
	 * linked.
	 */
	private void showBlockAlert(Switch result) {
		result.setCheckedImmediately(true);
		new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
				.setMessage(R.string.cant_delete_all_profile_connects)
				.setCancelable(true)
				.setPositiveButton(R.string.good, null).show();
	}

	//привязка Facebook для продолжения на существующем аккаунте
	private ApiCallback<ProfileResponse> connectWithFBTask;

	/**
	 * The rewrite flag adds "rewrite"="1" to the request. The guard field drops repeated calls
	 * while a request is pending.
	 */
	private void connectWithFB(final String accessToken, final boolean rewrite) {
		if (connectWithFBTask != null) {
			return;
		}

		progressDialog.setMessage(MainUtil.addEllipsis(R.string.auth));
		progressDialog.show();

		connectWithFBTask = new ApiCallback<ProfileResponse>() {
			@Override
			public void onResponse(ProfileResponse response) {
				Log.i(TAG, "Account was connected with Facebook");

				// The user is updated before checkAccountStatus, which reads UserManager.me(), so
				// the labels show the new Facebook link.
				UserManager.update(response.user);

				connectWithFBTask = null;

				// Any exception from these UI steps is ignored after the user data has already
				// been updated.
				try {
					progressDialog.dismiss();

					MainActivity.menuAdapter.updateMenu();

					checkAccountStatus();
				}
				catch (Exception ignored) {

				}
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Account wasn't connected with Facebook. Reason: " + error.message);
				connectWithFBTask = null;

				// For error code 203 the dialog is closed and the user is asked whether to resume;
				// confirming calls this method again with the same token and rewrite set to true.
				if (error.code == 203) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
							.setMessage(getResources().getString(R.string.social_network_already_attached, getString(R.string.fb)))
							.setCancelable(true)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									connectWithFB(accessToken, true);
								}
							}).show();
				}
				else if (error.code == 1) {
					error.showErrorToast(getContext());

					try {
						MainActivity.menuAdapter.updateMenu();

						progressDialog.dismiss();
					} finally {
						getActivity().finish();
					}
				}
				else {
					// Any other code only dismisses the dialog and shows the error, leaving the
					// account as it was.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					error.showErrorToast(getContext());
				}
			}
		};

		// The map is built in place by an anonymous subclass; the rewrite key is added only when
		// rewrite is true.
		BribeRiaApp.getApi().connectProfileWithFB(new HashMap<String, String>() {{
			put("token", accessToken);

			if (rewrite) {
				put("rewrite", "1");
			}
		}}).enqueue(connectWithFBTask);
	}

	//отсоединить метод авторизации
	private ApiCallback<ProfileResponse> detachAuthMethodTask;

	/**
	 * The string resource id chooses which endpoint to call and also names the method in log
	 * messages.
	 */
	private void detachAuthMethod(final @StringRes int socialNetwork) {
		if (detachAuthMethodTask != null) {
			return;
		}

		// Detaching reuses the sign-out text for its progress message.
		progressDialog.setMessage(MainUtil.addEllipsis(R.string.sign_out));
		progressDialog.show();

		detachAuthMethodTask = new ApiCallback<ProfileResponse>() {
			@Override
			public void onResponse(ProfileResponse response) {
				Log.i(TAG, "Logout from " + getString(socialNetwork) + " has been success. " + response.user);

				UserManager.update(response.user);

				detachAuthMethodTask = null;

				// Unlike connectWithFB, the status refresh runs before the try block, so a failing
				// dismiss or menu update cannot skip it.
				checkAccountStatus();

				try {
					progressDialog.dismiss();

					MainActivity.menuAdapter.updateMenu();
				}
				catch (Exception ignored) {

				}
			}

			@Override
			public void onError(ApiError.Error error) {
				Log.e(TAG, "Detach " + getString(socialNetwork) + " from account wasn't success. Reason: " + error.message);
				detachAuthMethodTask = null;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Error code 1 refreshes the menu and closes the activity; other codes only show a
				// toast and leave the screen open.
				if (error.code == 1) {
					try {
						MainActivity.menuAdapter.updateMenu();
					} finally {
						getActivity().finish();
					}
				}
				else {
					error.showErrorToast(getContext());
				}
			}
		};

		switch (socialNetwork) {
			case R.string.email:
				// Email is detached through the profile edit endpoint by sending empty email and
				// password values.
				BribeRiaApp.getApi().editProfile(new HashMap<String, String>(2) {{
					put("user[email]", "");
					put("user[password]", "");
				}}).enqueue(detachAuthMethodTask);
				break;
			case R.string.fb:
				BribeRiaApp.getApi().unlinkFB().enqueue(detachAuthMethodTask);
				break;
			case R.string.vk:
				BribeRiaApp.getApi().unlinkVK().enqueue(detachAuthMethodTask);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume shows changes made elsewhere, such as linking email in
		// EmailAuthFragment or returning from the VK login.
		checkAccountStatus();
	}
}
