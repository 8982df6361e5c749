/*
 * Shows the feed categories as a checklist, lets the user toggle them, and sends the resulting
 * exclusion set to the API. The constructor puts three placeholder rows (header, "choose all",
 * "posts from underside") ahead of the server categories and fills excludedIds from the inactive
 * ones. The list also has one extra row at the end for the save button. Row clicks change
 * excludedIds and hideUndersideInPosts, and updateItem then refreshes the rows whose check marks
 * depend on that state. On save, the excluded ids are joined into a comma-separated string and an
 * edit request is enqueued; success pops the navigation back stack.
 */
package ru.briberia.android.ui.feed.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.categories.CategoriesResponseModel;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.utils.Log;

public class FeedSettingsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = Log.getNormalizedTag(FeedSettingsAdapter.class);
    /**
     * Adapter positions map directly onto this list: 0 is the header placeholder, 1 is "choose
     * all", 2 is "underside", and real categories start at 3.
     */
    private ArrayList<Category> categories;
    /**
     * Ids the user has unchecked; a category is shown as chosen exactly when its id is absent from
     * this set.
     */
    private Set<Integer> excludedIds = new HashSet<>();
    private boolean hideUndersideInPosts;
    /**
     * In-flight save request, or null when idle; it stops a second tap from sending a duplicate
     * request.
     */
    private ApiCallback<CategoriesResponseModel> editTask;

    private FeedSettingsFragment fragment;

    public FeedSettingsAdapter(CategoriesResponseModel categoriesModel, FeedSettingsFragment fragment) {
        this.fragment = fragment;
        // Capacity is the server count plus the three placeholder rows added below.
        categories = new ArrayList<>(categoriesModel.categories.size() + 3);
        // Placeholder entries: header, "choose all" and "posts from underside"
        categories.add(new Category(-3, null, true));
        categories.add(new Category(-2, fragment.getString(R.string.choose_all), true));
        categories.add(new Category(-1, fragment.getString(R.string.post_from_underside), true));
        for (Category category : categoriesModel.categories) {
            if (!category.active) {
                excludedIds.add(category.id);
            }
            categories.add(category);
        }
        // The server flag becomes the initial toggle state for row 2.
        hideUndersideInPosts = categoriesModel.hideUndersideInPosts;
    }

    /**
     * Row 1's check mark depends on every other row's state, so any other change must also refresh
     * row 1. A tap on row 1 itself can change all rows, so the whole list is redrawn.
     */
    private void updateItem(int position) {
        if (position == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
            notifyItemChanged(1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_feed_settings_header;
        } else if (position == categories.size()) {
            return R.layout.item_action_button;
        } else {
            return R.layout.item_category;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case R.layout.item_feed_settings_header:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_settings_header, parent, false));
            case R.layout.item_action_button:
                return new SaveBtnViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_button, parent, false));
            default:
                return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            Category category = categories.get(position);
            categoryHolder.bind(category);
            // Row 1 counts as chosen only when nothing is excluded and underside posts are shown.
            // For example, excludedIds = {5} makes it unchecked even if row 2 is checked.
            if (holder.getAdapterPosition() == 1) {
                categoryHolder.setChosen(excludedIds.isEmpty() && !hideUndersideInPosts);
            } else if (holder.getAdapterPosition() == 2) {
                categoryHolder.setChosen(!hideUndersideInPosts);
            } else {
                categoryHolder.setChosen(!excludedIds.contains(category.id));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the save button, which has no Category entry.
        return categories.size() + 1;
    }

    private class HeaderViewHolder extends BaseViewHolder {
        private HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SaveBtnViewHolder extends BaseViewHolder {
        private SaveBtnViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Too many exclusions shows a dialog and aborts without sending anything.
                    if (excludedIds.size() > categories.size() - 7) {
                        new AlertDialog.Builder(fragment.getMainActivity(), R.style.AppAlertDialog)
                                .setPositiveButton(R.string.good, null)
                                .setMessage(getResources().getString(R.string.min_category_count))
                                .setCancelable(true)
                                .show();
                        return;
                    }
                    if (editTask != null) {
                        return;
                    }
                    editTask = new ApiCallback<CategoriesResponseModel>() {
                        @Override
                        public void onResponse() {
                            Log.i(TAG, "Categories were changed");
                            // The field is reset first so that a later save can run again.
                            editTask = null;
                            // Drops a cached response so that the next read of the profile
                            // categories fetches fresh data.
                            BribeRiaApp.removeFromCache("https://api.example/api/v3.3/profile/categories");
                            NavHostFragment.findNavController(fragment).popBackStack();
                        }

                        @Override
                        public void onError(ApiError.Error error) {
                            Log.e(TAG, "Can't changed categories. Reason: " + error.getMessage());
                            editTask = null;
                            // On failure the user stays on this screen, and their selections are
                            // kept for a retry.
                            error.showErrorToast(fragment.getContext());
                        }
                    };
                    BribeRiaApp.getApi().editCategories(createExcludedCategoriesQuery(), hideUndersideInPosts).enqueue(editTask);
                }
            });
        }
    }

    private class CategoryViewHolder extends BaseViewHolder {

        private final TextView categoryNameView = findViewById(R.id.category_name);
        private ImageView statusView = findViewById(R.id.status);
        private View divider = findViewById(R.id.divider);

        private CategoryViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Category category) {
            categoryNameView.setText(category.name);
            categoryNameView.setTextColor(getColor(R.color.regular));
            // Hides the divider under the last category row, just above the save button.
            divider.setVisibility(getAdapterPosition() == categories.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == 1) {
                        // "Choose all" resets to everything selected; tapping it again keeps that
                        // state rather than toggling it.
                        excludedIds.clear();
                        hideUndersideInPosts = false;
                    } else if (getAdapterPosition() == 2) {
                        hideUndersideInPosts = !hideUndersideInPosts;
                    } else {
                        // The Category is captured at bind time, so the toggle acts on the id of
                        // the row's current binding.
                        if (excludedIds.contains(category.id)) {
                            excludedIds.remove(category.id);
                            BribeRiaApp.sendEvent("category", "check", category.name);
                            Log.i(TAG, "Category " + category.name + " has been removed from excluded");
                        } else {
                            excludedIds.add(category.id);
                            BribeRiaApp.sendEvent("category", "uncheck", category.name);
                            Log.i(TAG, "Category " + category.name + " has been added to excluded");
                        }
                    }
                    Log.i(TAG, "Excluded ids size: " + excludedIds.size());
                    updateItem(getAdapterPosition());
                }
            });
        }

        private void setChosen(boolean chosen) {
            statusView.setVisibility(chosen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Joins the excluded ids with commas; for example, {4, 9} gives "4,9". HashSet iteration order
     * is not defined, so the id order may vary. An empty set returns "" before the trailing-comma
     * trim, which would otherwise fail on an empty string.
     */
    private String createExcludedCategoriesQuery() {
        if (excludedIds.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder("");
        for (Integer id : excludedIds) {
            builder.append(id).append(",");
        }
        String categoriesQuery = builder.toString();
        categoriesQuery = categoriesQuery.substring(0, categoriesQuery.length() - 1);
        Log.i(TAG, "Excluded categories query: " + categoriesQuery);
        return categoriesQuery;
    }

    @Deprecated
    public static void createExcludedCategoriesQuery(Set<Integer> ids) {
        StringBuilder builder = new StringBuilder("?excluded_categories=");
        for (int id : ids) {
            builder.append(id).append(",");
        }
        String excludedCategories = builder.toString();
        // Removes the trailing comma left by the loop.
        excludedCategories = excludedCategories.substring(0, excludedCategories.length() - 1);
        Log.i(TAG, "Excluded categories query: " + excludedCategories);
        PrefsManager.save("excluded_categories_query", excludedCategories);
        PrefsManager.save("excluded_categories", new Gson().toJson(ids));
    }
}
