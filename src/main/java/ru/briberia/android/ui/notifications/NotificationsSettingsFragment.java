/*
 * Lets the user switch five kinds of notifications on or off, then sends the chosen values to the
 * server when the screen is left. The switches start from the booleans stored under
 * "app_user_prefs" in PrefsManager. Tapping a row flips that row's switch and marks the screen as
 * changed. onDestroyView then posts all five values in a single Settings request, but only if some
 * row was tapped. This fragment does not write the new values back to PrefsManager.
 */
package ru.briberia.android.ui.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.Switch;

import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.base.BaseFragment;

public class NotificationsSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One switch for each notification kind, bound in onViewCreated and read again when the
     * settings are sent.
     */
    private Switch weekBestPostView,
            commentRepliesView,
            postStatusView,
            postLikesView,
            postCommentsView;

    /**
     * Set by any row tap and never reset, so a switch toggled twice back to its start value still
     * causes a request.
     */
    private boolean isNeedToUpdateSettings = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        weekBestPostView = (Switch) find(R.id.best_post_week);
        commentRepliesView = (Switch) find(R.id.comment_replies);
        postStatusView = (Switch) find(R.id.post_status);
        postLikesView = (Switch) find(R.id.post_likes);
        postCommentsView = (Switch) find(R.id.post_comments);

        // Whole rows are the click targets; onClick maps each row id to its switch.
        int[] idList = {R.id.best_post_week_layout, R.id.comment_replies_layout,
                R.id.post_status_layout, R.id.post_likes_layout, R.id.post_comments_layout};

        // Each row shares this fragment as its listener, so all five taps arrive in the one
        // onClick.
        for (int id : idList) {
            View layoutView = find(id);
            layoutView.setOnClickListener(this);
        }

        // The five preference keys line up in order with the form fields built in
        // editNotificationsSettings, for example notifications_reply with notifications[reply].
        weekBestPostView.setChecked(PrefsManager.getBool("app_user_prefs", "notifications_best_posts"));
        commentRepliesView.setChecked(PrefsManager.getBool("app_user_prefs", "notifications_reply"));
        postStatusView.setChecked(PrefsManager.getBool("app_user_prefs", "notifications_approve"));
        postLikesView.setChecked(PrefsManager.getBool("app_user_prefs", "notifications_like"));
        postCommentsView.setChecked(PrefsManager.getBool("app_user_prefs", "notifications_comment"));

        sendScreenName("Notification Settings");
    }

    /**
     * Builds a form map from the current switch states, with each value becoming the string "true"
     * or "false" by concatenation, and queues it as a single Settings request.
     */
    public void editNotificationsSettings() {
        // The double braces create an anonymous HashMap subclass whose initializer block fills the
        // map at construction.
        BribeRiaApp.requestQueue().add(new Api.Methods.Notifications.Settings(new HashMap<String, String>() {{
            put("notifications[best_posts]", weekBestPostView.isChecked() + "");
            put("notifications[reply]", commentRepliesView.isChecked() + "");
            put("notifications[approve]", postStatusView.isChecked() + "");
            put("notifications[like]", postLikesView.isChecked() + "");
            put("notifications[comment]", postCommentsView.isChecked() + "");
        }}));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sending from here means one request per visit, however many rows were toggled.
        if (isNeedToUpdateSettings) {
            editNotificationsSettings();
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the switch on the id, so every handled click counts as a change.
        isNeedToUpdateSettings = true;

        switch (view.getId()) {
            case R.id.best_post_week_layout:
                // This flips the switch programmatically; the row click, not the switch itself,
                // drives the toggle.
                weekBestPostView.setChecked(weekBestPostView.isChecked() ? false : true);
                break;

            case R.id.comment_replies_layout:
                commentRepliesView.setChecked(commentRepliesView.isChecked() ? false : true);
                break;

            case R.id.post_status_layout:
                postStatusView.setChecked(postStatusView.isChecked() ? false : true);
                break;

            case R.id.post_likes_layout:
                postLikesView.setChecked(postLikesView.isChecked() ? false : true);
                break;

            case R.id.post_comments_layout:
                postCommentsView.setChecked(postCommentsView.isChecked() ? false : true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getToolbar().setTitle(R.string.notifications);
    }

}
