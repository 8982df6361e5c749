/*
 * Holds one menu entry, built either from two int values or from a name and avatar URL, while the
 * other pair keeps its default of 0 or null.
 */
package ru.briberia.android.models.menu;

public class MenuItem {

    public int title;
    public int icon;
    public String fullname;
    public String avatarUrl;

    public MenuItem(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public MenuItem(String fullname, String avatarUrl) {
        this.fullname = fullname;
        this.avatarUrl = avatarUrl;
    }
}
