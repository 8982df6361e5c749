package ru.briberia.android.feed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.AppTest;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.FeedItem;
import ru.briberia.android.models.LoadMore;
import ru.briberia.android.models.feed.PostModel;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.MainFragment;
import ru.briberia.android.ui.feed.FeedFragment;
import ru.briberia.android.ui.feed.FeedUtil;

/**
 * Base of the feed tests. Secrets reach the feed as on the real service: an author writes
 * one through the server replacement and two other users rate it "good" on the underside.
 */
public abstract class FeedTest extends AppTest {
    private static int users;
    private static int written;
    private static String author;
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** FeedUtil is one for the whole JVM: each test starts from a fresh install's values (AppTest resets the rest). */
    @Before
    public void freshFeedState() {
        FeedUtil.INSTANCE.setRequest(null);
        FeedUtil.INSTANCE.setRandomPostsCategory(null);
        FeedUtil.INSTANCE.getFoldedFixedPostsIds().clear();
    }

    @After
    public void closeStarted() {
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        idle();
    }

    protected static String newUser(String name) {
        return server.createUser("feed" + ++users + "@mail.example", "secret1", name);
    }

    /** Sends a request to the server replacement as the user of that token (null: a guest). */
    protected static JsonObject call(String token, String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static JsonObject post(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A secret written by an author (three a day each) still waiting on the underside; returns its id. */
    protected static int write(String text) {
        if (written++ % 3 == 0) author = newUser("Автор");
        JsonObject body = new JsonObject();
        body.addProperty("note", text);
        post(author, "secrets", body.toString());
        for (JsonElement e : call(author, "GET", "secrets/not_published").getAsJsonArray("secrets")) {
            if (text.equals(e.getAsJsonObject().get("note").getAsString())) return e.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("not written: " + text);
    }

    /** Writes a secret and has two readers rate it good (in that category when > 0); returns the post's id. */
    protected static int publish(String text, int categoryId) {
        int secretId = write(text);
        String writer = author;
        for (int i = 0; i < 2; i++) {
            call(newUser("Читатель"), "POST", "underside/rate?secret_id=" + secretId + "&attitude=good"
                    + (categoryId > 0 ? "&category_id=" + categoryId : ""));
        }
        for (JsonElement e : call(writer, "GET", "secrets/published").getAsJsonArray("secrets")) {
            JsonObject secret = e.getAsJsonObject();
            if (secret.get("id").getAsInt() == secretId) return secret.getAsJsonObject("post").get("id").getAsInt();
        }
        throw new AssertionError("not published: " + text);
    }

    protected static int publish(String text) {
        return publish(text, 0);
    }

    /** A note long enough for the server (50 characters at least). */
    protected static String note(String start) {
        return start + ": этот секрет написан для проверки ленты, он длиннее пятидесяти символов.";
    }

    /** Starts as a signed-in user the way the app keeps one: the stored token and user id. */
    protected static void signIn(String token) {
        pastIntro();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
    }

    protected MainActivityNew launchWith(Intent intent) {
        ActivityController<MainActivityNew> c = Robolectric.buildActivity(MainActivityNew.class, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** The app keeps a GET answer for 5 seconds: a reload of the same list reaches the server only later. */
    protected static void afterTheCacheExpires() {
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the list's pull-to-refresh as the gesture does. */
    protected static void pullToRefresh(FeedFragment feed) {
        idle();
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(feed.swipeRefreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static MainFragment mainFragment(MainActivityNew activity) {
        return first(activity.getSupportFragmentManager(), MainFragment.class);
    }

    /** The controller of the bottom-menu tabs. */
    protected static NavController tabs(MainActivityNew activity) {
        return mainFragment(activity).getNavController().getValue();
    }

    /** The resumed feed page (the home pager resumes only the page shown). */
    protected static FeedFragment shownFeed(MainActivityNew activity) {
        return first(activity.getSupportFragmentManager(), FeedFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T first(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return (T) f;
            T inner = first(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Waits until the shown feed page has its list from the server, and a top loader in view has
     * asked for newer posts (rows move down when it goes).
     */
    protected static FeedFragment loadedFeed(MainActivityNew activity) {
        waitUntil("the feed", () -> {
            FeedFragment feed = shownFeed(activity);
            if (feed == null || feed.adapter == null || feed.recycler.getVisibility() != View.VISIBLE
                    || feed.swipeRefreshLayout.isRefreshing()) {
                return false;
            }
            LinearLayoutManager layout = (LinearLayoutManager) feed.recycler.getLayoutManager();
            return rows(feed).isEmpty() || rows(feed).get(0) != LoadMore.INSTANCE || layout.findFirstVisibleItemPosition() > 0;
        });
        return shownFeed(activity);
    }

    protected static List<FeedItem> rows(FeedFragment feed) {
        return feed.adapter.getPostsList();
    }

    protected static int indexOf(FeedFragment feed, int postId) {
        List<FeedItem> rows = rows(feed);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof PostModel && ((PostModel) rows.get(i)).id == postId) return i;
        }
        return -1;
    }

    protected static int firstIndexOf(FeedFragment feed, Class<?> type) {
        List<FeedItem> rows = rows(feed);
        for (int i = 0; i < rows.size(); i++) if (type.isInstance(rows.get(i))) return i;
        return -1;
    }

    /** Scrolls the row into view and returns its holder. */
    @SuppressWarnings("unchecked")
    protected static <H extends RecyclerView.ViewHolder> H holderAt(FeedFragment feed, int position) {
        waitUntil("the row at " + position, () -> {
            feed.recycler.scrollToPosition(position);
            idle();
            return feed.recycler.findViewHolderForAdapterPosition(position) != null;
        });
        return (H) feed.recycler.findViewHolderForAdapterPosition(position);
    }

    /** Taps the shown view with that text (or its nearest clickable parent). */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Taps an item of the dialog or bottom sheet shown last. */
    protected static void tapInDialog(String text) {
        waitUntil(text + " in the dialog", () -> {
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            if (findText(sheet, text) == null) scrollListsToEnd(sheet);
            return findText(sheet, text) != null;
        });
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static void scrollListsToEnd(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
            idle();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollListsToEnd(((ViewGroup) view).getChildAt(i));
        }
    }

    protected static List<String> screen(MainActivityNew activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }
}
