package ru.briberia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.feed.FeedUtil;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.server.StubServer;

/**
 * Base of the app's tests: the server replacement runs in-process on free ports and the app reaches
 * it through the briberia.server / briberia.socket settings; each test starts the app as Android
 * does (BribeRiaApp from the manifest, then the launcher activity).
 */
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0, 0);
            System.setProperty("briberia.server", server.baseUrl());
            System.setProperty("briberia.socket", server.socketUrl());
        }
    }

    private final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Android creates the manifest's content providers before the app runs; Robolectric does not.
     * Each test is a new process for the app, so its in-memory user goes as well.
     */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        UserManager.clearUserInfoFromPrefsAndMemory();
        // the app's HTTP cache outlives the test in this JVM; a new install starts without it
        BribeRiaApp.clearCache();
        // so is the feed's state (the post the feed scrolls back to, the periods chosen, a report in flight)
        FeedUtil.INSTANCE.setLastViewedPostId(0);
        FeedUtil.INSTANCE.setCategoryPeriod(R.string.new_);
        FeedUtil.INSTANCE.setBestPostsPeriod(R.string.of_day);
        FeedUtil.INSTANCE.setRequest(null);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        idle();
    }

    /** A user who went through the intro before (the app is past its first launch). */
    protected static void pastIntro() {
        PrefsManager.save("is_first_launch", false);
        PrefsManager.save("is_first_launch_after_2.1", false);
    }

    protected ActivityController<MainActivityNew> launch() {
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to 30 s (network callbacks on a busy machine). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until the app has no request in flight and its callbacks ran (a screen done loading). */
    protected static void waitForNetwork() {
        waitUntil("requests done", () -> {
            try {
                Field client = BribeRiaApp.class.getDeclaredField("okHttpClient");
                client.setAccessible(true);
                Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
                return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        idle();
    }

    protected static int destination(MainActivityNew activity) {
        NavController controller = activity.getBaseNavController();
        return controller == null || controller.getCurrentDestination() == null ? 0 : controller.getCurrentDestination().getId();
    }

    /** The texts the screen shows: every shown TextView (buttons included) under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** A call to the server as another client would make it (another user or device): the answer's JSON (an error's JSON too). */
    protected static JsonObject api(String method, String pathAndQuery, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String body = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JsonParser().parse(body.isEmpty() ? "{}" : body).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first shown TextView under the view whose text is the text, or null. */
    protected static View findText(View view, String text) {
        return findView(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first shown view under root that the condition accepts, or null. */
    protected static View findView(View root, Predicate<View> condition) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (condition.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), condition);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
