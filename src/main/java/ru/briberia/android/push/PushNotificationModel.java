/*
 * Holds the fields parsed from one push payload; MyGcmListenerService fills it from the message
 * bundle and reads type, message and postId to build the notification.
 */
package ru.briberia.android.push;

public class PushNotificationModel {

    public int badge;
    public Integer postId;
    public String type;
    public String message;
    public Integer commentId;
    public String collapseKey;

    public PushNotificationModel(int badge, Integer postId, String type, String message, Integer commentId, String collapseKey) {
        this.badge = badge;
        this.postId = postId;
        this.type = type;
        this.message = message;
        this.commentId = commentId;
        this.collapseKey = collapseKey;
    }
}
