/*
 * Two tests start MainActivityNew with a token saved in prefs and check where the app ends up when
 * the server rejects or accepts that token. The first test relaunches twice, first with a dead
 * token and then with a live one. The second also saves a user id, so the app opens main first and
 * only the start-up refresh signs it out. It then follows the chain of started activities:
 * AuthActivity, then a restarted MainActivityNew.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.auth.AuthActivity;

/** The legacy relaunch and the start-up profile refresh, each with the server's code 1 for a dead token. */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest extends AuthTestBase {

    @Test
    public void legacyRelaunchReloadsProfileOrOpensLoginForDeadToken() {
        pastIntro();
        // No user was created for this token, so the server rejects it. Unlike the second test, no
        // user id is saved, and this start ends on the login destination.
        PrefsManager.save("auth_token", "dead-token");
        activity = launch().get();
        waitUntil("login", () -> destination(activity) == R.id.auth);
        assertFalse(BribeRiaApp.app().isAuthorized());

        String token = server.createUser("legacy@mail.example", "secret1", "Старый");
        // The same relaunch with a real token must reload the profile and write its id into both
        // UserManager and the user_prefs store.
        PrefsManager.save("auth_token", token);
        activity = launch().get();
        waitUntil("main", () -> destination(activity) == R.id.main);
        assertEquals(server.userId(token), UserManager.me().id);
        assertEquals(server.userId(token), PrefsManager.getInt("user_prefs", "id"));
    }

    @Test
    public void startupRefreshWithDeadTokenSignsOutToLogin() {
        pastIntro();
        PrefsManager.save("auth_token", "dead-token");
        // With a user id saved, the start opens main at once (checked on the next lines), before
        // the refresh with the dead token answers.
        PrefsManager.save("user_prefs", "id", 77);
        activity = launch().get();
        assertEquals(R.id.main, destination(activity));
        waitUntil("signed out", () -> activity.isFinishing());
        assertFalse(BribeRiaApp.app().isAuthorized());

        // The shadow records each started intent. Signing out starts AuthActivity, which at once
        // starts a restart intent and finishes itself; that restart lands on auth because the
        // token is gone.
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        Activity authActivity = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        Intent restart = shadowOf(authActivity).getNextStartedActivity();
        assertTrue(authActivity.isFinishing());
        ActivityController<MainActivityNew> again = Robolectric.buildActivity(MainActivityNew.class, restart).setup();
        idle();
        assertEquals(R.id.auth, destination(again.get()));
        again.pause().stop().destroy();
    }
}
