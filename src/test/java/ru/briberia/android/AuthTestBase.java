package ru.briberia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.MainFragment;
import ru.briberia.android.ui.auth.AccountLinksFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.settings.SettingsFragment;
import ru.briberia.android.ui.widgets.MaterialTextInputView;

/** Helpers of the sign-in and account tests: the shown screen, its fields, buttons and dialogs. */
public abstract class AuthTestBase extends AppTest {
    protected MainActivityNew activity;

    /** Starts the app past the intro: a guest sees the login screen. */
    protected void startAsGuest() {
        pastIntro();
        activity = launch().get();
    }

    /** Starts the app as the token's user, kept the way the app keeps one, once the start has reloaded the profile. */
    protected void startSignedIn(String token) {
        pastIntro();
        PrefsManager.save("auth_token", token);
        PrefsManager.save("user_prefs", "id", server.userId(token));
        activity = launch().get();
        waitUntil("profile", () -> !android.text.TextUtils.isEmpty(UserManager.me().fullname));
    }

    /** The screen shown: the activity host's fragment or, inside main, the shown tab's. */
    protected Fragment screen() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (shown instanceof MainFragment) {
            Fragment tabs = shown.getChildFragmentManager().findFragmentById(R.id.tabs_nav_host);
            return tabs.getChildFragmentManager().getPrimaryNavigationFragment();
        }
        return shown;
    }

    protected <T extends Fragment> T screen(Class<T> type) {
        waitUntil(type.getSimpleName() + " shown, not " + screen(), () -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    protected View view(int id) {
        return screen().requireView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        View field = view(id);
        EditText edit = field instanceof MaterialTextInputView ? ((MaterialTextInputView) field).getInputEditText() : (EditText) field;
        edit.setText(text);
        idle();
    }

    /** Picks an item of the screen's toolbar menu. */
    protected void menu(int itemId) {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** From the profile screen: its settings, then the account screen. */
    protected void openAccount() {
        menu(R.id.settings);
        screen(SettingsFragment.class);
        tapRow(string(R.string.account));
        screen(AccountLinksFragment.class);
    }

    /** Taps the row of a list that shows the text. */
    protected void tapRow(String text) {
        View row = find(screen().requireView(), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The alert dialog shown last, once it is showing. */
    protected AlertDialog alert() {
        waitUntil("alert dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void answer(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** The dialog host (DialogManager) the screen shows, once its content is there. */
    protected DialogManager dialogManager(Fragment owner) {
        waitUntil("dialog", () -> {
            Fragment f = owner.getChildFragmentManager().findFragmentByTag(DialogManager.TAG);
            if (f == null) f = owner.getParentFragmentManager().findFragmentByTag(DialogManager.TAG);
            return f != null && f.getView() != null;
        });
        Fragment f = owner.getChildFragmentManager().findFragmentByTag(DialogManager.TAG);
        return (DialogManager) (f != null ? f : owner.getParentFragmentManager().findFragmentByTag(DialogManager.TAG));
    }

    /** The texts of the snackbars on the screen. */
    protected List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    protected void waitForSnackbar(String text) {
        // the clock runs on while waiting, so that a snackbar shown before can make way for this one
        waitUntil("snackbar " + text, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return snackbars().stream().anyMatch(s -> s.contains(text));
        });
    }

    protected static String string(int id, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Gives the result of the activity the app started for a result last (a sign-in service). */
    protected void returnResult(Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** What the VK sign-in screen hands back for that VK account. */
    protected void vkSignedIn(long vkUserId, String accessToken) {
        returnResult(new Intent().putExtra("access_token", accessToken).putExtra("user_id", String.valueOf(vkUserId))
                .putExtra("email", "vk" + vkUserId + "@mail.example"));
    }

    /** What Facebook's login activity hands back: its own result holding an access token of that account. */
    protected void facebookSignedIn(String accessToken) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        LoginClient.Request request = started.intent.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY)
                .getParcelable(com.facebook.login.LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), "fb-" + accessToken,
                Collections.singletonList("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(com.facebook.login.LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        idle();
    }
}
