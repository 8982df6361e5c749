/*
 * Drives the own-profile editor in Robolectric and checks each change against the profile the
 * server then returns through profileOf. Each test signs in a fresh user, opens the editor from
 * the profile tab, edits fields or the photo, and confirms through the toolbar's confirm item. A
 * photo change runs in this order: a tap on the photo view, a dialog choice, a permission answer
 * from allowPermission, and then the started-for-result intent, whose answer the test delivers
 * itself with receiveResult. The avatar is compared with a value read before the change, so the
 * tests do not depend on what the server uses for "no avatar".
 */
package ru.briberia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import ru.briberia.android.ui.MainActivityNew;
import ru.briberia.android.ui.profile.EditProfileFragment;
import ru.briberia.android.ui.profile.ProfileFragment;
import ru.briberia.android.ui.widgets.MaterialTextInputView;

/** Editing the own profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ProfileAppTest {

    /**
     * Opens the profile tab and waits for the profile screen and for pending network work before
     * pressing the edit item. It returns the editor fragment once that fragment is on screen.
     */
    private EditProfileFragment openEditor(MainActivityNew activity) {
        tab(activity, R.id.profile_graph);
        ProfileFragment profile = waitForScreen(activity, ProfileFragment.class);
        waitForNetwork();
        menu(profile.getView().findViewById(R.id.toolbar), R.id.edit_profile);
        return waitForScreen(activity, EditProfileFragment.class);
    }

    /**
     * The editor's inputs are MaterialTextInputView wrappers, and the text lives in their inner
     * EditText. An id that names any other kind of view fails the cast.
     */
    private static EditText field(EditProfileFragment editor, int id) {
        return ((MaterialTextInputView) editor.getView().findViewById(id)).getEditText();
    }

    /** What a gallery app hands back: a picture the user picked. */
    private static Uri pickedPicture(Activity activity) throws IOException {
        // The name is fixed, so each call overwrites the same file in the cache directory.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap encoded as PNG. PNG is lossless, so the quality argument of 100 has no
            // effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Android's permission dialog, answered "allow". */
    private static void allowPermission(MainActivityNew activity) {
        // Assumes the click just before this call made the app ask for a permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants the permission on the shadow application too, so later permission checks by the
        // app also see it as granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Delivers the grant to the activity by hand, as the system would after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the grant posted, which includes starting the camera or picker activity.
        idle();
    }

    /** "Take photo" in the editor with the permission allowed: the camera app's request. */
    private static ShadowActivity.IntentForResult takePhoto(MainActivityNew activity, EditProfileFragment editor) throws Exception {
        // a new process: FileProvider keeps the roots it resolved in a static map
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection opens it and reads it with a null
        // instance. Clearing it makes the provider resolve its roots again instead of reusing ones
        // cached by an earlier test in the same JVM.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The photo view offers a chooser dialog, and "take photo" asks for a permission before it
        // starts the camera.
        click(editor.getView().findViewById(R.id.changePhoto));
        clickInDialog(R.string.take_photo);
        allowPermission(activity);
        // Read only after the grant, because the camera intent is started only once the permission
        // is granted.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void editNameAndBioSetAndDeleteAvatar() throws IOException {
        // The token of a new user whose full name starts as this string.
        String token = newUser("Новенький");
        // Records the server's initial avatar value, whatever it is, so the deletion step below
        // can compare against it.
        JsonElement noAvatar = profileOf(token).get("avatar");
        MainActivityNew activity = startSignedIn(token);
        EditProfileFragment editor = openEditor(activity);
        // The editor starts filled with the name the server holds.
        assertEquals("Новенький", field(editor, R.id.userName).getText().toString());

        field(editor, R.id.userName).setText("Иван Петров");
        field(editor, R.id.userBio).setText("Люблю читать чужие секреты");
        click(editor.getView().findViewById(R.id.changePhoto));
        clickInDialog(R.string.choose_from_gallery);
        allowPermission(activity);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery choice uses a GET_CONTENT request rather than the camera.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the picker as a gallery app would: RESULT_OK with the picked file's uri as data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pickedPicture(activity)));
        idle();
        // Saves the name, the bio and the picked picture together.
        menu(editor.getView().findViewById(R.id.toolbar), R.id.action_confirm_changes);

        // A successful save leaves the editor and returns to the profile.
        ProfileFragment profile = waitForScreen(activity, ProfileFragment.class);
        // The profile updates asynchronously, so the test polls for the new name instead of
        // checking once.
        waitUntil("new name shown", () -> visibleTexts(profile.getView()).contains("Иван Петров"));
        JsonObject kept = profileOf(token);
        assertEquals("Иван Петров", kept.get("fullname").getAsString());
        assertEquals("Люблю читать чужие секреты", kept.get("bio").getAsString());
        // The stored avatar is now a server upload path.
        assertTrue(kept.get("avatar").getAsString().contains("/uploads/"));

        editor = openEditor(activity);
        // With an avatar set, tapping the photo itself offers a delete choice.
        click(editor.getView().findViewById(R.id.userPhoto));
        clickInDialog(R.string.delete);
        menu(editor.getView().findViewById(R.id.toolbar), R.id.action_confirm_changes);
        waitForScreen(activity, ProfileFragment.class);
        // After deletion the avatar is back to the value recorded before any edit.
        assertEquals(noAvatar, profileOf(token).get("avatar"));
    }

    /** The camera app writes its photo where the app's FileProvider uri points. */
    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        // The camera output file is placed under the app's external files directory, so external
        // storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String token = newUser("Фотограф");
        MainActivityNew activity = startSignedIn(token);
        EditProfileFragment editor = openEditor(activity);
        ShadowActivity.IntentForResult camera = takePhoto(activity, editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri points at the app's own FileProvider authority.
        assertEquals("ru.briberia.android.file_provider", output.getAuthority());
        // the file behind the uri (res/xml/file_paths: external-files-path "external_files")
        File photo = new File(activity.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        try (OutputStream out = new FileOutputStream(photo)) {
            // Plays the camera app by writing a JPEG into the file the uri names.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera given EXTRA_OUTPUT returns no data intent, so the app must read the photo from
        // the uri it supplied.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        menu(editor.getView().findViewById(R.id.toolbar), R.id.action_confirm_changes);

        waitForScreen(activity, ProfileFragment.class);
        // The upload is the JPEG the camera wrote, not the PNG used in the gallery test.
        assertTrue(profileOf(token).get("avatar").getAsString().endsWith(".jpg"));
    }

    @Test
    public void aCameraLeftWithoutAPhotoKeepsTheAvatar() throws Exception {
        String token = newUser("Передумал");
        // Gives the user a real avatar first, so there is something that could be lost.
        String avatar = uploadAvatar(token);
        MainActivityNew activity = startSignedIn(token);
        EditProfileFragment editor = openEditor(activity);
        ShadowActivity.IntentForResult camera = takePhoto(activity, editor);
        // The camera is closed without a photo.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        idle();
        menu(editor.getView().findViewById(R.id.toolbar), R.id.action_confirm_changes);

        waitForScreen(activity, ProfileFragment.class);
        // Lets any upload or save request finish before the server is asked, so a wrong upload
        // would show up here.
        waitForNetwork();
        assertEquals(avatar, profileOf(token).get("avatar").getAsString());
    }

    @Test
    public void aTooShortNameIsRefusedAndNothingIsSent() {
        String token = newUser("Длинное Имя");
        MainActivityNew activity = startSignedIn(token);
        EditProfileFragment editor = openEditor(activity);
        // A two-letter name, which the editor rejects as too short.
        field(editor, R.id.userName).setText("Ив");
        menu(editor.getView().findViewById(R.id.toolbar), R.id.action_confirm_changes);

        // The error text may appear anywhere in the window, so the whole decor view is searched.
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_short_name)));
        // The editor stays on top, so no save navigation happened.
        assertEquals(editor, top(activity));
        // Nothing reached the server: the original name is kept.
        assertEquals("Длинное Имя", profileOf(token).get("fullname").getAsString());
    }

    /** The city comes from the device's location; without the permission the app explains it. */
    @Test
    public void cityWithoutLocationPermissionShowsTheLocationDialog() {
        MainActivityNew activity = startSignedIn(newUser("Горожанин"));
        EditProfileFragment editor = openEditor(activity);
        // With no city known yet, the field shows the prompt to detect one.
        assertEquals(activity.getString(R.string.detect_city), field(editor, R.id.userCity).getText().toString());
        click(field(editor, R.id.userCity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Tapping the city asks for coarse location first.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Denies the request, as a user would in the system dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The denial leads to the dialog that explains the need for location.
        assertTrue(dialogTexts().contains(activity.getString(R.string.disabled_gps_title)));
        clickInDialog(R.string.cancel);
        // After the dialog is cancelled the field can still be tapped again.
        assertTrue(editor.getView().findViewById(R.id.userCity).isEnabled());
    }
}
