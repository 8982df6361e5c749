/*
 * Drives a list footer that switches between a progress spinner and one line of error text. There
 * is one error variant for comments, one for the feed and a generic one.
 */
package ru.briberia.android.ui.feed.adapter.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.ViewUtil;

public class LoadMoreViewHolder extends BaseViewHolder {

    private final TextView errorTextView;
    private final ProgressBar progressView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        errorTextView = (TextView) itemView.findViewById(R.id.text);
        progressView = (ProgressBar) itemView.findViewById(R.id.progress);
    }

    /**
     * Loading and the error states exclude each other. This method hides the text and shows
     * progress, while each error method sets its own message, shows it and hides progress.
     */
    public void showLoading() {
        ViewUtil.viewGone(errorTextView);
        ViewUtil.viewShow(progressView);
    }

    public void showCommentsError() {
        errorTextView.setText(R.string.comments_error_more);
        ViewUtil.viewShow(errorTextView);
        ViewUtil.viewGone(progressView);
    }

    public void showFeedError() {
        errorTextView.setText(R.string.feed_error_more);
        ViewUtil.viewShow(errorTextView);
        ViewUtil.viewGone(progressView);
    }

    public void showError() {
        errorTextView.setText(R.string.error_more);
        ViewUtil.viewShow(errorTextView);
        ViewUtil.viewGone(progressView);
    }
}
