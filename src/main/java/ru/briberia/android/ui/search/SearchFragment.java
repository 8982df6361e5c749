/*
 * Runs a search screen on top of the feed by borrowing views that belong to the main activity: the
 * search panel, category label, arrow and calendar. It hides the title while active and gives
 * these views back in onDestroyView, so the two lifecycle calls must pair up. Typing goes through
 * onQueryTextChange, which shows loading and schedules a debounced task on a Timer. That task hops
 * to the UI thread and calls search, which encodes the text and builds the inherited query from
 * the category ids, the text and an optional date, then calls loadFeed. Picking a date runs search
 * at once, while closing the category sheet only stores the filter for the next search.
 */
package ru.briberia.android.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.categories.Category;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.categories.CategoriesBottomSheet;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.ViewUtil;

public class SearchFragment extends FeedFragment implements SearchView.OnQueryTextListener {

    private static final String TAG = Log.getNormalizedTag(SearchFragment.class);

    /**
     * Comma-separated category ids from the last category sheet dismissal; an empty string means
     * no category filter, so search leaves the category part out of the query.
     */
    private String categoriesQuery = "";

    private TextView categoryNameView;
    private ImageView arrowView;

    private View searchPanel;
    private SearchView searchView;
    private EditText searchTextView;

    /**
     * Built on the first showCalendar call and then reused, so later openings show the date picked
     * last time rather than today.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Created once and reused for every debounced search; a new search cancels only the scheduled
     * task, and the Timer itself is cancelled in onDestroyView.
     */
    private Timer timer;

    /**
     * The pending debounced search; each text change replaces it, and cancelTimer cancels it
     * without clearing the reference.
     */
    private TimerTask timerTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle bundle) {
        // The layout is inflated without attaching it to the container, and setRootView keeps it
        // so getRootView can return it.
        setRootView(inflater.inflate(R.layout.fragment_search, container, false));
        return getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Pull-to-refresh is turned off because results here come only from typed text, picked
        // categories or a picked date.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        // These views live in the activity layout, not in this fragment's root, so they outlive
        // the fragment; onDestroyView must show the title again and hide the panel.
        categoryNameView = getMainActivity().findViewById(R.id.category_name);
        arrowView = getMainActivity().findViewById(R.id.arrow);
        ViewUtil.viewGone(getMainActivity().findViewById(R.id.title));

        searchPanel = getMainActivity().findViewById(R.id.search_panel);

        categoryNameView.setText(R.string.for_all_categories);

        searchView = getMainActivity().findViewById(R.id.search);

        ViewUtil.viewShow(searchPanel, searchView);

        // The inner widgets are found by the SearchView's own ids. If one is missing, the
        // NullPointerException is only logged, and the steps after it in this block, including
        // setting the query listener, do not run.
        try {
            searchTextView = searchView.findViewById(R.id.search_src_text);
            searchTextView.setPadding(0, 0, 0, 0);
            searchTextView.setTextAppearance(getContext(), R.style.SearchViewText);
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getResources().getString(R.string.action_search));
            ImageView icon = searchView.findViewById(R.id.search_mag_icon);
            // Zero-size layout params together with GONE make the magnifier icon take up no room
            // in the search field.
            icon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            ViewUtil.viewGone(icon);

            searchView.setOnQueryTextListener(this);
            KeyboardUtils.showKeyboard(getContext(), searchTextView, 50);
        } catch (NullPointerException e) {
            Log.e(TAG, "Can't show search");
        }

        getMainActivity().findViewById(R.id.category_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCategoriesList();
                    }
                });

        getMainActivity().findViewById(R.id.calendar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCalendar();
                    }
                });

        // The list stays hidden behind the placeholder until the first non-empty text arrives.
        ViewUtil.viewGone(recycler);
        listController.showEmpty(R.drawable.olen_search, R.string.faq_search);

        sendScreenName("Search");
    }

    private void showCalendar() {
        if (datePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(
                    getContext(), R.style.DatePicker, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The text is read straight from the field rather than from the debounced
                    // value, and passing the picker makes search add the date range for the chosen
                    // day.
                    searchText = searchTextView.getText().toString();
                    search(view);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The dialog is its own click listener, and on the positive button it delivers the
            // picked date to the onDateSet callback above.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.search), datePickerDialog);
            // earliest selectable date is 1 January 2013 (UTC)
            datePickerDialog.getDatePicker().setMinDate(1356998400000L);
            // The max date is now plus ten seconds, so the current day is the latest day that can
            // be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 10000L);
        }
        datePickerDialog.show();
    }

    private void openCategoriesList() {
        // The arrow turns to 180 degrees while the sheet is open, and onDismiss turns it back to
        // 0.
        rotateArrow(180f);
        CategoriesBottomSheet.createFromSearch(
                new CategoriesBottomSheet.EventsListener() {
                    @Override
                    public void onDismiss(Set<Category> chosenCategories) {
                        rotateArrow(0f);
                        // The chosen ids go comma-separated, e.g. "5,12", and the label lists
                        // their names. None chosen means all categories.
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        for (Category category : chosenCategories) {
                            ids.append(ids.length() == 0 ? "" : ",").append(category.id);
                            names.append(names.length() == 0 ? "" : ", ").append(category.name);
                        }
                        // Only stored here; the new category filter takes effect at the next call
                        // to search.
                        categoriesQuery = ids.toString();
                        categoryNameView.setText(chosenCategories.isEmpty()
                                ? getString(R.string.for_all_categories) : names.toString());
                    }
                }).show(getFragmentManager(), CategoriesBottomSheet.TAG);
    }

    private void search(DatePicker datePicker) {
        // A local copy is encoded so the stored text stays raw; for example "two words" becomes
        // "two+words". If encoding throws, the unencoded text is used.
        String searchText = this.searchText;
        try {
            searchText = URLEncoder.encode(searchText, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            Log.e(TAG, "Can't parse searching text", exception);
        }
        // The list is hidden and the loading state shown before loadFeed, so stale results are not
        // visible while the new query loads.
        ViewUtil.viewGone(recycler);
        listController.showLoading();
        // Each present part is prefixed with "?&". For category 5, text "cat" and 3 March 2020,
        // the result is
        // "?&category_id=5&?&search_criteria=cat&?&date_from=3-3-2020&date_to=3-3-2020&". Dates are
        // day-month-year without padding, and from equals to, so a single day is matched.
        // DatePicker months are 0-based, hence +1.
        query = (categoriesQuery.isEmpty() ? "" : "?&category_id=" + categoriesQuery + "&")
                + ((searchText == null || searchText.isEmpty())
                ? "" : "?&search_criteria=" + searchText + "&")
                + (datePicker == null ? "" : String
                .format("?&date_from=%d-%d-%d&date_to=%d-%d-%d&",
                        datePicker.getDayOfMonth(),
                        datePicker.getMonth() + 1,
                        datePicker.getYear(),
                        datePicker.getDayOfMonth(),
                        datePicker.getMonth() + 1,
                        datePicker.getYear()));
        loadFeed();
    }

    private void rotateArrow(float degrees) {
        // A hardware layer is used only for the duration of the animation, and the end listener
        // removes it.
        arrowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(arrowView, View.ROTATION, degrees);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // No menu is inflated; the title is cleared because the search panel takes its place.
        setTitle(null);
    }

    @Override
    public void onDestroyView() {
        // The search field is shared with the activity, so it is cleared here to let the next
        // search screen start empty.
        searchTextView.setText(null);
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is nulled to make sendSearchTask
            // create a fresh one.
            timer.cancel();
            timer = null;
        }
        ViewUtil.viewShow(getMainActivity().findViewById(R.id.title));
        ViewUtil.viewGone(searchPanel, searchView);
        super.onDestroyView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtils.hideKeyboard(getContext(), searchTextView, 50);
        // Submit only hides the keyboard, because the search already runs from text changes;
        // returning true marks the event as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.isEmpty()) {
            ViewUtil.viewGone(recycler);
            listController.showLoading();
            // Stores the text into the inherited field that search reads when the debounced task
            // fires.
            searchText = newText;
            sendSearchTask();
        } else {
            // For empty text, in-flight requests and the pending task are cancelled so a result
            // from an earlier query cannot replace the placeholder.
            BribeRiaApp.app().cancelAllRequests();
            cancelTimer();

            ViewUtil.viewGone(recycler);
            listController.showEmpty(R.drawable.olen_search, R.string.faq_search);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    // debounces typing: the search runs 200 ms after the last change
    private void sendSearchTask() {
        if (timer == null) {
            timer = new Timer();
        }
        // Cancelling both the pending task and the running request means only the last change
        // searches; if "a" then "ab" arrive within 200 ms, only "ab" is searched.
        cancelTimer();
        cancelRequest();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. The activity may be gone after
                // detach, and view work must be posted to the main thread.
                Activity activity = getMainActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            search(null);
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 200);
    }

    private void cancelTimer() {
        if (timerTask != null) {
            // Cancelling a task that has already run or been cancelled has no effect.
            timerTask.cancel();
        }
    }

    /**
     * Builds a new search screen whose arguments carry the SEARCH feed type under "key_feed_type".
     */
    public static SearchFragment openSearch() {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_feed_type", FragmentType.SEARCH);
        fragment.setArguments(bundle);
        return fragment;
    }
}
