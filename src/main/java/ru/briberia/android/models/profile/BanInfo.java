/*
 * Describes a user's ban state: whether the user is banned, how many times, until when and why,
 * plus the comment that led to the ban. The end of the ban is kept as a raw string.
 */
package ru.briberia.android.models.profile;

import com.google.gson.annotations.SerializedName;

import ru.briberia.android.models.comments.Comment;

public class BanInfo {

    public boolean banned;

    @SerializedName("banned_count")
    public int bannedCount;

    @SerializedName("banned_until")
    public String bannedUntil;

    @SerializedName("ban_reason")
    public String banReason;

    @SerializedName("ban_for_comment")
    public Comment banForComment;
}
