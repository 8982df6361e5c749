package ru.briberia.android.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import ru.briberia.android.R;

/**
 * Base of the paged lists: the items are followed by a load-more row until historyEnd is set.
 * Subclasses keep the bound load-more row in loadMoreHolder.
 */
public abstract class BasePagingListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected LoadMoreViewHolder loadMoreHolder;
    protected boolean historyEnd;

    public static LoadMoreViewHolder createLoadMoreHolder(ViewGroup parent) {
        return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loadmore, parent, false));
    }

    public void showLoading() {
        if (loadMoreHolder != null) loadMoreHolder.showLoading();
    }

    public void showLoadMoreError(@StringRes int message, View.OnClickListener onRetry) {
        if (loadMoreHolder != null) loadMoreHolder.showError(message, onRetry);
    }

    /**
     * The load-more row: a spinner while loading, a tappable error text when a page failed.
     */
    public static class LoadMoreViewHolder extends ru.briberia.android.ui.feed.adapter.holders.LoadMoreViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        public void showError(@StringRes int message, View.OnClickListener onRetry) {
            showError();
            TextView errorTextView = itemView.findViewById(R.id.text);
            errorTextView.setText(message);
            errorTextView.setOnClickListener(onRetry);
        }
    }
}
