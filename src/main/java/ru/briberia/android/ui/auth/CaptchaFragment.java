/*
 * Shows a captcha image inside a DialogManager-hosted dialog and completes email sign-up once the
 * user types the code. getCaptcha packs email, password, captcha key and URL into arguments and
 * attaches the manager; onCreate reads them back, onAttach fetches the activity-scoped
 * AuthViewModel, and onViewCreated loads the image and wires input. sendCaptcha posts the
 * credentials with the key and the typed code. Success updates the stored user, sends the push
 * token, closes the dialog and reports the new auth state, while a captcha error swaps in a fresh
 * image and key.
 */
package ru.briberia.android.ui.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.push.MyFcmListenerService;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;

public class CaptchaFragment extends BaseFragment implements IDialogChild {

	/**
	 * Argument keys; CAPTCHA_KEY is also the form field name for the captcha key in sendCaptcha.
	 */
	public static final String EMAIL_KEY   = "email";
	public static final String PASSWORD    = "pass";
	public static final String CAPTCHA_KEY = "captcha_key";
	public static final String CAPTCHA_URL = "captcha_url";

	private static final String TAG = Log.getNormalizedTag( CaptchaFragment.class );

	private String email;
	private String password;
	private String captchaKey;
	private String captchaUrl;

	private EditText       editCaptchaView;
	private ImageView      captchaView;
	private DialogManager  manager;
	/**
	 * Non-null while a sign-up request is in flight; it blocks duplicate sends and is cleared in
	 * both callbacks.
	 */
	private ApiCallback<ProfileResponse> sendCaptchaAndSignUpTask;
	private AuthViewModel authVm;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle args = getArguments();
		if (args != null) {
			email = args.getString( EMAIL_KEY );
			password = args.getString( PASSWORD );
			captchaKey = args.getString( CAPTCHA_KEY );
			captchaUrl = args.getString( CAPTCHA_URL );
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, not this fragment, so the auth state reported here is shared
            // with the activity's other fragments.
            authVm = ViewModelProviders.of(activity).get(AuthViewModel.class);
        }
    }

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
	    setRootView(inflater.inflate(R.layout.dialog_captcha, container, false));
	    return getRootView();
	}

	@Override
	public void onViewCreated( View root, @Nullable Bundle savedInstanceState ) {
		super.onViewCreated( root, savedInstanceState );

		captchaView = (ImageView) findViewById(R.id.captcha);
		editCaptchaView = (EditText) findViewById(R.id.code);

        // Needs setDialog to have run before the view is created, as getCaptcha does.
        manager.setToolbarTitle(R.string.confirmation);

		updateCaptcha();

		findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				String code = editCaptchaView.getText().toString();
				// Empty input only shows a hint and never reaches the request.
				if (code.length() <= 0) {
					showSnackbar( R.string.dont_enter_code );
				} else {
					sendCaptcha(code);
				}
			}
		});

		editCaptchaView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String code = editCaptchaView.getText().toString();
					sendCaptcha( code );
					// Returning true consumes the Done action so the editor does not handle it
					// further.
					return true;
				}
				return false;
			}
		});

		KeyboardUtils.showKeyboard(getMainActivity(), editCaptchaView);
	}

	private void sendCaptcha(final String captcha) {
		// A second tap while a request is pending is ignored.
		if (sendCaptchaAndSignUpTask != null) return;
		sendCaptchaAndSignUpTask = new ApiCallback<ProfileResponse>() {
			@Override
			public void onResponse( ProfileResponse response ) {
				Log.i( TAG, "Email sign up was success" );
				UserManager.update( response.user );
				// Cleared before any UI work so a later send is possible even if the view is
				// already gone.
				sendCaptchaAndSignUpTask = null;
				MyFcmListenerService.getFcmTokenAndSendToServer( "Auth" );
				// getView is null once the fragment's view is destroyed; the keyboard and dialog
				// are touched only while it exists, but the auth state below is still updated.
				if (getView() != null) {
					KeyboardUtils.hideKeyboard( getContext(), getView() );
					manager.closeManager();
				}
				authVm.updateAuthState(true, response.user);
			}

			@Override
			public void onError( ApiError error ) {
				Log.e( TAG, "Email sign up wasn't success. Reason: " + error.getError().getMessage() );
				sendCaptchaAndSignUpTask = null;
				// Once the view is gone, the error is only logged, with no toast and no captcha
				// refresh.
				if (getView() == null) return;
				int code = error.getError().getCode();
				// wrong captcha: the server sends a new one
				if (code == 128) {
					editCaptchaView.setText( "" );
					showSnackbar( R.string.incorrect_code );
					// Replaces both URL and key so the next send pairs the new image with its own
					// key, then reloads the image.
					captchaUrl = error.getCaptchaUrl();
					captchaKey = error.getCaptchaKey();
					updateCaptcha();
				} else {
					error.getError().showErrorToast( getContext() );
				}
			}
		};

		// Email and password go as separate arguments; the form map carries the captcha key under
		// CAPTCHA_KEY and the typed text under "captcha".
		BribeRiaApp.getApi().signUpByEmail( email, password, new HashMap<String, String>() {
			{
				put( CAPTCHA_KEY, captchaKey );
				put( "captcha", captcha );
			}
		}).enqueue( sendCaptchaAndSignUpTask );
	}

	private void updateCaptcha() {
		// A 100 by 28 pixel bitmap filled with the divider color is shown while Picasso loads the
		// captcha into the ImageView.
		Bitmap bmp = Bitmap.createBitmap( 100, 28, Bitmap.Config.RGB_565 );
        bmp.eraseColor(getColor(getContext(), R.color.colorProfileDividerBg));
		Picasso.get().load( captchaUrl ).placeholder(new BitmapDrawable( getResources(), bmp )).into( captchaView );
	}

	@Override
	public void setDialog( DialogManager dialogManager ) { this.manager = dialogManager; }

	@Override
	public void onDestroyView() {
		// Hides the keyboard opened in onViewCreated before the view is torn down.
		KeyboardUtils.hideKeyboard(getMainActivity(), editCaptchaView );
		super.onDestroyView();
	}

	/**
	 * The manager is set as a field on the instance, not placed in the bundle; the four strings
	 * travel as arguments.
	 */
	public static CaptchaFragment getCaptcha( DialogManager manager, String captchaUrl, String captchaKey, String email, String password ) {
		CaptchaFragment fragment = new CaptchaFragment();
		fragment.setDialog( manager );
		Bundle b = new Bundle();
		b.putString( CAPTCHA_URL, captchaUrl );
		b.putString( CAPTCHA_KEY, captchaKey );
		b.putString( EMAIL_KEY, email );
		b.putString( PASSWORD, password );
		fragment.setArguments( b );
		return fragment;
	}

}
