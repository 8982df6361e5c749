package ru.briberia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.MainFragment;
import ru.briberia.android.ui.dialogs.DialogManager;
import ru.briberia.android.ui.widgets.MaterialTextInputView;

/** Helpers of the sign-in and account tests: the shown screen, its fields, buttons and dialogs. */
public abstract class AuthTestBase extends AppTest {
    protected MainActivityNew activity;

    /** Starts the app past the intro: a guest sees the login screen. */
    protected void startAsGuest() {
        pastIntro();
        activity = launch().get();
    }

    /** Starts the app as a signed-in user, kept the way the app keeps one. */
    protected String startSignedIn(String email) {
        pastIntro();
        String token = server.createUser(email, "secret1", "Тест");
        ru.briberia.android.managers.PrefsManager.save("auth_token", token);
        ru.briberia.android.managers.PrefsManager.save("user_prefs", "id", server.userId(token));
        activity = launch().get();
        waitUntil("profile", () -> email.equals(ru.briberia.android.managers.UserManager.me().email));
        return token;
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

    /** The text of the snackbar shown last. */
    protected String snackbar() {
        View decor = activity.getWindow().getDecorView();
        TextView text = decor.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected void waitForSnackbar(String text) {
        waitUntil("snackbar " + text + ", not " + snackbar(), () -> snackbar() != null && snackbar().contains(text));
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
}
