/*
 * Shows categories in a bottom sheet dialog in one of three modes, set by an int argument: search,
 * underside and shuffle. onCreateDialog sizes the sheet and then fills SheetAdapter from one of
 * three sources: the list passed in, a JSON cache in PrefsManager, or loadCategories.
 * loadCategories fetches from the API, rewrites the cache when the list changed and pushes it to
 * FeedUtil. Search mode lets the user toggle many categories in chosenCategories and reports that
 * set to EventsListener on dismiss. The other two modes keep one chosenCategory, post it through
 * NotificationCenter and close at once.
 */
package ru.briberia.android.ui.categories;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.NotificationCenter;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.categories.CategoriesResponseModel;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseViewHolder;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.other.ListController;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;
import ru.briberia.android.utils.extensions.ExtensionsKt;

public class CategoriesBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = Log.getNormalizedTag(CategoriesBottomSheet.class);

    /**
     * Argument key for the mode; the three int constants below are the recognised values, and for
     * any other value loadCategories logs an error and fetches nothing.
     */
    private static final String CATEGORIES_TYPE_KEY = "categories_type_key";
    private static final int SEARCH_CATEGORIES_TYPE = 0;
    private static final int UNDERSIDE_CATEGORIES_TYPE = 1;
    private static final int SHUFFLE_CATEGORIES_TYPE = 2;


    /**
     * Rows source for the adapter; set from the arguments, the JSON cache or a network response,
     * and null until one of these supplies it.
     */
    private ArrayList<Category> categories;
    private int categoriesType;
    private ListController listController;
    private RecyclerView recyclerView;
    /**
     * Multi-select state used only in search mode; an empty set means the All row is checked.
     * HashSet membership depends on Category's equals and hashCode.
     */
    private Set<Category> chosenCategories = new HashSet<>();
    /**
     * Non-null while a request is pending; loadCategories returns early in that case, and every
     * response or error path sets it back to null.
     */
    private ApiCallback<CategoriesResponseModel> categoriesRequest;
    private static final String CATEGORIES_KEY = "categories_key";
    private static final String CURRENT_CATEGORY_KEY = "current_category";
    /**
     * Single choice for underside and shuffle modes; null stands for All.
     */
    private Category chosenCategory;
    /**
     * Receives chosenCategories in onDismiss; the factory methods assign it directly on the
     * instance rather than putting it into the arguments.
     */
    private EventsListener eventsListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read first because the adapter and the fetch below both branch on
        // categoriesType. Search sheets pass no list, so categories and chosenCategory stay null
        // for them.
        if (getArguments() != null) {
            categoriesType = getArguments().getInt(CATEGORIES_TYPE_KEY);
            categories = getArguments().getParcelableArrayList(CATEGORIES_KEY);
            chosenCategory = getArguments().getParcelable(CURRENT_CATEGORY_KEY);
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetList);
        View contentView = View.inflate(getContext(), R.layout.bottom_categories, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.item_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {{
            setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.categories_divider));
        }});
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The retry action on the error view runs a visible, non-reentrant load.
        listController = new ListController(contentView.findViewById(R.id.item_error),
                view -> loadCategories(false));

        dialog.setContentView(contentView);
        // The behavior comes from the content view's parent, which exists only after
        // setContentView, so this order is required.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        Resources resources = getResources();
        int bottomSheetHeight;
        int peekHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bottomSheetHeight = metrics.heightPixels;

        // The base length is screen height, replaced by screen width on tablets or in landscape.
        if (resources.getBoolean(R.bool.isTablet)
                || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomSheetHeight = metrics.widthPixels;
        }
        // Converting pixels to dp, scaling, and converting back to pixels gives 0.75 times the
        // pixel length; for example 1920 px at density 3 gives 640 dp, then 480 dp, then 1440 px.
        float dps = ((float) bottomSheetHeight / metrics.density) * 0.75f;
        peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics);

        // Content height and peek height share the value, so the sheet first shows its whole
        // content area.
        layoutParams.height = peekHeight;
        contentView.setLayoutParams(layoutParams);

        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setHideable(true);

        // Swiping to hidden is allowed, and reaching that state dismisses the fragment so that
        // onDismiss still runs.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Underside and shuffle sheets arrive with a list and show it without a network fetch;
        // search sheets fall back to the cached JSON under getCategoryKey.
        if (categories != null) {
            recyclerView.setAdapter(new SheetAdapter(categories));
        } else {
            String categoriesJson = PrefsManager.getString(getCategoryKey());
            // With no network or no cache, a visible load runs, so the cache is not shown while
            // offline; otherwise the cache is shown at once and refreshed quietly with reentrance
            // true.
            if (!ExtensionsKt.isNetworkAvailable(getContext()) || categoriesJson.isEmpty()) {
                loadCategories(false);
            } else {
                categories = new Gson().fromJson(categoriesJson,
                        new TypeToken<ArrayList<Category>>() {
                        }.getType());
                recyclerView.setAdapter(new SheetAdapter(categories));
                loadCategories(true);
            }
        }

        return dialog;
    }

    /**
     * reentrance true means a list is already on screen, so loading and error states are left
     * alone and only a changed result replaces the adapter.
     */
    private void loadCategories(boolean reentrance) {
        if (categoriesRequest != null) {
            return;
        }

        if (!reentrance) {
            ViewUtil.viewGone(recyclerView);
            listController.showLoading();
        }

        categoriesRequest = new ApiCallback<CategoriesResponseModel>() {

            @Override
            public void onResponse(final CategoriesResponseModel response) {
                // The fragment may be detached when the response arrives; the result is then
                // dropped and the request slot freed.
                if (getContext() == null) {
                    Log.e(TAG, "Can't load categories. Reason: Context is null");
                    categoriesRequest = null;
                    return;
                }

                Log.d(TAG, "Categories were loaded. Size: " + response.categories.size());
                // Compared by position and element equality; only a changed list rebuilds the
                // adapter and rewrites the cache under this mode's key.
                if (!ListFragment.areListsEqual(categories, response.categories)) {
                    Log.d(TAG, "Need to update categories");
                    categories = response.categories;
                    recyclerView.setAdapter(new SheetAdapter(categories));

                    String categoriesGson = new Gson().toJson(categories);
                    PrefsManager.save(getCategoryKey(), categoriesGson);
                } else {
                    Log.d(TAG, "Don't need to update saved categories");
                }

                if (!reentrance) {
                    listController.hideStates();
                    ViewUtil.viewShow(recyclerView);
                }

                //Set categories for Random-feed / Underside
                if (categoriesType == UNDERSIDE_CATEGORIES_TYPE) {
                    // FeedUtil receives the list even when it did not change; search mode pushes
                    // nothing there.
                    FeedUtil.INSTANCE.setUndersideCategories(categories);
                } else if (categoriesType == SHUFFLE_CATEGORIES_TYPE) {
                    FeedUtil.INSTANCE.setRandomCategories(categories);
                }

                categoriesRequest = null;
            }

            @Override
            public void onError(final ApiError.Error error) {
                Log.e(TAG, "Can't load categories. Reason: " + error.getMessage());
                // A background refresh fails without any visible change, leaving the cached list
                // on screen.
                if (!reentrance) {
                    ViewUtil.viewGone(recyclerView);
                    listController.showError(error);
                }

                categoriesRequest = null;
            }
        };
        // Search and shuffle use the same endpoint but cache under different keys from
        // getCategoryKey; underside has its own endpoint.
        if (categoriesType == SEARCH_CATEGORIES_TYPE || categoriesType == SHUFFLE_CATEGORIES_TYPE) {
            BribeRiaApp.getApi().getCategories().enqueue(categoriesRequest);
        } else if (categoriesType == UNDERSIDE_CATEGORIES_TYPE) {
            BribeRiaApp.getApi().getUndersideCategories().enqueue(categoriesRequest);
        } else {
            Log.e(TAG, "Unknown categories type");
        }
    }

    /**
     * Preference key for each mode's cached JSON; search uses the default branch.
     */
    private String getCategoryKey() {
        switch (categoriesType) {
            case SHUFFLE_CATEGORIES_TYPE:
                return "random_feed_categories";
            case UNDERSIDE_CATEGORIES_TYPE:
                return "underside_categories";
            default:
                return "feed_categories";
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The listener runs before the fragment is torn down and gets the search choices. A
        // shuffle sheet has no listener.
        if (eventsListener != null) {
            eventsListener.onDismiss(chosenCategories);
        }

        super.onDismiss(dialog);
    }

    /**
     * Builds its own copy of the rows. Search and shuffle get a synthetic All row with id -1 at
     * position 0 and underside does not, so bind and click code find All by position or by id
     * accordingly.
     */
    private class SheetAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private ArrayList<Category> items;

        private SheetAdapter(final ArrayList<Category> categories) {
            if (categoriesType == SEARCH_CATEGORIES_TYPE
                    || categoriesType == SHUFFLE_CATEGORIES_TYPE) {
                items = new ArrayList<>(categories.size() + 1);
                items.add(new Category(-1, getString(R.string.all_categories), false));
            } else if (categoriesType == UNDERSIDE_CATEGORIES_TYPE) {
                items = new ArrayList<>(categories.size());
            }

            items.addAll(categories);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            return new SheetCategoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_sheet, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
            if (holder instanceof SheetCategoryHolder) {
                SheetCategoryHolder categoryHolder = (SheetCategoryHolder) holder;
                Category category = items.get(position);

                categoryHolder.categoryNameView.setText(category.name);

                // Search mode finds All by position 0 and checks other rows by set membership.
                if (categoriesType == SEARCH_CATEGORIES_TYPE) {
                    if (position == 0) { //Deal with "All" item
                        if (chosenCategories.isEmpty()) {
                            categoryHolder.checkView.setVisibility(View.VISIBLE);
                        } else {
                            categoryHolder.checkView.setVisibility(View.GONE);
                        }
                    } else if (chosenCategories.contains(category)) {
                        categoryHolder.checkView.setVisibility(View.VISIBLE);
                    } else {
                        categoryHolder.checkView.setVisibility(View.GONE);
                    }
                } else if (categoriesType == SHUFFLE_CATEGORIES_TYPE
                        || categoriesType == UNDERSIDE_CATEGORIES_TYPE) {
                    // Single-choice modes find All by its id of -1 rather than by position, which
                    // works whether or not such a row exists.
                    if (category.id == -1) {
                        if (chosenCategory == null) {
                            categoryHolder.checkView.setVisibility(View.VISIBLE);
                        } else {
                            categoryHolder.checkView.setVisibility(View.GONE);
                        }
                    } else if (chosenCategory != null && chosenCategory.id == category.id) {
                        categoryHolder.checkView.setVisibility(View.VISIBLE);
                    } else {
                        categoryHolder.checkView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Every row uses one layout, so its id serves as the only view type.
            return R.layout.item_bottom_sheet;
        }

        private class SheetCategoryHolder extends BaseViewHolder {

            private final TextView categoryNameView;
            private final ImageView checkView;

            private SheetCategoryHolder(final View itemView) {
                super(itemView);

                categoryNameView = (TextView) findViewById(R.id.title);
                checkView = (ImageView) findViewById(R.id.check);
                checkView.setColorFilter(getColor(R.color.ios_category_dark));
                // The icon view is hidden on every row; only the title and the check mark are
                // used.
                ViewUtil.viewGone(findViewById(R.id.icon));

                categoryNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.regular));

                itemView.setOnClickListener(v -> {
                    if (categoriesType == SEARCH_CATEGORIES_TYPE) {
                        // Tapping All empties the set and rebinds every row, so every individual
                        // check goes off.
                        if (getAdapterPosition() == 0) {
                            chosenCategories.clear();
                            SheetAdapter.this.notifyDataSetChanged();
                            Log.i(TAG, "All categories were chosen");
                            return;
                        } else if (getAdapterPosition() == -1) {
                            Log.e(TAG, "Can't handle click. Adapter position equals -1");
                            return;
                        }

                        Category category = items.get(getAdapterPosition());
                        // add returns false when the category is already chosen, so one tap either
                        // selects or deselects it; the check is updated directly and the row is
                        // also rebound.
                        if (chosenCategories.add(category)) {
                            checkView.setVisibility(View.VISIBLE);
                        } else {
                            checkView.setVisibility(View.GONE);
                            chosenCategories.remove(category);
                        }

                        SheetAdapter.this.notifyItemChanged(getAdapterPosition());
                        // Row 0 is rebound too, so the All check follows whether the set has
                        // become empty.
                        SheetAdapter.this.notifyItemChanged(0);
                        Log.d(TAG, "Category has been chosen. Name: " + category.name + "; Id: " + category.id);
                    } else if (categoriesType == UNDERSIDE_CATEGORIES_TYPE
                            || categoriesType == SHUFFLE_CATEGORIES_TYPE) {
                        // Picking the row with id -1 stores null, matching how bind treats null as
                        // All.
                        chosenCategory = items.get(getAdapterPosition());

                        if (chosenCategory != null && chosenCategory.id != -1) {
                            Log.d(TAG, "Category has been chosen. Name: " + chosenCategory.name + "; Id: " + chosenCategory.id);
                        } else {
                            //Chosen All
                            chosenCategory = null;
                            Log.d(TAG, "Category has been chosen. Name: " + "All");
                        }

                        // Shuffle also records the choice in FeedUtil before broadcasting. Both
                        // single-choice modes then dismiss, so an underside listener receives the
                        // still-empty chosenCategories.
                        if (categoriesType == SHUFFLE_CATEGORIES_TYPE) {
                            FeedUtil.INSTANCE.setRandomPostsCategory(chosenCategory);
                            NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.feedRandomCategoryChosen, chosenCategory);
                        } else if (categoriesType == UNDERSIDE_CATEGORIES_TYPE) {
                            NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.undersideCategoryChosen, chosenCategory);
                        }

                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Only the mode goes into the arguments, so onCreateDialog loads the list from cache or
     * network.
     */
    public static CategoriesBottomSheet createFromSearch(final EventsListener eventsListener) {
        CategoriesBottomSheet bottomSheet = new CategoriesBottomSheet();
        bottomSheet.eventsListener = eventsListener;

        Bundle args = new Bundle(1);
        args.putInt(CATEGORIES_TYPE_KEY, SEARCH_CATEGORIES_TYPE);
        bottomSheet.setArguments(args);

        return bottomSheet;
    }

    /**
     * The list and current choice go into the arguments, and onCreateDialog shows them without
     * fetching.
     */
    public static CategoriesBottomSheet createFromUnderside(final Category currentCategory,
                                                            final ArrayList<Category> categories,
                                                            final EventsListener eventsListener) {
        CategoriesBottomSheet bottomSheet = new CategoriesBottomSheet();
        bottomSheet.eventsListener = eventsListener;

        Bundle args = new Bundle(3);
        args.putParcelableArrayList(CATEGORIES_KEY, categories);
        args.putParcelable(CURRENT_CATEGORY_KEY, currentCategory);
        args.putInt(CATEGORIES_TYPE_KEY, UNDERSIDE_CATEGORIES_TYPE);
        bottomSheet.setArguments(args);

        return bottomSheet;
    }

    /**
     * Same arguments as createFromUnderside but with no listener; the choice reaches other code
     * only through FeedUtil and NotificationCenter.
     */
    public static CategoriesBottomSheet createFromShuffle(final Category currentCategory,
                                                          final ArrayList<Category> categories) {
        CategoriesBottomSheet bottomSheet = new CategoriesBottomSheet();

        Bundle args = new Bundle(3);
        args.putParcelableArrayList(CATEGORIES_KEY, categories);
        args.putParcelable(CURRENT_CATEGORY_KEY, currentCategory);
        args.putInt(CATEGORIES_TYPE_KEY, SHUFFLE_CATEGORIES_TYPE);
        bottomSheet.setArguments(args);

        return bottomSheet;
    }

    /**
     * onDismiss passes the sheet's own chosenCategories object, not a copy.
     */
    public interface EventsListener {
        void onDismiss(Set<Category> chosenCategories);
    }

}
