/*
 * One test: a user reacts with love to one of two secrets by another author, then opens the
 * emotions list from the profile. Only the secret they reacted to may appear. The reaction is sent
 * through a direct server call before sign-in.
 */
package ru.briberia.android;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.feed.UserEmotionsFragment;
import ru.briberia.android.ui.profile.ProfileFragment;

/** The secrets a user reacted to. */
@RunWith(RobolectricTestRunner.class)
public class UserEmotionsTest extends ProfileAppTest {

    @Test
    public void myEmotionsListTheSecretsIReactedTo() {
        String token = newUser("Эмоциональный");
        String author = newUser("Чужой Автор");
        int liked = publishPost(author, "Секрет, на который я отреагировал эмоцией, поэтому он есть в моём списке.");
        publishPost(author, "Секрет, который я только прочитал и никак не оценил, его в списке нет.");
        call("POST", "posts/" + liked + "/like", token, "type", "love");
        MainActivityNew activity = startSignedIn(token);

        tab(activity, R.id.profile_graph);
        ProfileFragment profile = waitForScreen(activity, ProfileFragment.class);
        click(profile.getView().findViewById(R.id.emotionsBtn));
        UserEmotionsFragment emotions = waitForScreen(activity, UserEmotionsFragment.class);
        waitUntil("liked secret", () -> visibleTexts(emotions.getView())
                .contains("Секрет, на который я отреагировал эмоцией, поэтому он есть в моём списке."));
        // Checked after the wait above, so the list has already loaded the liked secret when the
        // absence of the other is asserted.
        assertFalse(shownTexts(emotions.getView()).contains("Секрет, который я только прочитал и никак не оценил, его в списке нет."));
    }
}
