/*
 * One type serves two kinds of menu row: the first constructor fills title, icon and badge, and
 * the second fills fullname and avatarUrl, leaving the other fields at their defaults.
 */
package ru.briberia.android.models.menu;

import androidx.annotation.StringRes;

public class MenuItemModel {
    public int icon;
    /**
     * A string resource id, not text; resolve it through Resources before display.
     */
    public @StringRes int title;
    public boolean badge;
    public String fullname;
    public String avatarUrl;

    public MenuItemModel(@StringRes int title, int icon, boolean badge) {
        this.title = title;
        this.icon = icon;
        this.badge = badge;
    }

    public MenuItemModel(String fullname, String avatarUrl) {
        this.fullname = fullname;
        this.avatarUrl = avatarUrl;
    }
}
