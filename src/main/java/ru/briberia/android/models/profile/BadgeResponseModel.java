/*
 * Gson target for a reply carrying one integer badge value.
 */
package ru.briberia.android.models.profile;

public class BadgeResponseModel {

    public int badge;

}
