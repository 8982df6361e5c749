/*
 * Holds a user_credentials object with token and user id, plus a force flag; the nested type is
 * private, so other classes cannot name it.
 */
package ru.briberia.android.models.profile;

import com.google.gson.annotations.SerializedName;

public class ConnectModel {

    private class UserCredentials {
        public String token;
        @SerializedName("user_id")
        public String userId;
    }

    @SerializedName("user_credentials")
    public UserCredentials userCredentials;

    public boolean force;
}
