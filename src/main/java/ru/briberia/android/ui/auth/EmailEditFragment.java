/*
 * Lets the user enter a new email address inside a DialogManager dialog and submits it as a
 * profile edit. The keyboard Done action and the send button both call changeEmail. It validates
 * the address, posts it, stores the returned user and then opens EmailActionsDialogFragment with
 * the sent type in the same manager. A failure shows the error as a toast and leaves the form open
 * so the user can try again.
 */
package ru.briberia.android.ui.auth;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;

public class EmailEditFragment extends BaseFragment implements IDialogChild {

	private static final String TAG = Log.getNormalizedTag( EmailEditFragment.class );

    /**
     * Non-null while the edit request is pending; it guards against repeated submits and is
     * cleared in both callbacks.
     */
    private ApiCallback<ProfileResponse> changeEmailTask;

    private EditText editEmailView;

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        setRootView(inflater.inflate(R.layout.dialog_edit_email, container, false));
        return getRootView();
	}

	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// Shows the toolbar again, since EmailActionsDialogFragment hides it before opening this
		// screen.
		getManager().getToolbar().setVisibility(View.VISIBLE);
		getManager().setToolbarTitle(R.string.change_email);

		TextView message = (TextView) findViewById(R.id.message);
		// The message is built by inserting the enter_new_email text into the
		// and_sent_confirmation format string.
		message.setText(getString(R.string.and_sent_confirmation, getString(R.string.enter_new_email)));

        editEmailView  = (EditText) findViewById(R.id.email);
        editEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					changeEmail();
					return true;
				}
				return false;
			}
		});
		// Opens the keyboard on the email field as soon as the view is set up.
		KeyboardUtils.showKeyboard(getContext(), editEmailView, 50);

		findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
                changeEmail();
            }
		});
	}

	private void changeEmail() {
		// Ignores calls while an earlier request has not yet answered.
		if (changeEmailTask != null) return;

		final String newEmail = editEmailView.getText().toString();

        // An invalid address stops here with a snackbar and never reaches the server; no request
        // flag is set, so the user can correct it and submit again.
        if (!MainUtil.isValidEmailAddress(newEmail)) {
			showSnackbar(R.string.error_invalid_email);
            return;
        }

        changeEmailTask = new ApiCallback<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response) {
                Log.i(TAG, "Email has been changed");
                changeEmailTask = null;
                // Stores the returned user in UserManager before any further navigation.
                UserManager.update(response.user);

                // Skipped when the manager is gone by the time the response arrives.
                if (getManager() != null)
                    getManager().openFragment(EmailActionsDialogFragment.newInstance(getManager(), EmailActionsDialogFragment.TYPE_EMAIL_SENT));
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e(TAG, "Can't change email. Reason: " + error.getMessage());
                changeEmailTask = null;
                error.showErrorToast(getContext());
            }
        };

        // Sends a one-entry form map holding the new address under the nested field name
        // user[email].
        BribeRiaApp.getApi().editProfile(new HashMap<String, String>(1) {
            {
                put("user[email]", newEmail);
            }
        }).enqueue(changeEmailTask);
	}

	@Override
	public void setDialog( DialogManager dialogManager ) { this.setManager( dialogManager ); }

	/**
	 * The manager is set on the instance; this fragment uses no arguments bundle.
	 */
	public static EmailEditFragment newInstance( DialogManager manager ) {
		EmailEditFragment fragment = new EmailEditFragment();
		fragment.setDialog( manager );
		return fragment;
	}

}
