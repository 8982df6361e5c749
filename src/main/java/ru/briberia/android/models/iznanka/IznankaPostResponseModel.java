/*
 * Gson maps a reply holding an underside_post object onto this holder; SerializedName binds each
 * snake_case key to its field, and keys without the annotation match the field name.
 */
package ru.briberia.android.models.iznanka;

import com.google.gson.annotations.SerializedName;

public class IznankaPostResponseModel {

    public class UndersidePost {
        public int id;
        public String note;
        @SerializedName("underside_visit_id")
        public int undersideVisitId;
        @SerializedName("allow_skip")
        public boolean allowSkip;
        @SerializedName("category_name")
        public String categoryName;
        /**
         * category_id is kept as a String here, unlike the int id fields beside it.
         */
        @SerializedName("category_id")
        public String categotyId;
        @SerializedName("created_at")
        public String createdAt;
    }

    @SerializedName("underside_post")
    public UndersidePost undersidePost;
}
