package ru.briberia.android.models.notifications_settings;

import java.util.Objects;

/**
 * One notification type with its title and whether it is on. Equal when all three match.
 */
public class Notification {
    public String type;
    public String title;
    public boolean value;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Notification)) return false;
        Notification that = (Notification) o;
        return value == that.value && Objects.equals(type, that.type) && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, title, value);
    }
}
