/*
 * Maps an activities JSON payload, through Gson keys, to a list of notifications plus an activity
 * badge count. Each notification keeps its updated_at value as raw text, and getUpdatedTime turns
 * that text into a compact past time.
 */
package ru.briberia.android.models.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.briberia.android.models.profile.User;
import ru.briberia.android.utils.TimeUtil;

public class ActivitiesResponseModel {

    public ArrayList<NotificationModel> activities = new ArrayList<>();

    @SerializedName("activity_badge")
    public int activityBadge;

    public static class NotificationModel {
        public String kind;

        @SerializedName("updated_at")
        private String updatedAt;

        public int id;

        @SerializedName("post_id")
        public int postId;

        @SerializedName("comment_id")
        public int commentId;

        /**
         * A boxed Integer lets an absent root comment stay null, while the int ids fall back to 0.
         */
        @SerializedName("root_comment_id")
        public Integer rootCommentId;

        public User user;

        @SerializedName("legend_chunks")
        public ArrayList<LegendChunk> legendChunks = new ArrayList<>();

        /**
         * Parses updatedAt to Unix time first, then formats it, so the result depends on how
         * TimeUtil handles null or malformed text.
         */
        public String getUpdatedTime() {
            return TimeUtil.getCompactPastTime(TimeUtil.parseToUnix(updatedAt));
        }
    }

    public class LegendChunk {
        public String font;
        public String color;
        public String text;
    }
}
