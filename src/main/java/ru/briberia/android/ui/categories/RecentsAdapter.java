/*
 * Shows a list of named items with an optional block of recently used items above it, for a list
 * fragment. The backing list is laid out as a header, the recent items, a second copy of the
 * header when other items exist, and then the remaining items. setItems rebuilds this whole list
 * from the recent-items provider and the given items. addRecentItem and appendRecentItem edit the
 * list in place and report each insert or removal to the RecyclerView. Clicking a row calls the
 * listener and then records that item as recent.
 */
package ru.briberia.android.ui.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.OnItemClickListener;
import ru.briberia.android.utils.ViewUtil;

/**
 * Every list entry whose class equals the sticky header's class is drawn as a header, so ordinary
 * items must be of a different class.
 */
public class RecentsAdapter<T extends Nameable> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Newest first; shares its entries with the list, where they occupy indices 1 to
     * recentItems.size() after the first header.
     */
    public ArrayList<T> recentItems = new ArrayList<>();

    private final ListFragment fragment;
    private ArrayList<T> items;
    private int maxRecentItemsCount = 5;
    private Callable<ArrayList<T>> recentItemsProvider;
    private T stickyHeader;
    private Class<? extends Nameable> stickyHeaderClass;
    private OnItemClickListener<T> onItemClickListener = null;
    private boolean hasItemsOtherThanRecent;

    public RecentsAdapter(ListFragment<T> fragment, T stickyHeader,
                          Callable<ArrayList<T>> recentItemsProvider, boolean hasItemsOtherThanRecent)
    {
        this.fragment = fragment;
        this.stickyHeader = stickyHeader;
        this.stickyHeaderClass = stickyHeader.getClass();
        this.recentItemsProvider = recentItemsProvider;
        this.hasItemsOtherThanRecent = hasItemsOtherThanRecent;

        setItems(null);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the layout resource id as the view type, so onCreateViewHolder can inflate it
        // directly.
        return (items.get(position).getClass().equals(stickyHeaderClass))
                ? R.layout.item_categories_sticky_header
                : R.layout.item_category;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_categories_sticky_header) {
            return new StickyHeaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories_sticky_header, parent, false));
        } else {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof RecentsAdapter.ViewHolder) {
            ((ViewHolder) holder).bind(items.get(position), isRecentItem(position));
        } else {
            ((StickyHeaderViewHolder) holder).bind();
        }
    }

    private boolean isRecentItem(int position) {
        // With three recents, positions 1, 2 and 3 are recent; position 0 is the header. Recents
        // are never coloured as recent when they are the only content.
        return hasItemsOtherThanRecent && position > 0 && position <= recentItems.size();
    }

    public void setItems(ArrayList<T> items) {
        // Building into a fresh list discards any earlier recents block before the provider is
        // read again.
        this.items = new ArrayList<>();

        fetchViewedItems();

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    // Loads recent items from the provider and puts them, with headers, at the top of the list
    private void fetchViewedItems() {
        try {
            // If the provider throws, the error is printed and the list is built without a recents
            // block, while the recentItems field keeps its previous contents.
            ArrayList<T> recentItems = recentItemsProvider.call();

            if (recentItems != null && !recentItems.isEmpty()) {
                this.recentItems = recentItems;

                items.add(stickyHeader);
                items.addAll(this.recentItems);

                if (hasItemsOtherThanRecent) {
                    items.add(stickyHeader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRecentItem(T item) {
        addRecentItem(item, true);
    }

    public void addRecentItem(T item, boolean ignoreCase) {
        // Duplicates are matched by name only; an item already among the recents leaves the list
        // unchanged.
        if (!contains(item.getName(), ignoreCase)) {
            // No leading header means there is no recents block yet, so one is built around the
            // first item.
            if (items.isEmpty() || !items.get(0).getClass().equals(stickyHeaderClass)) {
                items.add(0, stickyHeader);
                notifyItemInserted(0);

                appendRecentItem(item);

                if (hasItemsOtherThanRecent) {
                    // After the first append recentItems holds one item, so the second header
                    // lands at index 2, just below it.
                    items.add(recentItems.size() + 1, stickyHeader);
                    notifyItemInserted(recentItems.size() + 1);
                }
            } else {
                appendRecentItem(item);
            }
        }
    }

    private boolean contains(String itemName, boolean ignoreCase) {
        for (T i : recentItems) {
            String iName = i.getName();

            if (ignoreCase) {
                if (itemName.equalsIgnoreCase(iName)) return true;
            } else {
                if (itemName.equals(iName)) return true;
            }
        }
        return false;
    }

    // Add a new object and update if limit of viewed objects is reached
    private void appendRecentItem(T item) {
        // Index 1 in the list is the top of the recents block, directly under the header at index
        // 0.
        recentItems.add(0, item);
        items.add(1, item);
        notifyItemInserted(1);

        // Lowering maxRecentItemsCount does not shrink the current recents; each append removes at
        // most one entry.
        if (recentItems.size() > maxRecentItemsCount) {
            recentItems.remove(maxRecentItemsCount);
            // The list index is one higher because of the header: with a limit of 5, the sixth
            // recent sits at recentItems index 5 and list index 6.
            items.remove(maxRecentItemsCount + 1);
            notifyItemRemoved(maxRecentItemsCount + 1);
        }
    }

    private void openItem(T item) {
        if (onItemClickListener != null) {
            // The listener runs before the item is recorded as recent.
            this.onItemClickListener.onClick(item);
        }

        if (hasItemsOtherThanRecent) {
            addRecentItem(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void removeClickListener() {
        this.onItemClickListener = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getMaxRecentItemsCount() {
        return maxRecentItemsCount;
    }

    public void setMaxRecentItemsCount(int maxRecentItemsCount) {
        this.maxRecentItemsCount = maxRecentItemsCount;
    }

    public class ViewHolder extends BaseViewHolder {

        private final TextView categoryNameView;
        private final LinearLayout container;

        public ViewHolder(View view) {
            super(view);

            categoryNameView = ((TextView) findViewById(R.id.category_name));
            container = (LinearLayout) findViewById(R.id.container);
        }

        public void bind(T item, boolean isRecent) {
            categoryNameView.setText(item.getName());

            int color = isRecent ? R.color.recent_category_title : R.color.category_title;
            categoryNameView.setTextColor(ContextCompat.getColor(itemView.getContext(), color));

            // A 15dp top padding is applied only to the first row when no header sits above it.
            container.setPadding(0, getAdapterPosition() == 0 && recentItems.isEmpty() ? MainUtil.dp(15) : 0, 0, 0);

            itemView.setOnClickListener(v -> openItem(item));
        }
    }

    private class StickyHeaderViewHolder extends BaseViewHolder {

        private final ImageView clearHistoryView;
        private final TextView titleView;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);

            clearHistoryView = (ImageView) findViewById(R.id.clear_history);
            titleView = (TextView) findViewById(R.id.title);
        }

        public void bind() {
            // Position 0 is the recents header and gets the clear-history button; the later header
            // titles the full list and hides that button.
            if (getAdapterPosition() == 0) {
                ViewUtil.viewShow(clearHistoryView);
                titleView.setText(R.string.recent_items_title);
            } else {
                ViewUtil.viewHide(clearHistoryView);
                titleView.setText(R.string.all_categories);
            }

            clearHistoryView.setOnClickListener(view -> fragment.clearRecentItems());
        }
    }
}
