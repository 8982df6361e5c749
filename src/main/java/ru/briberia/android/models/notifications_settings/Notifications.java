/*
 * Holds an array of Notification settings entries, which is null until assigned.
 */
package ru.briberia.android.models.notifications_settings;

public class Notifications {

    public Notification[] notifications;
}
