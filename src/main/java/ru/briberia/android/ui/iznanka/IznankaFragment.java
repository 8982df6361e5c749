/*
 * Shows one anonymous note at a time from the server and lets the user skip to the next one, or
 * vote like or dislike and move on. fetchNextSecret hides the note, shows a loading state and
 * queues a request. The request's callbacks show the note or an error, or replace the screen with
 * the daily-limit lock when the server answers 400. While that request is pending, fetchSecretTask
 * is non-null and onClick drops every tap. Counters track repeated presses of the same button, and
 * the ninth press in a row shows a dialog instead of acting.
 */
package ru.briberia.android.ui.iznanka;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.iznanka.IznankaPostResponseModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class IznankaFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = Log.getNormalizedTag(IznankaFragment.class);

    private TextView noteView;

    /**
     * Id sent with a vote. It is set from each successful fetch, so a vote refers to the last note
     * that loaded.
     */
    private int undersidePostId;
    private ListController listController;
    /**
     * Non-null only while a fetch is in flight. Both callbacks reset it, which lets onClick act
     * again.
     */
    private Api.Methods.Iznanka.FetchNextSecret fetchSecretTask;
    private AlertDialog errorDialog;

    /**
     * Counts presses of one button in a row. Each press resets the other two counters, so
     * alternating between buttons never reaches the dialog threshold.
     */
    private int likeCount = 0;
    private int dislikeCount;
    private int nextCount;

    /**
     * Read once, when the fragment object is created. Rank 1 hides the vote buttons and turns
     * every tap into a plain fetch.
     */
    private int userRank = PrefsManager.getInt("app_user_prefs", "user_rank");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iznanka, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        noteView = (TextView) find(R.id.note);
        // Font size follows the app-wide preference, with 15 sp passed as the default.
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefsManager.getFloat("app_prefs", "font_size", Float.valueOf(15.0F)));

        ImageView dislikeView = (ImageView) find(R.id.thumb_down);
        ImageView likeView = (ImageView) find(R.id.thumb_up);
        find(R.id.next).setOnClickListener(this);
        if (userRank == 1) {
            ViewUtil.viewGone(dislikeView);
            ViewUtil.viewGone(likeView);
        } else {
            dislikeView.setOnClickListener(this);
            likeView.setOnClickListener(this);
        }

        // The list controller's retry action runs the same fetch, so an error state can be retried
        // in place.
        listController = new ListController(find(R.id.list_controller), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNextSecret();
            }
        });

        fetchNextSecret();

        sendScreenName("Iznanka");
    }

    private void fetchNextSecret() {
        ViewUtil.viewGone(noteView);
        listController.showLoading();

        fetchSecretTask = new Api.Methods.Iznanka.FetchNextSecret() {
            @Override
            public void onResponse(IznankaPostResponseModel response) {
                Log.i(TAG, "Underside post: " + response.undersidePost);

                undersidePostId = response.undersidePost.undersideVisitId;

                noteView.setText(TextUtils.concat(response.undersidePost.note, "\n"));

                listController.hideStates();
                ViewUtil.viewShow(noteView);

                fetchSecretTask = null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Can't fetch next secret", error);

                // 400 means the daily limit has been reached
                if ((error.networkResponse != null) && (error.networkResponse.statusCode == 400)) {
                    showFragment(IznankaLockFragment.getIznankaLimit());
                } else {
                    // Any other failure, including one without a network response, shows the list
                    // controller's error state with its retry.
                    listController.showError(error);
                }

                fetchSecretTask = null;
            }
        };
        BribeRiaApp.requestQueue().add(fetchSecretTask);
    }

    /**
     * Reports the vote as an analytics event and queues a vote request for the current post id. No
     * response is handled here.
     */
    private void undersideVisit(String state) {
        BribeRiaApp.sendEvent("iznanka", state);
        BribeRiaApp.requestQueue().add(new Api.Methods.Iznanka.Vote(undersidePostId, state));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Makes visible the first item of the menu that the base class prepares.
        menu.getItem(0).setVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Taps during a pending fetch are dropped, so one note cannot be skipped or voted on
        // twice.
        if (fetchSecretTask == null) {
            if (userRank == 1) {
                fetchNextSecret();
            } else {
                switch (v.getId()) {
                    case R.id.next:
                        likeCount = 0;
                        dislikeCount = 0;
                        nextCount++;
                        // Example: eight next presses in a row fetch eight notes. The ninth shows
                        // the dialog, resets nextCount to 0 and fetches nothing, so the tenth
                        // press fetches again.
                        if (nextCount == 9) {
                            showErrorDialog(R.string.khm, R.string.next_10_times);
                            nextCount = 0;
                        } else {
                            BribeRiaApp.sendEvent("iznanka", "next");
                            fetchNextSecret();
                        }
                        break;
                    case R.id.thumb_down:
                        likeCount = 0;
                        nextCount = 0;
                        dislikeCount++;
                        // Same pattern as next: a dislike is sent and the next note fetched,
                        // except on the ninth dislike in a row, which only shows the dialog.
                        if (dislikeCount == 9) {
                            showErrorDialog(R.string.khm, R.string.dislike_10_times);
                            dislikeCount = 0;
                        } else {
                            undersideVisit("dislike");
                            fetchNextSecret();
                        }
                        break;
                    case R.id.thumb_up:
                        dislikeCount = 0;
                        nextCount = 0;
                        likeCount++;
                        if (likeCount == 9) {
                            showErrorDialog(R.string.khm, R.string.like_10_times);
                            likeCount = 0;
                        } else {
                            undersideVisit("like");
                            fetchNextSecret();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds the non-cancelable dialog on first use. Later calls reuse it, replacing its title and
     * message before showing it again.
     */
    private void showErrorDialog(@StringRes int title, @StringRes int message) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            errorDialog.setTitle(title);
            errorDialog.setMessage(getString(message));
            errorDialog.show();
        }
    }
}
