/*
 * Turns incoming GCM messages into system notifications that open the splash screen.
 * onMessageReceived accepts a message only from the app's configured sender and only while the
 * user is authorized. createNotification reads the payload into a PushNotificationModel, maps its
 * type to a notification id with getIntType and to an intent extra with notificationIntentType,
 * and then posts the notification.
 */
package ru.briberia.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.start.SplashActivity;
import ru.briberia.android.utils.Log;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = Log.getNormalizedTag(MyGcmListenerService.class);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(TAG, "On message received");
        if (from.equals(getResources().getString(R.string.gcm_defaultSenderId)) && BribeRiaApp.app().isAuthorized()) {
            createNotification(data);
        }
    }

    private void createNotification(Bundle bundle) {

        if (bundle != null) {
            // The numeric fields default to "0" when absent, but a value that is present and not
            // numeric makes Integer.parseInt throw NumberFormatException.
            Integer badge       = Integer.parseInt(bundle.getString("badge", "0"));
            Integer postId      = Integer.parseInt(bundle.getString("post_id", "0"));
            String type         = bundle.getString("type");
            String message      = bundle.getString("message");
            Integer commentId   = Integer.parseInt(bundle.getString("comment_id", "0"));
            String collapseKey  = bundle.getString("collapse_key");

            PushNotificationModel pushNotification = new PushNotificationModel(badge, postId, type, message, commentId, collapseKey);
            Log.i(TAG, pushNotification.toString());

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Tapping the notification starts SplashActivity with the "notification_type" extra
            // chosen by notificationIntentType.
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            notificationIntent.putExtra("notification_type", notificationIntentType(pushNotification));

            // The request code matches the notification id, so FLAG_CANCEL_CURRENT replaces only the
            // pending intent of an earlier notification of the same type.
            PendingIntent contentIntent = PendingIntent.getActivity(this, getIntType(pushNotification.type), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Auto-cancel removes the notification once it is tapped. The message appears as the
            // collapsed text and in full through BigTextStyle when expanded.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification_deer)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentText(pushNotification.message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.message));

            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The id is the type's number, so a new push of the same type replaces the one already
            // shown; for example, a second "reply" overwrites id 4. All unknown types share id 0.
            mNotificationManager.notify(getIntType(pushNotification.type), notification);
        }
    }

    /**
     * Maps each known type to a fixed id from 1 to 10, with "approve" taking 1. Any other value
     * falls through to 0.
     */
    private int getIntType(String type) {
        int intType;
        switch (type) {
            case "comment":
                intType = 2;
                break;
            case "like":
                intType = 3;
                break;
            case "reply":
                intType = 4;
                break;
            case "comment_like":
                intType = 5;
                break;
            case "user_ban":
                intType = 6;
                break;
            case "approve":
                intType = 1;
                break;
            case "unban":
                intType = 7;
                break;
            case "next_rank":
                intType = 8;
                break;
            case "best_posts":
                intType = 9;
                break;
            case "message":
                intType = 10;
                break;
            default:
                intType = 0;
                break;
        }

        return intType;
    }

    private String notificationIntentType(PushNotificationModel push) {
        String type;

        // A "message" push with a positive post id carries that id as text, so postId 42 gives
        // "42". A message whose id is 0, the default when absent, reaches the switch instead and
        // gets "notification".
        if(push.type.equals("message") && push.postId != null && push.postId > 0) {
            type = "" + push.postId;
        } else {
            switch (push.type) {
                case "next_rank":
                    type = "next_rank";
                    break;
                case "best_posts":
                    type = "best";
                    break;
                case "unban":
                    // An unban push sends an empty string rather than the default "notification".
                    type = "";
                    break;
                default:
                    type = "notification";
                    break;
            }
        }

        return type;
    }
}
