/*
 * Wraps a single User under the JSON key user.
 */
package ru.briberia.android.models.profile;

public class ProfileResponse {
    public User user;
}
