/*
 * Plain holder pairing an avatar URL with a full name, both set by the constructor.
 */
package ru.briberia.android.models.menu;

public class MenuHeaderModel {
    public String avatarUrl;
    public String fullname;

    public MenuHeaderModel(String avatarUrl, String fullname) {
        this.avatarUrl = avatarUrl;
        this.fullname = fullname;
    }
}
