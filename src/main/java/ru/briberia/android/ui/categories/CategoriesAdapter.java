/*
 * Lists categories in a RecyclerView with an optional recently viewed section at the top. One list
 * holds both header marker rows and categories. When history exists, the list is a header, up to
 * five recent categories, a second header, and then all categories. lastViewedCategories mirrors
 * that history slice: it is loaded from JSON in preferences at construction and updated in memory
 * when a category is tapped. The top header shows a clear-history button that hands clearing to
 * the owning fragment.
 */
package ru.briberia.android.ui.categories;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class CategoriesAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Holds the same items in the same order as the history slice of categories, so entry i here
     * sits at index i+1 there. Every insert and remove below keeps the two in step.
     */
    public ArrayList<Category> lastViewedCategories = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private final CategoriesFragment fragment;

    /**
     * An empty subclass used only as a marker; instanceof checks tell header rows apart from real
     * categories.
     */
    private class CategoriesStickyHeader extends Category {}

    public CategoriesAdapter(ArrayList<Category> categories, CategoriesFragment fragment) {
        this.fragment = fragment;
        // Runs before the full list is added, so the history block always comes first.
        fetchViewedCategories();
        this.categories.addAll(categories);
    }

    private void fetchViewedCategories() {
        String json = PrefsManager.getString("opened_categories_history");
        // An empty string means there is no history. No headers are added, and the list starts
        // directly with the categories.
        if (json.isEmpty()) return;
        categories.add(new CategoriesStickyHeader());
        // The TypeToken gives Gson the generic ArrayList<Category> type, which a plain class
        // literal cannot express.
        lastViewedCategories = new Gson().fromJson(json, new TypeToken<ArrayList<Category>>(){}.getType());
        categories.addAll(lastViewedCategories);
        categories.add(new CategoriesStickyHeader());
    }

    private void openCategory(Category category) {
        // The activity is opened before the history checks, so every tap navigates, even for a
        // category already in the history.
        fragment.startActivity(CategoriesActivity.openCategory(fragment.getActivity(), category.id, category.name));
        for (Category c : lastViewedCategories) {
            // Matching uses Category.equals. A category already in the history is neither re-added
            // nor moved to the top.
            if (c.equals(category)) return;
        }
        // No header at index 0 means the history section is absent, so this branch builds it:
        // opening header, the new item, then a closing header.
        if (!(categories.get(0) instanceof CategoriesStickyHeader)) {
            categories.add(0, new CategoriesStickyHeader());
            notifyItemInserted(0);
            lastViewedCategories.add(0, category);
            categories.add(1, category);
            notifyItemInserted(1);
            // Keeps at most five recent items. With the header at 0 and items at 1..6, index 6 is
            // the sixth and oldest entry, so removing it leaves five.
            if (lastViewedCategories.size() > 5) {
                lastViewedCategories.remove(5);
                categories.remove(6);
                this.notifyItemRemoved(6);
            }
            // The closing header goes right after the last history item. With one item, the header
            // is at 0, the item at 1 and the closing header at 2.
            categories.add(lastViewedCategories.size() + 1, new CategoriesStickyHeader());
            notifyItemInserted(lastViewedCategories.size() + 1);
        } else {
            // The section already exists, so the new item goes directly under the top header and
            // pushes the older entries down.
            lastViewedCategories.add(0, category);
            categories.add(1, category);
            notifyItemInserted(1);
            if (lastViewedCategories.size() > 5) {
                lastViewedCategories.remove(5);
                categories.remove(6);
                this.notifyItemRemoved(6);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids double as view types, so onCreateViewHolder can inflate the layout
        // it is given.
        return (categories.get(position) instanceof CategoriesStickyHeader) ? R.layout.item_categories_sticky_header : R.layout.item_category;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_categories_sticky_header) {
            return new StickyHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories_sticky_header, parent, false));
        } else {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind(categories.get(position));
        } else if (holder instanceof StickyHeaderViewHolder) {
            ((StickyHeaderViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends BaseViewHolder {
        /**
         * Java runs field initializers after super(itemView) returns, so these lookups see the
         * bound item view.
         */
        private final TextView categoryNameView = (TextView) findViewById(R.id.category_name);
        private final LinearLayout container = ((LinearLayout) findViewById(R.id.container));

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Category category) {
            categoryNameView.setText(category.name);
            // Adds 15dp of top padding only to a category in the first row when there is no
            // history section, since then no header sits above it.
            container.setPadding(0, (getAdapterPosition() == 0 && lastViewedCategories.isEmpty()) ? MainUtil.dp(15) : 0, 0, 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategory(category);
                }
            });
        }
    }

    private class StickyHeaderViewHolder extends BaseViewHolder {
        private final ImageView clearHistoryView = (ImageView) findViewById(R.id.clear_history);
        private final TextView titleView = (TextView) findViewById(R.id.title);

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
            // Position 0 is always the history header. Any other header is the "all categories"
            // one, which closes the history section and has no clear button.
            if (getAdapterPosition() == 0) {
                ViewUtil.viewShow(clearHistoryView);
                titleView.setText(R.string.categories_history);
            } else {
                ViewUtil.viewHide(clearHistoryView);
                titleView.setText(R.string.all_categories);
            }
            clearHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter does not clear anything itself. The fragment is responsible for
                    // emptying the stored history and these lists.
                    fragment.clearRecentViewedCategories();
                }
            });
        }
    }
}
