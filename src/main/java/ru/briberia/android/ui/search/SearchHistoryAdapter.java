/*
 * Shows recent search queries in a RecyclerView, with a last row that clears the history. The
 * adapter works directly on the list it is given, with the newest query first and the clear row
 * kept at the end, and addItem keeps at most four queries by dropping the oldest. Binding decides
 * the row kind by position alone. The last row clears the history, and any other row opens a
 * search by post id when its text is an integer, or a text search otherwise. Clearing empties the
 * list, deletes the stored history preference and has the fragment show its placeholder.
 */
package ru.briberia.android.ui.search;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    /**
     * Used to start search activities from row clicks and to show the placeholder after clearing.
     */
    private SearchFragment fragment;
    /**
     * Same list object the caller passed in, so adding and clearing here also change the caller's
     * list.
     */
    private ArrayList<String> searchHistory;

    public SearchHistoryAdapter(SearchFragment fragment, ArrayList<String> searchHistory) {
        this.fragment = fragment;
        this.searchHistory = searchHistory;

        // Appending only when absent keeps a single clear row even if the stored list already
        // holds one. A list of three queries becomes four items, with the clear row at index 3.
        if (!this.searchHistory.contains("ОЧИСТИТЬ ИСТОРИЮ")) {
            this.searchHistory.add("ОЧИСТИТЬ ИСТОРИЮ");
        }
    }

    /**
     * Empty queries and duplicates are ignored, and an existing query is not moved to the top. The
     * query must be non-null because isEmpty is called on it.
     */
    void addItem(String query) {
        if (!query.isEmpty() && !searchHistory.contains(query)) {
            // After clearSearchHistory the list is empty, so the clear row is appended first and
            // the new query then goes in front of it.
            if (!searchHistory.contains("ОЧИСТИТЬ ИСТОРИЮ")) {
                searchHistory.add("ОЧИСТИТЬ ИСТОРИЮ");
                notifyItemInserted(searchHistory.size() - 1);
            }
            searchHistory.add(0, query);
            notifyItemInserted(0);
            // The limit of 5 counts the clear row, so four queries remain. With four queries plus
            // the clear row, inserting at 0 makes 6 items; removedPosition is 4, the oldest query,
            // and the clear row shifts back to index 4.
            if (searchHistory.size() > 5) {
                int removedPosition = searchHistory.size() - 2;
                searchHistory.remove(removedPosition); // оставляем запись "ОЧИСТИТЬ ИСТОРИЮ" последней
                notifyItemRemoved(removedPosition);
            }
            Log.i("SearchAdapter", "searchHistory: " + searchHistory.toString());
        }
    }

    /**
     * This also removes the clear row, leaving zero items. The next addItem puts the clear row
     * back at the end.
     */
    private void clearSearchHistory() {
        searchHistory.clear();
        // Removing the saved key keeps the cleared history from being loaded again from
        // preferences.
        PrefsManager.remove("search_history");
        notifyDataSetChanged();
        fragment.showPlaceholder();
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        // bind reads getAdapterPosition itself to pick between a query row and the clear row.
        holder.bind(searchHistory.get(position));
    }

    @Override
    public int getItemCount() {
        return searchHistory.size();
    }

    public class SearchHistoryViewHolder extends BaseViewHolder {
        private final ImageView imageView;
        private final TextView textView;
        private final View dividerView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) find(R.id.image);
            textView = (TextView) find(R.id.text);
            dividerView = find(R.id.divider);
        }

        public void bind(final String query) {
            // The last position is always drawn as the clear row whatever string sits there, so
            // the clear row must stay at the end of the list.
            if (getAdapterPosition() != SearchHistoryAdapter.this.getItemCount() - 1) {
                // Text, colour, icon, divider and listener are set in both branches because a
                // recycled holder may last have shown the other kind of row.
                textView.setText(query);
                textView.setTextColor(getColor(R.color.colorSecretText));
                ViewUtil.viewShow(imageView);
                ViewUtil.viewShow(dividerView);

                // Integer queries are treated as post ids and open that post's search directly.
                if (MainUtil.isInteger(query)) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BribeRiaApp.sendEvent("search", "previous", query);
                            fragment.startActivity(ContainerActivity.searchByPostId(fragment.getActivity(), Integer.parseInt(query)));
                        }
                    });
                } else {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BribeRiaApp.sendEvent("search", "previous", query);
                            // Spaces become "&" before the text search, so "a b" is sent as "a&b".
                            String textQuery = query.replaceAll(" ", "&");
                            fragment.startActivity(ContainerActivity.searchByText(fragment.getActivity(), textQuery));
                        }
                    });
                }
            } else {
                // The clear row's label comes from this literal, not from the stored string.
                textView.setText("ОЧИСТИТЬ ИСТОРИЮ");
                textView.setTextColor(getColor(R.color.colorSecretCategory));
                ViewUtil.viewHide(imageView);
                ViewUtil.viewHide(dividerView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSearchHistory();
                    }
                });
            }
        }
    }

}
