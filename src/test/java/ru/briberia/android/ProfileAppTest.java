package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.MainActivityNew;

/**
 * Helpers of the profile tests: a signed-in start, the bottom tabs, the screen on top,
 * and the server's REST API called as another user would call it.
 */
public abstract class ProfileAppTest extends AppTest {

    /** Starts the app as a user who signed in before (see StartTest) and waits for main. */
    protected MainActivityNew startSignedIn(String token) {
        pastIntro();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        MainActivityNew activity = launch().get();
        assertEquals(R.id.main, destination(activity));
        return activity;
    }

    /** Taps a tab of the bottom menu. */
    protected static void tab(MainActivityNew activity, int graphId) {
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigation);
        bar.findViewById(graphId).performClick();
        idle();
    }

    /** The screen on top: a main-graph destination, or the current tab's screen inside main. */
    protected static Fragment top(MainActivityNew activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment host = fm.findFragmentById(R.id.main_nav);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (shown != null && shown.getView() != null && shown.getView().findViewById(R.id.tabs_nav_host) != null) {
            Fragment tabs = shown.getChildFragmentManager().findFragmentById(R.id.tabs_nav_host);
            return tabs.getChildFragmentManager().getPrimaryNavigationFragment();
        }
        return shown;
    }

    protected static <T extends Fragment> T waitForScreen(MainActivityNew activity, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return type.cast(top(activity));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts of the shown TextViews under the view, also where it is scrolled out of sight. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The first view of that class under the view. */
    protected static <T extends View> T viewOf(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view whose text is the given one (or its tappable parent, as a finger would). */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        click(view);
    }

    /** Scrolls the screen's list until the text shows, then taps it. */
    protected static void clickInList(View root, String text) {
        RecyclerView list = viewOf(root, RecyclerView.class);
        for (int i = 0; findText(root, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
        clickText(root, text);
    }

    /** Taps a toolbar's menu item. */
    protected static void menu(Toolbar toolbar, int itemId) {
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The texts of the dialog on top (bottom sheets and alerts); empty when none is shown. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? List.of() : visibleTexts(dialog.getWindow().getDecorView());
    }

    protected static void clickInDialog(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textId));
    }

    /** Calls the server's REST API with another user's token (form fields), returns the JSON. */
    protected static JsonObject call(String method, String path, String token, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (form.length() > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) in.transferTo(body);
            String text = body.toString(StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int users;

    /** A new user with a confirmed e-mail; returns the token. */
    protected static String newUser(String name) {
        users++;
        return server.createUser("u" + users + "." + System.nanoTime() + "@mail.example", "secret1", name);
    }

    /** The author writes a secret and it gets published (see publish); returns the post id. */
    protected static int publishPost(String authorToken, String note) {
        call("POST", "secrets", authorToken, "note", note);
        JsonObject mine = call("GET", "secrets/not_published", authorToken);
        return publish(authorToken, mine.getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /**
     * Two other users vote the author's secret good on the underside, which publishes it; one of
     * them reacts to it. Returns the post id.
     */
    protected static int publish(String authorToken, int secretId) {
        String reader = null;
        for (int i = 0; i < 2; i++) {
            reader = newUser("Читатель");
            call("POST", "underside/rate", reader, "secret_id", String.valueOf(secretId), "attitude", "good");
        }
        JsonObject published = call("GET", "secrets/published", authorToken);
        int postId = published.getAsJsonArray("secrets").get(0).getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();
        call("POST", "posts/" + postId + "/like", reader, "type", "wow");
        return postId;
    }

    /** Uploads a picture as the user's avatar, as the app does (multipart "avatar"); returns its url. */
    protected static String uploadAvatar(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "profile/avatar").openConnection();
            c.setRequestMethod("PUT");
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"me.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\npicture\r\n--b0undary--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
            return profileOf(token).get("avatar").getAsString();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's profile as the server keeps it (as that user sees it). */
    protected static JsonObject profileOf(String token) {
        return call("GET", "profile/me", token).getAsJsonObject("user");
    }
}
