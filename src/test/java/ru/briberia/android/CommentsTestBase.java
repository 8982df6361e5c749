package ru.briberia.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.comments.Comment;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.comments.adapters.CommentsAbsAdapter;

/** Helpers of the comments and bookmarks tests. */
public abstract class CommentsTestBase extends AppTest {

    /** Starts the app as the user of that token, the way the app keeps a signed-in user. */
    protected MainActivityNew launchAs(String token) {
        cachedAnswersExpire();
        pastIntro();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        MainActivityNew activity = launch().get();
        waitUntil("profile", () -> UserManager.me() != null
                && UserManager.me().id == server.userId(token));
        return activity;
    }

    protected static String newUser(String name) {
        String email = name.toLowerCase().replaceAll("[^a-z]", "") + System.nanoTime() + "@mail.example";
        return server.createUser(email, "secret1", name);
    }

    /** The fragment the main NavController shows. */
    protected static Fragment screen(MainActivityNew activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Shown views with that id under the view, in layout order. */
    protected static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, found);
        }
    }

    /** A request to the server as another user would send it (form fields as pairs); returns the JSON. */
    protected static JsonObject call(String method, String path, String token, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A secret written by a new author and published by two good votes on the underside, after
     * two others (a feed of fewer than three secrets fails at its first layout in the feed's
     * adapter); returns its post id.
     */
    protected static int publish(String note) {
        for (int i = 1; i <= 2; i++) publishOne("Соседний секрет номер " + i + ", чтобы лента была не короче трёх записей.");
        return publishOne(note);
    }

    private static int publishOne(String note) {
        String author = newUser("Автор");
        call("POST", "secrets", author, "note", note);
        int secretId = 0;
        for (JsonElement e : call("GET", "secrets/not_published", author).getAsJsonArray("secrets")) {
            secretId = e.getAsJsonObject().get("id").getAsInt();
        }
        for (int i = 0; i < 2; i++) {
            call("POST", "underside/rate", newUser("Голос"), "secret_id", "" + secretId, "attitude", "good");
        }
        return call("GET", "secrets/published", author).getAsJsonArray("secrets").get(0).getAsJsonObject()
                .getAsJsonObject("post").get("id").getAsInt();
    }

    /** Another user's comment (a reply when parentId isn't 0); returns its id. */
    protected static int comment(String token, int postId, int parentId, String text) {
        JsonObject json = parentId == 0 ? call("POST", "posts/" + postId + "/comments", token, "text_fixed", text)
                : call("POST", "posts/" + postId + "/comments", token, "text_fixed", text, "parent_id", "" + parentId);
        return json.getAsJsonObject("comment").get("id").getAsInt();
    }

    /** The shown comments list of the current screen (the selected tab's). */
    protected static CommentsAbsAdapter commentsList(MainActivityNew activity) {
        List<View> lists = shown(root(activity), R.id.comments_list);
        return lists.isEmpty() ? null : (CommentsAbsAdapter) ((RecyclerView) lists.get(0)).getAdapter();
    }

    /** Texts of the comments the list holds (ads and loaders left out). */
    protected static List<String> texts(CommentsAbsAdapter adapter) {
        List<String> texts = new ArrayList<>();
        if (adapter != null) for (Comment c : adapter.comments) if (c.text != null) texts.add(c.text);
        return texts;
    }

    /** Opens the comments of the newest secret the way a reader does: its row's comments button in the feed. */
    protected static void openComments(MainActivityNew activity) {
        waitUntil("feed row", () -> !shown(root(activity), R.id.comments).isEmpty());
        shown(root(activity), R.id.comments).get(0).performClick();
        waitUntil("comments screen", () -> destination(activity) == R.id.post_comments && commentsList(activity) != null);
        waitUntilLoaded(activity);
    }

    /** Waits until no shown list is loading (no progress shows). */
    protected static void waitUntilLoaded(MainActivityNew activity) {
        waitUntil("loaded", () -> shown(root(activity), R.id.progress).isEmpty());
    }

    /** Taps the shown text (the nearest clickable view holding it) in the window or the latest dialog. */
    protected static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no shown \"" + text + "\" in " + visibleTexts(root), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The comment row (item view) that shows the text. */
    protected static View row(MainActivityNew activity, String text) {
        RecyclerView list = (RecyclerView) shown(root(activity), R.id.comments_list).get(0);
        View view = findText(list, text);
        while (view != null && view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** The window of the dialog shown last (an empty view when none shows). */
    protected static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new View(RuntimeEnvironment.getApplication()) : dialog.getWindow().getDecorView();
    }

    /**
     * The app keeps every GET answer for 5 s (BribeRiaApp's response interceptor); a user's next
     * step comes later than that, so the answers kept from before are let go.
     */
    protected static void cachedAnswersExpire() {
        // a request still on its way would be cached again after the clear
        waitForNetwork();
        BribeRiaApp.clearCache();
    }

    protected static void writeAndSend(MainActivityNew activity, String text) {
        cachedAnswersExpire();
        ((EditText) activity.findViewById(R.id.commentEdit)).append(text);
        activity.findViewById(R.id.send).performClick();
        idle();
    }

    /**
     * Taps a tab of the shown tab row and lets its pager scroll there: Robolectric draws no frames,
     * so the pager's scroll is computed here frame by frame as drawing would.
     */
    protected static void selectTab(MainActivityNew activity, int index) {
        TabLayout tabs = (TabLayout) shown(root(activity), R.id.tabs).get(0);
        tabs.getTabAt(index).view.performClick();
        List<View> pagers = shown(root(activity), R.id.commentsPager);
        pagers.addAll(shown(root(activity), R.id.pager));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View pager : pagers) pager.computeScroll();
        }
        idle();
    }

    protected static View root(MainActivityNew activity) {
        return activity.getWindow().getDecorView();
    }
}
