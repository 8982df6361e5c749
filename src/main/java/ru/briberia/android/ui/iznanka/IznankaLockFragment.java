/*
 * Shows a lock screen for the anonymous notes feature with four help entries, each opening a FAQ
 * page in a new activity. When the fragment is built through getIznankaLimit, it also switches its
 * heading to the daily-limit text.
 */
package ru.briberia.android.ui.iznanka;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.briberia.android.R;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseFragment;

public class IznankaLockFragment extends BaseFragment {

    private static final String DAY_LIMIT = "day_limit";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iznanka_lock, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each of the four items gets a listener that maps the tapped view id to a FAQ string
        // resource. An id with no match leaves text at 0, and nothing opens.
        for (int item_id : new int[]{R.id.about_levels, R.id.about_rating, R.id.how_to_make_rating, R.id.about_iznanka}) {
            find(item_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int text = 0;
                    switch (view.getId()) {
                        case R.id.about_levels:
                            text = R.string.faq_levels;
                            break;
                        case R.id.about_rating:
                            text = R.string.faq_rating;
                            break;
                        case R.id.how_to_make_rating:
                            text = R.string.faq_how_to_make_rating;
                            break;
                        case R.id.about_iznanka:
                            text = R.string.faq_iznanka;
                            break;
                    }
                    if (text != 0) {
                        startActivity(ContainerActivity.openFAQ(getActivity(), text));
                    }
                }
            });
        }

        // Only the presence of arguments is checked, not the stored boolean, so any arguments
        // switch the heading to the daily-limit text.
        if (getArguments() != null) {
            ((TextView) rootView.findViewById(R.id.h1)).setText(R.string.iznanka_day_limit);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Makes visible the first item of the menu that the base class prepares.
        menu.getItem(0).setVisible(true);
    }

    /**
     * Factory for the daily-limit case: the arguments bundle it attaches is what makes
     * onViewCreated show the limit heading.
     */
    public static Fragment getIznankaLimit() {
        Fragment fragment = new IznankaLockFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(DAY_LIMIT, true);
        fragment.setArguments(arguments);
        return fragment;
    }
}
