/*
 * Base fragment for lists of Nameable items shown through a RecentsAdapter that also holds
 * recently used items. Subclasses supply a sticky header, whether other items exist, a preference
 * key and a Gson type token. getRecentItemsProvider reads the recents as JSON from that key, and
 * onStop writes them back when the list is non-empty. clearRecentItems drops both the stored and
 * the in-memory recents. areListsEqual is a static helper that other classes use to compare lists
 * by position.
 */
package ru.briberia.android.ui.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.OnItemClickListener;

public abstract class ListFragment<T extends Nameable> extends BaseFragment {
    protected final Gson gson = new Gson();
    protected final RecentsAdapter<T> adapter;
    protected ItemsUpdatedListener<T> itemsLoadedListener;
    protected RecyclerView recycler;
    protected ArrayList<T> items;

    {
        // Runs during construction, before any subclass constructor body, so the three hooks
        // called here must not rely on state that a subclass constructor sets.
        adapter = new RecentsAdapter<>(this, getStickyHeader(),
                getRecentItemsProvider(), hasItemsOtherThanRecents());
        items = new ArrayList<>();
    }

    /**
     * Validates that a list is equal to another list.
     *
     * @return True if the lists have the same length and the elements in corresponding indices
     * are equal. False otherwise.
     */
    public static <T> boolean areListsEqual(ArrayList<T> a, ArrayList<T> b) {
        // Two nulls count as equal and one null as unequal, so a null list never equals an empty
        // one. Order matters: [A, B] against [B, A] fails at index 0 through equals.
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        if (a.size() != b.size()) {
            return false;
        }

        // The same instance, once its size has passed the check, skips the element loop.
        if (a == b) {
            return true;
        }

        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_list, container, false));
        return getRootView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = (RecyclerView) findViewById(R.id.item_list);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    protected abstract T getStickyHeader();

    protected abstract boolean hasItemsOtherThanRecents();

    /**
     * Returns the adapter's own list object, so changes made through it affect both the adapter
     * and what onStop saves.
     */
    public List<T> getRecentItems() {
        return adapter.recentItems;
    }

    protected abstract String getItemsHistoryPrefKey();

    protected abstract TypeToken<ArrayList<T>> getItemTypeToken();

    /**
     * The Callable reads the stored JSON each time it is called; the subclass type token decides
     * the element type.
     */
    protected Callable<ArrayList<T>> getRecentItemsProvider() {
        return new Callable<ArrayList<T>>() {
            @Override
            public ArrayList<T> call() {
                String history = PrefsManager.getString(getItemsHistoryPrefKey());
                return gson.fromJson(history, getItemTypeToken().getType());
            }
        };
    }

    public void setItemsLoadedListener(ItemsUpdatedListener<T> listener) {
        itemsLoadedListener = listener;
    }

    public void removeItemsLoadedListener() {
        itemsLoadedListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void removeClickListener() {
        adapter.removeClickListener();
    }

    /**
     * Removes the stored key and clears the in-memory list, then gives the loaded items back to
     * the adapter.
     */
    public void clearRecentItems() {
        PrefsManager.removeSynchronized(getItemsHistoryPrefKey());
        adapter.recentItems.clear();
        adapter.setItems(items);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(R.string.categories);
        // Expects the menu to hold at least one item.
        menu.getItem(0).setVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // An empty list is never written, so after clearRecentItems the removed key stays absent
        // rather than holding an empty array.
        if (adapter != null && !adapter.recentItems.isEmpty()) {
            PrefsManager.save(getItemsHistoryPrefKey(),
                    new Gson().toJson(adapter.recentItems));
        }
    }

}
