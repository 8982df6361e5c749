/*
 * Hosts one child screen inside a dialog with no title bar, choosing the child from the dialog
 * type stored in its arguments. A static factory writes the arguments, onCreate reads them into
 * fields, and onViewCreated builds the matching child with this manager so the child can call back
 * into it. The child is then shown in the layout's container. Children move through openFragment
 * and closeFragment on the child back stack, and closing the last one dismisses the whole dialog.
 * A shared toolbar, wired lazily on first request, offers a close item and a back arrow.
 */
package ru.briberia.android.ui.dialogs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.auth.CaptchaFragment;
import ru.briberia.android.ui.auth.EmailActionsDialogFragment;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.subscription.BillingFragment;
import ru.briberia.android.ui.subscription.VIPFragment;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class DialogManager extends DialogFragment {

    public static final String TAG = Log.getNormalizedTag(DialogManager.class);

    /**
     * Set in onCreateView, and getToolbar searches it for the toolbar, so the toolbar is available
     * only after the view has been created.
     */
    protected View mRootView;
    private EDialogType mFragmentType;
    /**
     * Child chosen in onViewCreated. The toolbar's back arrow passes this child to closeFragment,
     * whichever child is showing.
     */
    private BaseFragment mFragment;
    @Nullable
    private Toolbar mToolbar;

    private String mCaptchaUrl;
    private String mCaptchaKey;
    private String mEmail;
    private String mPassword;
    /**
     * Read with getInt, so it is 0 when the arguments do not carry it.
     */
    private int mEmailActionsDialogType;

    public static final String KEY_FRAGMENT_TYPE = "key_fragment_type";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_EMAIL_ACTIONS_DIALOG_TYPE = "key_email_actions_dialog_type";
    public static final String KEY_IS_DIALOG = "key_is_dialog";

    private String mPeriod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value is read under the key its factory wrote it with. A key the factory did not
        // set leaves the matching string field null.
        final Bundle args = getArguments();
        if (args != null) {
            mFragmentType = (EDialogType) args.getSerializable(KEY_FRAGMENT_TYPE);
            mEmail = args.getString(KEY_EMAIL);
            mPeriod = args.getString("key_period");
            mCaptchaUrl = args.getString("captcha_url");
            mCaptchaKey = args.getString("captcha_key");
            mPassword = args.getString("pass");
            mEmailActionsDialogType = args.getInt(KEY_EMAIL_ACTIONS_DIALOG_TYPE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog gets its content, so it is done at
        // creation. The layout's own toolbar then acts as the header.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_manager, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mFragmentType has to be non-null here, which each factory below ensures by writing it.
        switch (mFragmentType) {
            case SUBSCRIPTION:
                // Each child is built with this manager so it can reach the toolbar and open or
                // close screens through it.
                mFragment = BillingFragment.getFragmentAsDialog(this);
                break;
            case SUCCESS_BILLING:
                mFragment = VIPFragment.getSuccessBillingAsDialog(mPeriod, this);
                break;
            case VIP_USER:
                mFragment = VIPFragment.getVipUserAsDialog(this);
                break;
            case CAPTCHA:
                mFragment = CaptchaFragment.getCaptcha(this, mCaptchaUrl, mCaptchaKey, mEmail, mPassword);
                break;
            case POST_FROM_UNDERSIDE_FAQ:
                final PostFromUndersideFAQFragment postFromUndersideFAQFragment = new PostFromUndersideFAQFragment();
                postFromUndersideFAQFragment.setDialog(this);
                mFragment = postFromUndersideFAQFragment;
                break;
            case EMAIL_ACTIONS:
                mFragment = EmailActionsDialogFragment.newInstance(this, mEmailActionsDialogType);
                break;
        }
        if (mFragment != null) {
            // After recreation the child fragment manager has already restored the shown children.
            if (savedInstanceState == null) {
                openFragment(mFragment);
            }
        } else {
            // If a factory yields no child, the dialog is dismissed rather than left with an empty
            // container.
            closeManager();
        }
    }

    /**
     * Children restored after recreation are rebuilt through their no-argument constructor, without
     * the manager their factory set, so every child is given this manager as it attaches.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        if (childFragment instanceof IDialogChild) {
            ((IDialogChild) childFragment).setDialog(this);
        }
    }

    public Toolbar getToolbar() {
        // Later calls return the cached toolbar, so the listeners, menu and tint below are applied
        // once.
        if (mToolbar != null) {
            return mToolbar;
        }
        mToolbar = mRootView.findViewById(R.id.toolbar);

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The close item from the dialog_auth menu dismisses the dialog at once, whatever
                // children are stacked.
                if (item.getItemId() == R.id.close) {
                    getDialog().dismiss();
                    return true;
                }
                return false;
            }
        });
        // Fetched here so the night mode branch can tint it before it is set as the navigation
        // icon.
        final Drawable back = ContextCompat.getDrawable(getContext(), R.drawable.back_primary);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back relative to the first child. When only one entry is left, this
                // dismisses the dialog.
                closeFragment(mFragment);
            }
        });
        mToolbar.inflateMenu(R.menu.dialog_auth);
        // In night mode the back arrow and each menu icon get the tint color, and null icons are
        // skipped.
        if (BribeRiaApp.app().isNightModeActivated()) {
            back.setColorFilter(ContextCompat.getColor(getContext(), R.color.tint), PorterDuff.Mode.SRC_ATOP);

            final Menu menu = mToolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                final Drawable menuItemIcon = menu.getItem(i).getIcon();
                if (menuItemIcon != null) {
                    menuItemIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tint), PorterDuff.Mode
                            .SRC_ATOP);
                }
            }
        }
        mToolbar.setNavigationIcon(back);
        mToolbar.setElevation(0);

        return mToolbar;
    }

    public void setToolbarTitle(int res) {
        // The toolbar can be hidden, so it is shown before its title is set.
        if (getToolbar().getVisibility() != View.VISIBLE) {
            ViewUtil.viewShow(this.getToolbar());
        }
        final TextView title = getToolbar().findViewById(R.id.toolbar_title);
        title.setText(res);
    }

    public void openFragment(BaseFragment fragment) {
        // A fragment that has not been added yet has no tag, so its class name is used as both the
        // transaction tag and the back stack name. For example, opening a new BillingFragment
        // names its entry with that class's full name.
        final String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
        // The lookup uses the fragment's own tag, which exists only after it has been added, so
        // the removal applies when an already-added instance is opened again.
        if (getChildFragmentManager().findFragmentByTag(fragment.getTag()) != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }

        // replace swaps the child into the container, and the named back stack entry lets
        // closeFragment pop back to it. commitAllowingStateLoss does not throw after state is
        // saved, but the change may then be lost on recreation.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void closeFragment(BaseFragment fragment) {
        // With stack [A, B], closeFragment(A) pops B and leaves A, because flag 0 keeps the named
        // entry. A null tag pops only the top entry, and with one entry or none the dialog is
        // dismissed instead.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack(fragment.getTag(), 0);
        } else {
            closeManager();
        }
    }

    public BaseFragment getVisibleChildFragment() {
        // Returns the first visible child in the manager's list, cast to BaseFragment. The result
        // is null when no child is visible or when the manager throws IllegalStateException.
        try {
            final List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        return (BaseFragment) fragment;
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Can't get visible child of Fragment", e);
        }
        return null;
    }

    public void closeManager() {
        final Dialog dialog = getDialog();
        // getDialog can return null, and the check makes the call do nothing then.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static DialogManager getBillingDialog(BaseFragment fragment) {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(1);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.SUBSCRIPTION);
        manager.setArguments(args);
        // When a fragment is passed, it is linked to the new manager, and null is skipped.
        if (fragment != null)
            fragment.setManager(manager);
        return manager;
    }

    public static DialogManager getSuccessBillingDialog(String period) {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(2);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.SUCCESS_BILLING);
        // Written under key_period, the key onCreate reads back into mPeriod.
        args.putString("key_period", period);
        manager.setArguments(args);
        return manager;
    }

    public static DialogManager getVipUserDialog() {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(1);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.VIP_USER);
        manager.setArguments(args);
        return manager;
    }

    public static DialogManager getCaptchaDialog(String captchaUrl, String captchaKey, String email, String password) {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(5);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.CAPTCHA);
        args.putString(KEY_EMAIL, email);
        // The keys pass, captcha_url and captcha_key are plain strings written here and read again
        // in onCreate, so both sides must match.
        args.putString("pass", password);
        args.putString("captcha_url", captchaUrl);
        args.putString("captcha_key", captchaKey);
        manager.setArguments(args);
        return manager;
    }

    public static DialogManager getPostFromUndersideFAQDialog() {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(1);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.POST_FROM_UNDERSIDE_FAQ);
        manager.setArguments(args);
        return manager;
    }

    public static DialogManager getEmailActionsDialog(int dialogType) {
        final DialogManager manager = new DialogManager();
        final Bundle args = new Bundle(2);
        // Read back with getInt in onCreate and handed to EmailActionsDialogFragment.newInstance.
        args.putInt(KEY_EMAIL_ACTIONS_DIALOG_TYPE, dialogType);
        args.putSerializable(KEY_FRAGMENT_TYPE, EDialogType.EMAIL_ACTIONS);
        manager.setArguments(args);
        return manager;
    }
}
