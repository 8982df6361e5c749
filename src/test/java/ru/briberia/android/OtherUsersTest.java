package ru.briberia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.MainFragment;

/**
 * Base of the underside, activities and push tests: the other users act through the server's REST
 * API as their own devices would; the user under test goes through the app.
 */
public abstract class OtherUsersTest extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeStarted() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        idle();
    }

    /** A request of another device: path under the API base, query parameters as name, value pairs. */
    protected static JsonObject call(String token, String method, String path, String... params) {
        StringBuilder url = new StringBuilder(server.baseUrl()).append(path);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", token);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A user with a confirmed e-mail; returns the auth token. */
    protected static String newUser(String name) {
        return server.createUser(UUID.randomUUID() + "@mail.example", "secret1", name);
    }

    /** A guest device's pending secret (each guest device may send three a day). */
    protected static void guestSecret(String note) {
        call(null, "POST", "secrets", "note", note, "create_token", UUID.randomUUID().toString());
    }

    /** The author's secret, published by two other users' good votes; returns the post id. */
    protected static int publishedPost(String author, String note) {
        call(author, "POST", "secrets", "note", note);
        String secretId = call(author, "GET", "secrets/not_published").getAsJsonArray("secrets")
                .get(0).getAsJsonObject().get("id").getAsString();
        for (int i = 0; i < 2; i++) {
            call(newUser("Голос " + i), "POST", "underside/rate", "secret_id", secretId, "attitude", "good");
        }
        return call(author, "GET", "secrets/published").getAsJsonArray("secrets")
                .get(0).getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();
    }

    /** Starts the app for a signed-in user the way the app keeps one and waits for the profile reload. */
    protected MainActivityNew launchAs(String token) {
        // the home tab under test elsewhere shows no underside rows to this user
        call(token, "PUT", "profile/categories", "hide_underside_in_posts", "true");
        pastIntro();
        UserManager.clearUserInfoFromPrefsAndMemory();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        MainActivityNew activity = launch().get();
        waitUntil("profile reload", () -> !UserManager.me().fullname.isEmpty());
        return activity;
    }

    /** Android starting the activity from an intent (a tapped notification) while the app runs. */
    protected MainActivityNew start(Intent intent) {
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    protected static MainFragment mainFragment(MainActivityNew activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) return (MainFragment) fragment;
        }
        throw new AssertionError("main is not shown");
    }

    /** The controller of the bottom menu's tabs. */
    protected static NavController tabs(MainActivityNew activity) {
        return mainFragment(activity).getNavController().getValue();
    }

    /** The fragment the selected tab shows. */
    protected static Fragment tab(MainActivityNew activity) {
        NavHostFragment host = (NavHostFragment) mainFragment(activity).getChildFragmentManager().findFragmentById(R.id.tabs_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A tap on a bottom menu item. */
    protected static BottomNavigationView openTab(MainActivityNew activity, int graph) {
        BottomNavigationView menu = activity.findViewById(R.id.bottomNavigation);
        menu.setSelectedItemId(graph);
        idle();
        return menu;
    }

    /** Lets animations and delayed posts of the main looper run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
