/*
 * Turns Firebase data pushes into system notifications and keeps the device's registration token
 * on the server. Each push is parsed into a PushNotification and, for an authorized user, raises
 * the chat or activity badge. It is then shown with either the sender's avatar, loaded by Picasso,
 * or the launcher icon as the large icon. Avatar loads start on the main thread, and their Picasso
 * targets stay in PENDING_TARGETS until one of the two result callbacks removes them. Tokens,
 * whether newly issued or fetched on request, are registered with the API only while a user is
 * authorized.
 */
package ru.briberia.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.NotificationCenter;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.TimeUtil;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = Log.getNormalizedTag(MyFcmListenerService.class);

    // Picasso keeps targets weakly, so pending avatar targets are held here until they finish.
    // Accessed on the main thread only.
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "On message received");

        // A push with no data payload shows nothing; only an error is logged.
        Map data = message.getData();
        if (data != null && !data.isEmpty()) {
            Log.i(TAG, "Push data: " + data.toString());
            createNotification(new PushNotification(data));

        } else {
            Log.e(TAG, "Can't create notification. Reason: message data is empty");
        }
    }

    /**
     * Badges are updated at once, while the notification may appear later, after the avatar loads.
     * Chat messages raise the chat badge and best-posts digests raise none. Every other type,
     * including a missing one, raises the activity badge.
     */
    private void createNotification(PushNotification pushNotification) {
        if (BribeRiaApp.app().isAuthorized()) {
            if (PushNotification.CHAT_MESSAGE.equals(pushNotification.type)) {
                // The pre-increment changes the count held by me() and saves that same value, so a
                // badge of 3 becomes 4 in both places.
                UserManager.setChatMessageBadge(++UserManager.me().chatMessageBadge);
                NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);

            } else if (!PushNotification.BEST_POSTS_OF_THE_LAST_DAY.equals(pushNotification.type)) {
                UserManager.setActivityBadge(++UserManager.me().activityBadge);
                NotificationCenter.INSTANCE.postNotificationUI(NotificationCenter.badgesNotify);
            }
        }

        // A missing or empty avatar skips the network load and uses the launcher icon right away.
        if (pushNotification.avatar != null && !pushNotification.avatar.isEmpty()) {

            Target target = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PENDING_TARGETS.remove(this);
                    showNotification(pushNotification, bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    PENDING_TARGETS.remove(this);
                    // A failed load still shows the notification, with the launcher icon, so a bad
                    // avatar URL does not drop the push.
                    showNotification(pushNotification,
                            BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };

            // Picasso's into() must be called on the main thread, and onMessageReceived runs on a
            // worker thread. The load and the set insertion are therefore posted to the main
            // looper, which also keeps PENDING_TARGETS confined to one thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PENDING_TARGETS.add(target);
                    Picasso.get().load(pushNotification.avatar).into(target);
                }
            });

        } else {
            showNotification(pushNotification, BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher));
        }

        // The first chat push seen while authorized sets chatActivated; later ones find it already
        // true and skip.
        if (PushNotification.CHAT_MESSAGE.equals(pushNotification.type) && BribeRiaApp.app().isAuthorized()
                && !UserManager.me().chatActivated) {

            Log.d(TAG, "Chat is activated");
            UserManager.setChatActivated(true);
        }
    }

    /**
     * Tapping the notification opens MainActivityNew in a new task, with the whole
     * PushNotification attached as a parcelable extra.
     */
    private void showNotification(PushNotification pushNotification, Bitmap largeIcon) {
        NotificationManager mgr = getSystemService(NotificationManager.class);

        Intent intent = new Intent(MyFcmListenerService.this, MainActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PushNotification.NOTIFICATION_KEY, pushNotification);
        PendingIntent pendingIntent;
        // The same value is the PendingIntent request code and the notification id, so two pushes
        // given the same value share one notification slot, the later one replacing the earlier.
        int notificationId = TimeUtil.getUnixNow();

        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(MyFcmListenerService.this, notificationId,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            // The request code matches the notification id, so FLAG_CANCEL_CURRENT replaces only
            // the PendingIntent of the same notification and the activity gets this push's extras.
            pendingIntent = PendingIntent.getActivity(MyFcmListenerService.this, notificationId,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The channel comes from the push type. The message is used as both the collapsed text and
        // the expanded big text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                getString(getChannelIdByType(pushNotification.type)))
                .setSmallIcon(R.drawable.ic_notification_deer)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.ios_category))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(pushNotification.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.message));

        // A null or empty title leaves the content title unset.
        if (pushNotification.title != null && !pushNotification.title.isEmpty()) {
            builder.setContentTitle(pushNotification.title);
        }

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Auto-cancel is set on the builder and again directly on the flags; either one makes a
        // tap dismiss the notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mgr.notify(notificationId, notification);
    }

    /**
     * Maps a push type to the string resource holding a notification channel id, and unknown types
     * go to the main channel. The type must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    private int getChannelIdByType(String type) {
        switch (type) {

            case PushNotification.REPLY: {
                return R.string.notification_channel_id_reply;
            }
            case PushNotification.COMMENT: {
                return R.string.notification_channel_id_comment;
            }
            case PushNotification.LIKE: {
                return R.string.notification_channel_id_like;
            }
            case PushNotification.APPROVE: {
                return R.string.notification_channel_id_approve;
            }
            case PushNotification.CHAT_MESSAGE: {
                return R.string.notification_channel_id_chat_message;
            }
            case PushNotification.BEST_POSTS_OF_THE_LAST_DAY: {
                return R.string.notification_channel_id_best_posts;
            }
            case PushNotification.SYSTEM_MESSAGE: {
                return R.string.notification_channel_id_system_message;
            }
            default: {
                return R.string.notification_channel_id_main;
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.i(TAG, "FCM Registration Token: " + token);
        sendRegistrationToServer(token, "Messaging service");
    }

    /**
     * Does nothing for a null or empty token or while no user is authorized. Otherwise it
     * registers the device asynchronously, and on success it passes the returned user to
     * UserManager.update.
     */
    private static void sendRegistrationToServer(String token, String sourceStringId) {
        if (token != null && !token.isEmpty()) {

            if (!BribeRiaApp.app().isAuthorized()) {
                Log.d(TAG, "Don't need to send FCM token on the server. Reason: No authorized");
                return;
            }

            BribeRiaApp.getApi().registerDevice(token).enqueue(new ApiCallback<ProfileResponse>() {

                @Override
                public void onResponse(ProfileResponse response) {
                    Log.i(TAG, "FCM token was sent to the server");

                    // Turns the stored flag off after the first successful registration; later
                    // successes find it false and skip the write.
                    if (PrefsManager.getBool("is_first_launch_after_3.1.5")) {
                        PrefsManager.save("is_first_launch_after_3.1.5", false);
                    }

                    UserManager.update(response.user);
                }

                @Override
                public void onError(ApiError.Error error) {
                    Log.e(TAG, "FCM token wasn't sent to the server. Reason: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Fetches the current instance token asynchronously and forwards it to
     * sendRegistrationToServer; a failed task is only logged.
     */
    public static void getFcmTokenAndSendToServer(String sourceStringId) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // A successful task whose result is null makes getToken() throw
                    // NullPointerException, which is caught and logged so the callback ends
                    // without sending.
                    try {
                        String token = task.getResult().getToken();
                        Log.d(TAG, "New FCM token: " + token);
                        sendRegistrationToServer(token, sourceStringId);

                    } catch (NullPointerException exception) {
                        Log.e(TAG, "Can't take FCM token. Reason:", exception);
                    }
                    });
    }
}
