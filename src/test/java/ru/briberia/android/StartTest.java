/*
 * Three tests check what MainActivityNew picks as its first destination from saved prefs: a fresh
 * install, a guest with a launch counter, and a user with a token. The authorized case also waits
 * until the name held by the server reaches UserManager.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;

/** The start picks the first screen and sets up the notification channels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstLaunchOpensIntroAndCreatesChannels() {
        MainActivityNew activity = launch().get();

        assertEquals(R.id.intro, destination(activity));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The first start creates eight channels, so any change to the app's channel list changes
        // this count.
        assertEquals(8, manager.getNotificationChannels().size());
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.notification_channel_id_chat_message)));
    }

    @Test
    public void guestPastTwoLaunchesOpensMainAndFewerOpenLogin() {
        pastIntro();
        // With two launches counted, this launch still opens login. The launch itself raises the
        // counter, so the launch after it opens main.
        PrefsManager.save("unauthorized_launches_count", 2);
        assertEquals(R.id.auth, destination(launch().get()));

        // that launch was the third one of a guest
        assertEquals(R.id.main, destination(launch().get()));
    }

    @Test
    public void authorizedStartReloadsProfileFromServer() {
        pastIntro();
        String token = server.createUser("start@mail.example", "secret1", "Начало");
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));

        MainActivityNew activity = launch().get();

        assertEquals(R.id.main, destination(activity));
        // Only the server knows the name given by createUser, and prefs hold just the id. Seeing
        // the name in UserManager therefore shows the profile was fetched.
        waitUntil("profile reload", () -> "Начало".equals(UserManager.me().fullname));
        assertTrue(UserManager.me().id > 0);
    }
}
