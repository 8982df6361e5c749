/*
 * Drives a single container view that shows, in place of a list, either a loading spinner, an
 * error with a retry button, or an empty message with an image. Each show method sets the needed
 * texts, hides the children that do not belong to that state and makes the container visible,
 * while hideStates hides the whole container. All child views are looked up once in the
 * constructor, and the same instances are reused for every state.
 */
package ru.briberia.android.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class ListController {

    protected View errorView;
    private ImageView deerView;
    private TextView titleView;
    private TextView messageView;
    private Button btnView;
    private ProgressBar progressView;
    private Button roundButton;

    public ListController(View errorView, View.OnClickListener clickListener) {
        // On null the constructor only logs. Every field stays null, so the other methods must not
        // be called on such an instance.
        if (errorView == null) {
            Log.e(Log.getNormalizedTag(ListController.class), "Error view equals NULL");

            return;
        }

        this.errorView = errorView;
        // Each lookup throws if the id is absent, so the container layout must hold all six views.
        this.deerView = findViewById(R.id.deer);
        this.titleView = findViewById(R.id.error_title);
        this.messageView = findViewById(R.id.error);
        this.btnView = findViewById(R.id.error_button);
        this.progressView = findViewById(R.id.progress);
        this.roundButton = findViewById(R.id.error_button_round);

        // The main button starts as a retry button with the given listener; setBtnListener can
        // replace both later.
        setBtnListener(R.string.repeat, clickListener);
    }

    public void hideStates() {
        if (errorView.getVisibility() != View.GONE) {
            ViewUtil.viewGone(errorView);
        }
    }

    public void showOffline() {
        // -1 is the offline error code
        showError(new ApiError.Error(ApiError.ERROR_NO_CONNECTION));
    }

    public void showError(ApiError.Error error) {
        titleView.setText(error.getTitle());
        messageView.setText(error.getLongMessage(false));

        // A hidden title or container means the error state is not yet on screen. If it already
        // is, only the texts change.
        if (titleView.getVisibility() == View.GONE || errorView.getVisibility() != View.VISIBLE) {
            ViewUtil.viewGone(progressView, deerView, roundButton);
            ViewUtil.viewShow(titleView, messageView, btnView, errorView);
        }
    }

    public void showEmpty(int res, int title) {
        // Resolves the string id through the application object, then follows the String path.
        showEmpty(res, BribeRiaApp.app().getString(title));
    }

    public void showEmpty(int res, String title) {
        deerView.setImageResource(res);
        messageView.setText(title);

        // The empty state hides the title and both buttons, leaving only the image and the
        // message.
        ViewUtil.viewGone(progressView, titleView, btnView, roundButton);
        ViewUtil.viewShow(deerView, messageView, errorView);
    }

    public void showLoading() {
        // If the progress view and the container are already visible, nothing changes.
        if (progressView.getVisibility() == View.GONE || errorView.getVisibility() != View.VISIBLE) {
            ViewUtil.viewGone(deerView, titleView, messageView, btnView, roundButton);
            ViewUtil.viewShow(progressView, errorView);
        }
    }

    public void setBtnListener(int title, View.OnClickListener clickListener) {
        btnView.setText(title);
        btnView.setOnClickListener(clickListener);
    }

    public void showButton() {
        // Only the button's visibility changes; one of the state methods must already have shown
        // the container.
        ViewUtil.viewShow(btnView);
    }

    public void showRoundButton(int title, View.OnClickListener clickListener) {
        roundButton.setText(title);
        roundButton.setOnClickListener(clickListener);
        // Appears on top of the current state; each state method hides it again.
        ViewUtil.viewShow(roundButton);
    }

    private <T extends View> T findViewById(int id) {
        T view = errorView.findViewById(id);

        if (view == null) {
            throw new NullPointerException("Can't find view by id");
        }

        return view;
    }
}
