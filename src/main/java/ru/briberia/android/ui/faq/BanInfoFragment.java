/*
 * Shows a banned user a message about their ban, and closes the screen at once for anyone not
 * marked as banned in the user preferences. Once the view exists, it wires a button to the comment
 * rules FAQ. It then picks one of three HTML messages from the stored ban end time.
 */
package ru.briberia.android.ui.faq;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.TimeUtil;

public class BanInfoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ban_info, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // A user who is not banned gets the hosting activity closed, and the early return skips
        // all view setup below.
        if (!PrefsManager.getBool("app_user_prefs", "user_banned")) {
            getActivity().finish();
            return;
        }

        find(R.id.read_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(FAQFragment.getCommentsFAQBundle(getActivity()));
            }
        });

        String message = null;
        String banned_until = PrefsManager.getString("app_user_prefs", "user_banned_until", null);

        // A missing end time selects the third message. Otherwise the parsed end is compared with
        // the current Unix time plus 24*60*60. For example, an end 3600 after now is below now +
        // 86400, which selects the first message; an end two days away gives the second.
        if (banned_until == null) {
            message = getResources().getString(R.string.ban_info_3);
        } else if (TimeUtil.getUnixNow() + (24 * 60 * 60) > TimeUtil.parseToUnix(banned_until)) {
            message = getResources().getString(R.string.ban_info_1);
        } else {
            message = getResources().getString(R.string.ban_info_2);
        }

        TextView ban_info = (TextView) find(R.id.ban_info);
        ban_info.setText(Html.fromHtml(message));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the toolbar title after the base class has prepared the menu.
        getToolbar().setTitle(null);
    }
}
