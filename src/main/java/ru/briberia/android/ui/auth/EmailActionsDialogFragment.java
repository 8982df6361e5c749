/*
 * Shows one of four email-related messages in a DialogManager dialog, chosen by an int type that
 * newInstance stores in the arguments. The two confirmation types let the user edit the address,
 * which opens EmailEditFragment in the same manager, and the comments variant also offers
 * resending the confirmation email. The sent and resent types only change the title and message
 * and hide the action buttons. A successful resend opens a new instance of this fragment with the
 * resent type, again through newInstance.
 */
package ru.briberia.android.ui.auth;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class EmailActionsDialogFragment extends BaseFragment implements IDialogChild {

	/**
	 * Argument key under which newInstance stores the type; the switch in onViewCreated handles
	 * exactly the four TYPE values below.
	 */
	public static final String KEY_TYPE							= "key_type";
	public static final int TYPE_EMAIL_CONFIRMATION		= 0;
	public static final int TYPE_EMAIL_CONFIRMATION_COMMENTS 			= 1;
	public static final int TYPE_EMAIL_SENT             = 2;
	public static final int TYPE_EMAIL_RESENT           = 3;

	/**
	 * Non-null while a resend request is pending; it blocks repeat taps and is cleared in both
	 * callbacks.
	 */
	private ApiCallback<Void> resentMsgTask;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        setRootView(inflater.inflate(R.layout.dialog_email_confirmation, container, false));
        return getRootView();
	}

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The toolbar is hidden for this screen; EmailEditFragment makes it visible again when it
        // opens.
        getManager().getToolbar().setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.message);
        final Button editEmailButton = (Button) findViewById(R.id.edit_email);
        TextView tyBtn = (TextView) findViewById(R.id.ty);

        // In night mode each non-null compound drawable of the edit button is recolored with the
        // tint color using SRC_ATOP.
        if (BribeRiaApp.app().isNightModeActivated()) {
            for (Drawable drawable : editEmailButton.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(getColor(getContext(), R.color.tint), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // One listener shared by the close icon and, for the confirmation types, the thank-you
        // button.
        View.OnClickListener closeDialog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getManager().closeManager();
            }
        };

        findViewById(R.id.close).setOnClickListener(closeDialog);

        // Needs non-null arguments, as newInstance provides; a type outside the four cases keeps
        // the layout's defaults with only the close icon wired.
        int type = getArguments().getInt(KEY_TYPE);
        switch (type) {
            case TYPE_EMAIL_CONFIRMATION:
            case TYPE_EMAIL_CONFIRMATION_COMMENTS:
                // Both confirmation types share this case; the inner check separates plain
                // confirmation from the comments variant, which reveals the resend link and swaps
                // the message.
                if (type == TYPE_EMAIL_CONFIRMATION) {
                    editEmailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the editor through the same manager, which is passed along so
                            // the editor can use it in turn.
                            getManager().openFragment(EmailEditFragment.newInstance(getManager()));
                        }
                    });
                    tyBtn.setOnClickListener(closeDialog);
                } else {
                    TextView resentMsgTv = (TextView) findViewById(R.id.resent_msg);
                    ViewUtil.viewShow(resentMsgTv);
                    message.setText(R.string.confirm_email_to_like_comments);
                    resentMsgTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resentMessage();
                        }
                    });

                    editEmailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getManager().openFragment(EmailEditFragment.newInstance(getManager()));
                        }
                    });
                    tyBtn.setOnClickListener(closeDialog);
                }
                break;
            case TYPE_EMAIL_SENT:
                title.setText(R.string.change_email);
                message.setText(R.string.email_has_changed_confirm);
                // After a change or resend the only remaining control is close.
                ViewUtil.viewGone(editEmailButton);
                ViewUtil.viewGone(tyBtn);
                break;
            case TYPE_EMAIL_RESENT:
                title.setText(R.string.successfuly_sent);
                message.setText(R.string.confirm_message_resent);
                ViewUtil.viewGone(editEmailButton);
                ViewUtil.viewGone(tyBtn);
                break;
        }
    }

	private void resentMessage() {
		// Returns early while an earlier request has not yet answered.
		if (resentMsgTask != null) return;

        resentMsgTask = new ApiCallback<Void>() {
            @Override
            public void onResponse() {
                Log.i("EmailActionsDialogFragment", "Account confirmation message has been sent to email.");
                resentMsgTask = null;

                // The manager may be gone by the time the response arrives; in that case nothing
                // is opened.
                if (getManager() != null) {
                    getManager().openFragment(EmailActionsDialogFragment.newInstance(getManager(), TYPE_EMAIL_RESENT));
                }
            }

            @Override
            public void onError(ApiError.Error error) {
                Log.e("EmailActionsDialogFragment", "Can't resent confirmation message to email. Reason: " + error.getMessage());
                resentMsgTask = null;
                error.showErrorToast(getContext());
            }
        };

        BribeRiaApp.getApi().resentEmailConfirmationMessage().enqueue(resentMsgTask);
	}

	/**
	 * Stores the manager through BaseFragment's setManager, which getManager reads back.
	 */
	@Override
	public void setDialog( DialogManager dialogManager ) { setManager( dialogManager ); }

	/**
	 * The type goes into the bundle, while the manager is set directly on the instance.
	 */
	public static EmailActionsDialogFragment newInstance( DialogManager manager, int type ) {
		EmailActionsDialogFragment fragment = new EmailActionsDialogFragment();
		Bundle args = new Bundle();
		args.putInt( KEY_TYPE, type );
		fragment.setArguments( args );
		fragment.setDialog( manager );
		return fragment;
	}

}
