/*
 * Holds two unread badge counts, which Gson maps from snake_case JSON keys.
 */
package ru.briberia.android.models.profile;

import com.google.gson.annotations.SerializedName;

public class Badges {
	@SerializedName("activity_badge")
	public int activityBadge;
	
	@SerializedName("chat_message_badge")
	public int chatMessageBadge;

}
