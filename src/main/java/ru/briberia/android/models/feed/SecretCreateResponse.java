/*
 * Response reporting how many secrets can still be created today.
 */
package ru.briberia.android.models.feed;

import com.google.gson.annotations.SerializedName;

public class SecretCreateResponse {
    @SerializedName("remain_secrets_today")
    public int remainSecretsToday;
}
