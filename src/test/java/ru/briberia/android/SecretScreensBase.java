package ru.briberia.android;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.home.HomeFragment;

/** Helpers of the secret screens' tests: a signed-in start, other users acting on the server, finding views. */
public abstract class SecretScreensBase extends AppTest {

    /** Time passes: the app keeps GET answers for 5 seconds, and these have run out. */
    protected static void later() {
        BribeRiaApp.clearCache();
    }

    /** The auth token of the user launchSignedIn started with. */
    protected String token;

    /** Starts the app as a user the app keeps signed in, once it has reloaded the profile. */
    protected MainActivityNew launchSignedIn(String name) {
        pastIntro();
        token = newUser(name);
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        MainActivityNew activity = launch().get();
        waitUntil("profile reload", () -> name.equals(UserManager.me().fullname));
        return activity;
    }

    private static int users;

    /** A new user of the server with a confirmed e-mail; returns its token. */
    protected static String newUser(String name) {
        return server.createUser("user" + (++users) + "." + System.nanoTime() + "@mail.example", "secret1", name);
    }

    /** A request of another client to the server replacement; returns the answer's body. */
    protected static String call(String method, String path, String token, String json) {
        RequestBody body = json == null ? null : RequestBody.create(json, MediaType.get("application/json"));
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method, body);
        if (token != null) request.header("Authorization", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /** Writes a secret as that user from another client. */
    protected static void writeSecret(String authorToken, String note) {
        JsonObject body = new JsonObject();
        body.addProperty("note", note);
        call("POST", "secrets", authorToken, body.toString());
    }

    /**
     * Two other users rate the author's newest pending secret good on the underside (naming the
     * category, if any), which publishes it; returns the post id.
     */
    protected static int publishNewestSecret(String authorToken, Integer categoryId) {
        int secretId = json(call("GET", "secrets/not_published", authorToken, null))
                .getAsJsonArray("secrets").get(0).getAsJsonObject().get("id").getAsInt();
        for (int i = 0; i < 2; i++) {
            call("POST", "underside/rate", newUser("Голос"), "{\"secret_id\":" + secretId
                    + ",\"attitude\":\"good\"" + (categoryId == null ? "" : ",\"category_id\":" + categoryId) + "}");
        }
        return json(call("GET", "secrets/published", authorToken, null)).getAsJsonArray("secrets").get(0)
                .getAsJsonObject().getAsJsonObject("post").get("id").getAsInt();
    }

    /** The id of the category of that name. */
    protected static int categoryId(String name) {
        for (com.google.gson.JsonElement c : json(call("GET", "categories", null, null)).getAsJsonArray("categories")) {
            if (name.equals(c.getAsJsonObject().get("name").getAsString())) return c.getAsJsonObject().get("id").getAsInt();
        }
        throw new IllegalArgumentException(name);
    }

    /** The shown fragment of that class, nested ones included, or null. */
    protected static <T extends Fragment> T shown(MainActivityNew activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    protected static View textView(View root, String text) {
        return findText(root, text);
    }

    /** Taps the text the way a user does: on the clickable view that holds it. */
    protected static void tap(View root, String text) {
        View v = textView(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    protected static View screen(MainActivityNew activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts of the dialog on screen, or none. */
    protected static java.util.List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? java.util.List.of() : visibleTexts(dialog.getWindow().getDecorView());
    }

    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The row of the list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps an item of the home screen's toolbar menu. */
    protected static void homeMenu(MainActivityNew activity, int item) {
        Toolbar toolbar = shown(activity, HomeFragment.class).requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps the home screen's search button (the toolbar's navigation button). */
    protected static void openSearch(MainActivityNew activity) {
        Toolbar toolbar = shown(activity, HomeFragment.class).requireView().findViewById(R.id.toolbar);
        findView(toolbar, v -> v instanceof android.widget.ImageButton).performClick();
        idle();
    }
}
