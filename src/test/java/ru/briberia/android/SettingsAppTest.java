package ru.briberia.android;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;

import java.security.Security;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.MainFragment;

/** Helpers of the settings, PIN, help and VIP tests: a signed-in start and the profile tab's ways in. */
abstract class SettingsAppTest extends AppTest {

    /**
     * Android's security providers include BouncyCastle, which serves the PIN's PBEWithMD5AndDES with
     * the app's salt (the device id); the JVM's own provider takes 8-byte salts only.
     */
    @Before
    public void androidCryptoProviders() {
        if (!"BC".equals(Security.getProviders()[1].getName())) {
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 2);
        }
    }

    /** A signed-in user, kept the way the app keeps one; returns the auth token. */
    protected static String signedIn(String email) {
        pastIntro();
        String token = server.createUser(email, "secret1", "Настройщик");
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        return token;
    }

    protected static NavController tabs(MainActivityNew activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav);
        MainFragment main = (MainFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        return main.getNavController().getValue();
    }

    protected static int tabDestination(MainActivityNew activity) {
        return tabs(activity).getCurrentDestination().getId();
    }

    /** The fragment on top of the tabs, or of the whole activity when it left the main screen. */
    protected static Fragment shown(MainActivityNew activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav);
        Fragment top = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (top instanceof MainFragment) {
            NavHostFragment tabsHost = (NavHostFragment) top.getChildFragmentManager().findFragmentById(R.id.tabs_nav_host);
            return tabsHost.getChildFragmentManager().getPrimaryNavigationFragment();
        }
        return top;
    }

    /** Taps a tab of the bottom menu. */
    protected static void tab(MainActivityNew activity, int graph) {
        activity.findViewById(graph).performClick();
        idle();
    }

    /** Opens the settings through the profile tab's menu, as a user does. */
    protected static void openSettings(MainActivityNew activity) {
        tab(activity, R.id.profile_graph);
        waitUntil("own profile loaded", () -> "Настройщик".equals(UserManager.me().fullname));
        Toolbar toolbar = shown(activity).requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
    }

    /** Taps the row of a list (settings, help, a bottom sheet, notification types) whose title is that text. */
    protected static void tapRow(View root, String title) {
        rowOf(root, title).performClick();
        idle();
    }

    /** The row of the list under root whose title is that text, scrolled to. */
    protected static View rowOf(View root, String title) {
        RecyclerView list = find(root, RecyclerView.class);
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView titleView = row.findViewById(R.id.title);
                if (titleView == null) titleView = row.findViewById(R.id.name);
                if (titleView != null && title.contentEquals(titleView.getText())) return row;
            }
            list.scrollBy(0, 300);
            idle();
        }
        throw new AssertionError("no row " + title + " in " + visibleTexts(root));
    }

    /** Types digits on the PIN keypad shown. */
    protected static void typePin(MainActivityNew activity, String digits) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        View screen = shown(activity).requireView();
        for (char digit : digits.toCharArray()) {
            screen.findViewById(keys[digit - '0']).performClick();
            idle();
        }
    }

    /** The text of the snackbar shown last, or null. */
    protected static String snackbar(MainActivityNew activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps an item of the bottom sheet list shown. */
    protected static void tapSheetItem(MainActivityNew activity, String title) {
        for (Fragment f : shown(activity).getParentFragmentManager().getFragments()) {
            if (f instanceof ru.briberia.android.ui.other.BottomSheetList) {
                tapRow(((ru.briberia.android.ui.other.BottomSheetList) f).getDialog().getWindow().getDecorView(), title);
                return;
            }
        }
        throw new AssertionError("no bottom sheet");
    }

    /** A call to the server as another user's device would make it; returns the answer's body. */
    protected static String call(String method, String pathAndQuery, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Another user, a VIP (long secrets), writes a secret and two more vote it onto the feed. */
    protected static int publishedSecret(String note) {
        String author = server.createUser("author" + System.nanoTime() + "@mail.example", "secret1", "Автор");
        call("POST", "payments?platform=android&type=product&data[resource_id]=briberia.vip.year&data[purchase_token]="
                + server.recordPurchase("briberia.vip.year"), author);
        call("POST", "secrets?note=" + java.net.URLEncoder.encode(note, java.nio.charset.StandardCharsets.UTF_8), author);
        String own = call("GET", "secrets/not_published", author);
        int id = new com.google.gson.JsonParser().parse(own).getAsJsonObject().getAsJsonArray("secrets")
                .get(0).getAsJsonObject().get("id").getAsInt();
        for (int i = 0; i < 2; i++) {
            String voter = server.createUser("voter" + System.nanoTime() + "@mail.example", "secret1", "Голос");
            call("POST", "underside/rate?attitude=good&secret_id=" + id, voter);
        }
        return new com.google.gson.JsonParser().parse(call("GET", "posts", author)).getAsJsonObject()
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsInt();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
