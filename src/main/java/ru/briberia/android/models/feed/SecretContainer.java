/*
 * Response wrapper holding one Secret under the secret key.
 */
package ru.briberia.android.models.feed;

public class SecretContainer {
    public Secret secret;
}
