/*
 * Gson-mapped reply of the underside endpoints: visit id, skip permission, remaining secret count
 * and one secret.
 */
package ru.briberia.android.models.underside;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.models.feed.Secret;

public class UndersideResponse {
    @SerializedName("visit_id")
    public int visitId;

    @SerializedName("allow_skip")
    public boolean allowSkip;

    @SerializedName("secrets_left")
    public int secretsLeft;

    public Secret secret;
}
