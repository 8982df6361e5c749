/*
 * Drives the signed-in app under Robolectric against the test server to check profile screens. The
 * screens covered are the user's own profile with its help, avatar viewer and underside links, and
 * another user's profile with its report, block and locked sections. The tests also cover the
 * black list reached through settings and the PIN gate in front of the user's own secrets and
 * emotions. Each test first prepares users, posts and reactions on the server with direct calls,
 * then starts the activity, navigates by clicks and waits, and finally checks both the views and
 * what the server kept. The two private helpers are the two ways into a profile: the profile tab
 * for one's own, the activities tab for another's.
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.ui.FragmentType;
import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.activities.ActivitiesFragment;
import ru.briberia.android.ui.black_list.BlackListFragment;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.ui.other.PhotoViewerActivity;
import ru.briberia.android.ui.other.PinCodeFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.ui.settings.SettingsFragment;

/** A profile, own or another's, and the black list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileAppTest {

    private static ProfileFragment openMyProfile(MainActivityNew activity) {
        tab(activity, R.id.profile_graph);
        return waitForScreen(activity, ProfileFragment.class);
    }

    /** Another user reacted to my secret: their avatar in my activities opens their profile. */
    private static ProfileFragment openTheirProfile(MainActivityNew activity, String name) {
        // Another user's profile is reachable only through an activity row, so the caller must
        // first have made that user react to one of the signed-in user's posts.
        tab(activity, R.id.activities_graph);
        ActivitiesFragment activities = waitForScreen(activity, ActivitiesFragment.class);
        // The row is clicked only once the activities list has loaded it, otherwise findViewById
        // would return null and the click would fail.
        waitUntil("their activity", () -> activities.getView().findViewById(R.id.placeholder) != null);
        click(activities.getView().findViewById(R.id.placeholder));
        ProfileFragment profile = waitForScreen(activity, ProfileFragment.class);
        // The fragment can be on screen before the other user's data is shown, so the test waits
        // for the name before returning.
        waitUntil("their profile", () -> visibleTexts(profile.getView()).contains(name));
        return profile;
    }

    @Test
    public void myProfileShowsWhatTheServerKeepsAndOpensHelpAvatarAndUnderside() {
        // Location, bio and avatar are put on the server before the app starts, so the profile has
        // to show what the server returns rather than anything typed in the app.
        String token = newUser("Хозяйка Профиля");
        call("PUT", "profile/me", token, "user[location]", "Казань", "user[bio]", "Пишу по ночам");
        String avatar = uploadAvatar(token);
        MainActivityNew activity = startSignedIn(token);

        ProfileFragment profile = openMyProfile(activity);
        // All three values must be visible together: the name, the location and the bio set by the
        // PUT above.
        waitUntil("profile", () -> visibleTexts(profile.getView()).containsAll(
                java.util.List.of("Хозяйка Профиля", "Казань", "Пишу по ночам")));

        // The help button next to the rating opens the FAQ, checked here by the rating entry's
        // text.
        click(profile.getView().findViewById(R.id.helpRatingBtn));
        assertTrue(visibleTexts(waitForScreen(activity, FAQFragment.class).getView()).contains(activity.getString(R.string.faq_rating)));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Fragment equality is identity, so this proves back returned to the same profile instance
        // rather than a rebuilt one.
        assertEquals(profile, waitForScreen(activity, ProfileFragment.class));

        click(profile.getView().findViewById(R.id.avatar));
        // Robolectric only records the started intent, so the viewer is built by hand from that
        // same intent on the next lines.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The photo URL extra must be exactly the avatar URL that the upload returned.
        assertEquals(avatar, viewer.getStringExtra("key_photo_url"));
        ActivityController<PhotoViewerActivity> photo = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup();
        assertEquals("Хозяйка Профиля", photo.get().getTitle().toString());
        // The hand-built viewer activity is taken down so it does not outlive the test.
        photo.pause().stop().destroy();

        clickText(profile.getView(), activity.getString(R.string.go_to_underside));
        // The underside link does not open a new screen inside the profile; it switches the bottom
        // navigation's selected tab.
        assertEquals(R.id.underside_graph, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    /** Block from their profile, unblock from the black list. */
    @Test
    public void reportAndBlockFromTheirProfileThenUnblockInBlackList() {
        String me = newUser("Новичок");
        String other = newUser("Сосед Снизу");
        int otherId = server.userId(other);
        int post = publishPost(me, "Мой первый секрет, достаточно длинный, чтобы его можно было опубликовать.");
        // The other user's like puts a row in the signed-in user's activities, which
        // openTheirProfile needs to reach their profile.
        call("POST", "posts/" + post + "/like", other, "type", "like");
        MainActivityNew activity = startSignedIn(me);

        ProfileFragment profile = openTheirProfile(activity, "Сосед Снизу");
        Toolbar toolbar = profile.getView().findViewById(R.id.toolbar);
        // The report goes through two dialogs: the menu, then the reason list.
        menu(toolbar, R.id.menu);
        clickInDialog(R.string.report);
        clickInDialog(R.string.report_offencive_behaviour);
        // The server must have stored the report with the reason text of the chosen item.
        waitUntil("report kept", () -> server.reportsAbout(otherId).contains("Оскорбительное поведение"));

        menu(toolbar, R.id.menu);
        clickInDialog(R.string.block);
        clickInDialog(R.string.blacklist_dialog_confirmation_action_positive);
        // Blocking is confirmed in a second dialog and counted done only when the success dialog
        // shows. The server's banned_by_me flag is then checked independently of the UI.
        waitUntil("blocked", () -> dialogTexts().contains(activity.getString(R.string.blacklist_dialog_success_title)));
        assertTrue(call("GET", "profile/" + otherId, me).getAsJsonObject("user").get("banned_by_me").getAsBoolean());
        clickInDialog(R.string.blacklist_dialog_success_action_positive);
        menu(toolbar, R.id.menu);
        // After blocking, the same menu offers unblock instead of block.
        assertTrue(dialogTexts().contains(activity.getString(R.string.unblock)));
        // The menu dialog opened for the check above is left showing, so two back presses are used
        // before leaving for the profile tab.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        menu(openMyProfile(activity).getView().findViewById(R.id.toolbar), R.id.settings);
        clickInList(waitForScreen(activity, SettingsFragment.class).getView(), activity.getString(R.string.black_list));
        BlackListFragment blackList = waitForScreen(activity, BlackListFragment.class);
        waitUntil("blocked user listed", () -> visibleTexts(blackList.getView()).contains("Сосед Снизу"));
        click(blackList.getView().findViewById(R.id.unban));
        // The empty-list text shows right after the tap, without waiting for the server, so the
        // row is removed locally first.
        assertTrue(visibleTexts(blackList.getView()).contains(activity.getString(R.string.empty_black_list)));
        // Both conditions are awaited: the server's ban list is empty, and the app's HTTP cache no
        // longer holds the banned-users GET. Without the second, reopening the list below could
        // show the stale cached answer.
        waitUntil("unblocked", () -> call("GET", "profile/banned_users", me).getAsJsonArray("users").size() == 0
                && !cached(BribeRiaApp.getApi().getBannedUsers().request().url().toString()));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        clickInList(waitForScreen(activity, SettingsFragment.class).getView(), activity.getString(R.string.black_list));
        BlackListFragment again = waitForScreen(activity, BlackListFragment.class);
        // Reopening the black list must show it empty, which proves the fresh server answer is
        // used.
        waitUntil("empty black list", () -> visibleTexts(again.getView()).contains(activity.getString(R.string.empty_black_list)));
    }

    /** Unban tapped twice on one row before its removal is laid out: that user goes, the other stays. */
    @Test
    public void unbanTappedTwiceOnOneRowUnblocksOneUser() {
        String me = newUser("Двойной Тап");
        // Both bans are made on the server before start, so the list opens with two rows.
        call("POST", "profile/" + server.userId(newUser("Первый Сосед")) + "/ban", me);
        call("POST", "profile/" + server.userId(newUser("Второй Сосед")) + "/ban", me);
        MainActivityNew activity = startSignedIn(me);

        menu(openMyProfile(activity).getView().findViewById(R.id.toolbar), R.id.settings);
        clickInList(waitForScreen(activity, SettingsFragment.class).getView(), activity.getString(R.string.black_list));
        BlackListFragment blackList = waitForScreen(activity, BlackListFragment.class);
        waitUntil("blocked users listed", () -> visibleTexts(blackList.getView()).contains("Второй Сосед"));
        // findViewById returns the first unban button in the hierarchy, so both clicks hit the
        // same row.
        View unban = blackList.getView().findViewById(R.id.unban);
        // The two clicks run back to back with no idle between them, so the second lands before
        // the first removal is laid out.
        unban.performClick();
        unban.performClick();
        waitUntil("one unblocked", () -> call("GET", "profile/banned_users", me).getAsJsonArray("users").size() == 1);
        // Exactly one row is left in the adapter: the second tap did not remove the other user's
        // row.
        assertEquals(1, ((RecyclerView) blackList.getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void hiddenEmotionsCommentsAndChatOfAnotherUserStayClosed() {
        String me = newUser("Любопытный");
        String other = newUser("Скрытный Сосед");
        // The other user hides likes and comments and turns chat off before anything else happens.
        call("PUT", "profile/me", other, "user[show_likes]", "false", "user[show_comments]", "false", "user[enable_chat]", "false");
        // A sad reaction from them gives the activity row that leads to their profile.
        call("POST", "posts/" + publishPost(me, "Секрет, на который отреагирует очень скрытный человек из соседнего дома.") + "/like", other, "type", "sad");
        MainActivityNew activity = startSignedIn(me);

        ProfileFragment profile = openTheirProfile(activity, "Скрытный Сосед");
        click(profile.getView().findViewById(R.id.emotionsBtn));
        // Each locked message is searched for in the whole activity window, not only in the
        // profile's view.
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.locked_emotions)));
        click(profile.getView().findViewById(R.id.commentsBtn));
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.locked_comments)));
        click(profile.getView().findViewById(R.id.openChatBtn));
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.user_limited_his_msgs)));
        // None of the three buttons navigated away; the same profile is still on top.
        assertEquals(profile, top(activity));
    }

    /** Entering the PIN is the PIN screen's job; here: which screen the PIN unlocks. */
    @Test
    public void withAPinMySecretsAndEmotionsAskForItFirst() {
        // A PIN saved in prefs before start makes the app put the PIN screen in front of secrets
        // and emotions.
        PrefsManager.save("pin_code", "stored pin");
        MainActivityNew activity = startSignedIn(newUser("Осторожный"));

        click(openMyProfile(activity).getView().findViewById(R.id.secretsBtn));
        // The opened_from argument tells the PIN screen which screen to open once unlocked.
        assertEquals(PinCodeFragment.MY_SECRETS, waitForScreen(activity, PinCodeFragment.class).requireArguments().getInt("opened_from"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        click(waitForScreen(activity, ProfileFragment.class).getView().findViewById(R.id.emotionsBtn));
        Bundle args = waitForScreen(activity, PinCodeFragment.class).requireArguments();
        assertEquals(PinCodeFragment.MY_EMOTIONS, args.getInt("opened_from"));
        // For emotions, the feed type LIKED is passed on in a nested additional_args bundle for
        // the screen behind the PIN.
        assertEquals(FragmentType.LIKED, args.getBundle("additional_args").getSerializable("key_feed_type"));
    }

    /** Whether the app's HTTP cache holds an answer for the URL (the app drops it once the server answered). */
    private static boolean cached(String url) {
        // The cache's URL iterator is scanned for an exact string match.
        try {
            for (Iterator<String> urls = BribeRiaApp.getCache().urls(); urls.hasNext(); ) {
                if (urls.next().equals(url)) return true;
            }
            return false;
        } catch (IOException e) {
            // The IOException is rethrown unchecked so that the check can be called inside a
            // waitUntil lambda.
            throw new UncheckedIOException(e);
        }
    }
}
