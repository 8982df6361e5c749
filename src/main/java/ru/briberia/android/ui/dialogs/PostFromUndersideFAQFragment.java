/*
 * Fragment shown as a child of a DialogManager: it inflates a fixed FAQ layout, hides the
 * manager's toolbar and makes its close button shut the whole manager. setDialog passes the
 * manager to setManager, and onViewCreated reaches it through getManager, so setDialog has to run
 * before the view is created.
 */
package ru.briberia.android.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.ViewUtil;

/**
 * Explains, inside the DialogManager, why a secret from the underside shows in the feed. The
 * button closes the dialog.
 */
public class PostFromUndersideFAQFragment extends BaseFragment implements IDialogChild {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // adds the view itself.
        setRootView(inflater.inflate(R.layout.fragment_post_from_underside_faq, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.viewGone(getManager().getToolbar());
        view.findViewById(R.id.close).setOnClickListener(v -> getManager().closeManager());
    }

    @Override
    public void setDialog(@NotNull DialogManager dialog) {
        setManager(dialog);
    }
}
