/*
 * Gson target for a reply carrying an underside_visit object with its id and result string.
 */
package ru.briberia.android.models.iznanka;

import com.google.gson.annotations.SerializedName;

public class IznankaVoteResponseModel {

    public class UndersideVisit {
        public int id;
        public String result;
    }

    @SerializedName("underside_visit")
    public UndersideVisit undersideVisit;
}
