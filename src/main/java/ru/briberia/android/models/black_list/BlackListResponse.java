/*
 * Holds a user list that starts empty, so it is not null when the field is absent.
 */
package ru.briberia.android.models.black_list;

import java.util.ArrayList;

import ru.briberia.android.models.profile.User;

public class BlackListResponse {
    public ArrayList<User> users = new ArrayList<>();
}
