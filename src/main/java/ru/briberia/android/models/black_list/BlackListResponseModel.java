package ru.briberia.android.models.black_list;

import java.util.ArrayList;

import ru.briberia.android.models.profile.ProfileResponseModel;

/**
 * Response model with list of black list users
 */
public class BlackListResponseModel {
    /**
     * Starts empty, so a response without "users" still gives an iterable list.
     */
    public ArrayList<ProfileResponseModel.User> users = new ArrayList<>();
}
