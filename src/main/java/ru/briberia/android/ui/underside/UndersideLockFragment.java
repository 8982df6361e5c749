/*
 * Shows a lock screen with four help links, each opening a FAQ screen for its own string resource.
 * A fragment built by getIznankaLimit carries an arguments bundle, so its heading switches to the
 * day-limit text. It also makes the first options-menu item visible.
 */
package ru.briberia.android.ui.underside;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class UndersideLockFragment extends BaseFragment {

    /**
     * Key for the flag getIznankaLimit stores; onViewCreated checks only that arguments exist, not
     * this value.
     */
    private static final String DAY_LIMIT = "day_limit";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView so onViewCreated can reach the heading through it.
        rootView = inflater.inflate(R.layout.fragment_underside_lock, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        int[] ids = new int[]{R.id.about_levels, R.id.about_rating, R.id.how_to_make_rating, R.id.about_iznanka};
        for (int id : ids) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero marks an unmatched id, so no FAQ screen is started.
                    int textId = 0;
                    switch (v.getId()) {
                        case R.id.about_levels:
                            textId = R.string.faq_levels;
                            break;
                        case R.id.about_rating:
                            textId = R.string.faq_rating;
                            break;
                        case R.id.how_to_make_rating:
                            textId = R.string.faq_how_to_make_rating;
                            break;
                        case R.id.about_iznanka:
                            textId = R.string.faq_iznanka;
                            break;
                    }
                    if (textId != 0) {
                        startActivity(ContainerActivity.openFAQ(getActivity(), textId));
                    }
                }
            });
        }

        // Any non-null bundle triggers the swap: a bare new instance keeps the layout's heading,
        // while getIznankaLimit's bundle replaces it.
        if (getArguments() != null) {
            ((TextView) rootView.findViewById(R.id.h1)).setText(R.string.iznanka_day_limit);
        }
    }

    /**
     * Builds the day-limit variant by attaching a bundle holding the flag true.
     */
    public static Fragment getIznankaLimit() {

        Fragment fragment = new UndersideLockFragment();

        Bundle args = new Bundle();
        args.putBoolean(DAY_LIMIT, true);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu must already hold at least one item here, or getItem(0) fails.
        menu.getItem(0).setVisible(true);

    }
}
