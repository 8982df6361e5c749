/*
 * Shows a VIP notice in one of two forms, chosen by the key_period argument. Without a period it
 * advertises VIP: the button opens the VIP FAQ page and then closes the dialog manager. With a
 * period it confirms a completed purchase by showing the title, hiding the button and putting the
 * period into the description. Both static builders attach the manager and mark the fragment as a
 * dialog; only getSuccessBillingAsDialog adds the period.
 */
package ru.briberia.android.ui.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.dialogs.IDialogChild;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.utils.ViewUtil;

public class VIPFragment extends BaseFragment implements IDialogChild {
    /**
     * Argument key for the period label, such as the six-month text that BillingFragment builds.
     */
    public static final String KEY_PERIOD = "key_period";

    /**
     * Stays null when the argument is missing, and null selects the advertising form.
     */
    private String period;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_vip, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            period = getArguments().getString(KEY_PERIOD, null);
        }

        Button buyVIPBtn = findViewById(R.id.buy_vip);

        if (period == null) {
            buyVIPBtn.setOnClickListener(v -> {
                // getVIPBundle gets its context from requireContext, which throws if the fragment
                // is no longer attached.
                navigateTo(R.id.action_main_to_faq, FAQFragment.getVIPBundle(requireContext()));

                getManager().closeManager();
            });
        } else {
            ViewUtil.viewShow(findViewById(R.id.title));
            ViewUtil.viewGone(buyVIPBtn);

            ((TextView) getRootView().findViewById(R.id.description))
                    .setText(getString(R.string.advanced_account_was_bought, period));
        }

        // The manager's toolbar is hidden in both forms, so a manager must already be attached, as
        // both builders ensure.
        ViewUtil.viewGone(getManager().getToolbar());

        findViewById(R.id.close).setOnClickListener(v -> {

        });
    }

    /**
     * Stores the dialog as this fragment's manager. The builders call this before the view exists.
     */
    @Override
    public void setDialog(@NotNull DialogManager dialog) {
        setManager(dialog);
    }

    /**
     * Success form: a period is present, so onViewCreated hides the buy button and fills the
     * description.
     */
    @NotNull
    public static VIPFragment getSuccessBillingAsDialog(String period, @NotNull DialogManager dialog) {
        VIPFragment fragment = new VIPFragment();
        fragment.setDialog(dialog);

        Bundle arguments = new Bundle();
        arguments.putString(KEY_PERIOD, period);
        arguments.putBoolean("key_is_dialog", true);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Advertising form: no period is set, so the buy button leads to the FAQ page.
     */
    @NotNull
    public static VIPFragment getVipUserAsDialog(@NotNull DialogManager dialog) {
        VIPFragment fragment = new VIPFragment();
        fragment.setDialog(dialog);

        Bundle arguments = new Bundle();
        arguments.putBoolean("key_is_dialog", true);
        fragment.setArguments(arguments);

        return fragment;
    }
}
