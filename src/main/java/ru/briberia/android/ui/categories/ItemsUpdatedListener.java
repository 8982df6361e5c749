/*
 * Callback that receives the list of items once they are loaded.
 */
package ru.briberia.android.ui.categories;

import java.util.List;

public interface ItemsUpdatedListener<T> {
    void onLoaded(List<T> items);
}
