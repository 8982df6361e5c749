/*
 * Lets the signed-in user edit their profile: name, city, visibility and chat switches, crown
 * hiding and avatar. Edits are collected locally and nothing is sent until the confirm menu item
 * is pressed. Switch and location changes go into the params map, a new photo into avatarFile, and
 * a removal into isNeedToDeleteAvatar. Confirm then runs a chain of API calls: the profile edit
 * goes first, and its callback starts the avatar upload or deletion. An upload that replaces a
 * non-default avatar deletes the old one first. Each running call is held in its own callback
 * field, and canFinish closes the screen only once all three are null.
 */
package ru.briberia.android.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationSettingsStates;
import com.rey.material.widget.CheckBox;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.models.profile.ProfileResponse;
import ru.briberia.android.models.profile.User;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.ui.other.BottomSheetList;
import ru.briberia.android.utils.KeyboardUtils;
import ru.briberia.android.utils.LocationUtil;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.TimeUtil;
import ru.briberia.android.utils.ViewUtil;

/**
 * Acts as its own click listener for every editable row and as the listener for LocationUtil
 * address lookups, so one onClick switch and the two address callbacks drive all UI edits.
 */
public class EditProfileActivity extends BaseActivity
        implements View.OnClickListener, LocationUtil.LocationEventListener {
    /**
     * Request codes 31 to 37 are distinct so onRequestPermissionsResult and onActivityResult can
     * tell each answer apart.
     */
    public static final int REQUEST_OPEN_GALLERY = 31;
    public static final int REQUEST_OPEN_CAMERA = 32;
    public static final int REQUEST_LOCATION = 33;
    public static final int REQUEST_CLOSED_LOCATION_SETTINGS = 34;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 35;
    public static final int REQUEST_UPDATE_PROFILE = 36;
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 37;
    /**
     * Equal to RESULT_OK, so the setResult(RESULT_OK) on confirm is the same signal a caller sees
     * under this name.
     */
    public static final int RESULT_NEED_TO_UPDATE_PROFILE = RESULT_OK;

    private static final String TAG = Log.getNormalizedTag(EditProfileActivity.class);
    private ImageView photoView;
    private EditText nameView;
    private TextView locationView;
    private com.rey.material.widget.CheckBox commentsCheckBox;
    private com.rey.material.widget.CheckBox likedSecretsCheckBox;
    private com.rey.material.widget.CheckBox enableChatCheckBox;
    private com.rey.material.widget.CheckBox hideCrownCheckBox;
    private ImageView clearLocation;
    private View changeCityView;

    private User user;
    /**
     * Pending profile fields keyed by server form names such as user[show_likes], with string
     * values like "true", "false" or an empty string; putting the same key twice keeps only the
     * latest value. An empty map means no field change is pending.
     */
    private Map<String, String> params = new HashMap<>(6);
    /**
     * Set by the Delete sheet item and cleared on confirm whenever a new photo file exists,
     * because the upload path removes the old avatar itself.
     */
    private boolean isNeedToDeleteAvatar = false;
    /**
     * JPEG in the cache directory produced by CreateFileWithAvatarTask; non-null means an upload
     * is pending, and updateAvatar reads it.
     */
    private File avatarFile;
    /**
     * The latest photo task. Delete cancels it so a discarded photo is not set afterwards.
     */
    private CreateFileWithAvatarTask createAvatarTask;
    /**
     * Set when the old avatar is deleted before an upload, so the upload is sent from the delete
     * callback.
     */
    private boolean isDeletingBeforeUpload = false;
    private ProgressDialog progressDialog;
    /**
     * Each of these three is non-null only while its request is running; the method that starts
     * each one returns early when it is already set, which blocks duplicate requests, and
     * canFinish waits for all three to be null.
     */
    private ApiCallback<ProfileResponse> editProfileTask;
    private ApiCallback<ProfileResponse> deleteAvatarTask;
    private ApiCallback<ProfileResponse> updateAvatarTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        photoView = (ImageView) findViewById(R.id.user_photo);
        nameView = (EditText) findViewById(R.id.user_name);
        locationView = (TextView) findViewById(R.id.user_city);
        commentsCheckBox = (com.rey.material.widget.CheckBox) findViewById(R.id.comments_vis);
        likedSecretsCheckBox = (com.rey.material.widget.CheckBox) findViewById(R.id.liked_vis);
        enableChatCheckBox = (com.rey.material.widget.CheckBox) findViewById(R.id.enable_chat);
        hideCrownCheckBox = (com.rey.material.widget.CheckBox) findViewById(R.id.hide_crown);
        changeCityView = findViewById(R.id.change_city);
        clearLocation = (ImageView) findViewById(R.id.clear_location);

        photoView.setOnClickListener(this);
        findViewById(R.id.change_photo).setOnClickListener(this);
        findViewById(R.id.change_name).setOnClickListener(this);
        findViewById(R.id.clear_name).setOnClickListener(this);
        changeCityView.setOnClickListener(this);
        findViewById(R.id.clear_location).setOnClickListener(this);
        commentsCheckBox.setOnClickListener(this);
        likedSecretsCheckBox.setOnClickListener(this);
        findViewById(R.id.comments_vis_layout).setOnClickListener(this);
        findViewById(R.id.liked_vis_layout).setOnClickListener(this);
        // The chat and crown rows are wired only when the cached user has the matching flag;
        // otherwise the row is hidden and gets no listener.
        if (UserManager.me().chatActivated) {
            enableChatCheckBox.setOnClickListener(this);
            findViewById(R.id.enable_chat_layout).setOnClickListener(this);
        } else {
            ViewUtil.viewGone(findViewById(R.id.enable_chat_layout));
        }
        if (UserManager.me().vip) {
            hideCrownCheckBox.setOnClickListener(this);
            findViewById(R.id.hide_crown_layout).setOnClickListener(this);
        } else {
            ViewUtil.viewGone(findViewById(R.id.hide_crown_layout));
        }

        // Not cancelable, so the user can't dismiss it while the save chain runs; it is shown on
        // confirm and each callback updates its message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Сохранение...");

        fetchProfile();

        BribeRiaApp.app().sendScreenName("Edit Profile");
    }

    /**
     * Fills the form from the cached user returned by UserManager.me() rather than from a network
     * call, and keeps that object in user for later comparisons with the default avatar URL and
     * names. The avatar is cropped to a 128 dp square.
     */
    private void fetchProfile() {
        user = UserManager.me();
        Picasso.get()
                .load(user.avatar)
                .resize(MainUtil.dp(128), MainUtil.dp(128))
                .centerCrop()
                .placeholder(R.drawable.avatar_placeholder)
                .into(photoView);
        nameView.setText(user.fullname);
        nameView.setSelection(nameView.getText().length()); // set cursor to end of line
        // A null or empty location shows the placeholder city text instead.
        if (user.location != null && !user.location.isEmpty()) {
            locationView.setText(user.location);
        } else {
            locationView.setText(R.string.city);
        }
        commentsCheckBox.setChecked(user.showComments);
        likedSecretsCheckBox.setChecked(user.showLikes);
        enableChatCheckBox.setChecked(user.enableChat);
        hideCrownCheckBox.setChecked(user.hideCrown);
    }

    /**
     * Sends every pending field in params in one request. On success the stored user and the menu
     * header are refreshed and the chain moves on: a pending photo goes to updateAvatar, else a
     * pending removal goes to deleteAvatar, else the screen closes through canFinish.
     */
    private void editProfile() {
        if (editProfileTask != null) return;

        Log.i(TAG, "edited params: " + params.toString());

        editProfileTask = new ApiCallback<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response) {
                Log.i(TAG, "Profile has been updated: " + response.user);

                if (params.containsKey("user[fullname]")) {
                    BribeRiaApp.sendEvent("profile", "name", "set");
                }
                UserManager.update(response.user);
                // Any exception from refreshing the main menu header is swallowed so it can't
                // break the chain.
                try {
                    MainActivity.menuAdapter.updateHeader();
                } catch (Exception ignored) {
                }
                // Cleared before the next step starts, since canFinish waits for this field to
                // become null.
                editProfileTask = null;
                if (avatarFile != null) {
                    updateAvatar();
                } else if (isNeedToDeleteAvatar) {
                    deleteAvatar();
                } else {
                    progressDialog.setMessage(getString(R.string.success));
                    canFinish();
                }
            }

            @Override
            public void onError(ApiError.Error e) {
                Log.e(TAG, "Profile wasn't edited. Reason: " + e.toString());
                editProfileTask = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Error code 1 shows its toast and then closes the screen, even if the header
                // refresh throws. For any other code the dialog is gone and the screen stays open,
                // so the user can press confirm again with the same params.
                if (e.code == 1) {
                    e.showErrorToast(EditProfileActivity.this);
                    try {
                        MainActivity.menuAdapter.updateHeader();
                    } catch (Exception ignored) {
                    } finally {
                        EditProfileActivity.this.finish();
                    }
                } else {
                    e.showErrorToast(EditProfileActivity.this);
                }
            }
        };
        BribeRiaApp.getApi().editProfile(params).enqueue(editProfileTask);
    }

    /**
     * Asks the server to remove the current avatar. It is used alone for a plain removal, or as
     * the first step of a replacement when isDeletingBeforeUpload is set. In that case both
     * success and failure go on to updateAvatar, so a failed delete does not stop the new photo
     * from being sent.
     */
    private void deleteAvatar() {
        if (deleteAvatarTask != null) return;
        progressDialog.setMessage(getString(R.string.removing) + "…");
        deleteAvatarTask = new ApiCallback<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response) {
                Log.i(TAG, "Avatar was deleted");
                UserManager.update(response.user);
                progressDialog.setMessage(getString(R.string.success));
                try {
                    MainActivity.menuAdapter.updateHeader();
                } catch (Exception ignored) {
                }
                // Cleared before updateAvatar and canFinish run, so neither sees this request as
                // still running.
                deleteAvatarTask = null;
                if (isDeletingBeforeUpload) updateAvatar();
                canFinish();
            }

            @Override
            public void onError(ApiError.Error e) {
                Log.e(TAG, "Avatar wasn't deleted. Reason: " + e.message);
                if (progressDialog != null) {
                    progressDialog.setMessage(e.getTitle());
                }
                deleteAvatarTask = null;
                e.showErrorToast(EditProfileActivity.this);
                if (isDeletingBeforeUpload) updateAvatar();
                canFinish();
            }
        };
        BribeRiaApp.getApi().deleteAvatar().enqueue(deleteAvatarTask);
    }

    /**
     * Uploads avatarFile, which must be non-null at this point, as a multipart part named avatar
     * with a JPEG media type, sent under the cache file's own name.
     */
    private void updateAvatar() {
        if (updateAvatarTask != null) return;

        // When the current avatar is not the default one, it is deleted first and the upload is
        // sent from the delete callback, so the two requests never overlap.
        if (!isDeletingBeforeUpload && !user.avatar.equals(user.defaultAvatarUrl)) { // default avatar doesn't need to delete
            isDeletingBeforeUpload = true;
            deleteAvatar();
            return;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), avatarFile);
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("avatar", avatarFile.getName(), requestFile);

        updateAvatarTask = new ApiCallback<ProfileResponse>() {
            @Override
            public void onResponse(ProfileResponse response) {
                Log.i(TAG, "Avatar was updated. " + response.user.avatar);
                UserManager.update(response.user);
                BribeRiaApp.sendEvent("profile", "photo", "set");
                // The success message is set inside the try, so if the header refresh throws, the
                // dialog keeps its earlier message; the request field is still cleared below.
                try {
                    MainActivity.menuAdapter.updateHeader();
                    progressDialog.setMessage(getString(R.string.success));
                } catch (Exception ignored) {
                }
                updateAvatarTask = null;
                canFinish();
            }

            @Override
            public void onError(ApiError.Error e) {
                Log.e(TAG, "Avatar wasn't updated. Reason: " + e.message);
                if (progressDialog != null) {
                    progressDialog.setMessage(e.getTitle());
                }
                updateAvatarTask = null;
                e.showErrorToast(EditProfileActivity.this);
                canFinish();
            }
        };
        BribeRiaApp.getApi().updateAvatar(avatar).enqueue(updateAvatarTask);
    }

    /**
     * Closes the screen once no request is running; otherwise it checks again every 1000 ms
     * through a Handler. For example, when a delete is followed by an upload, deleteAvatar's
     * callback starts the upload and then calls this method. It sees updateAvatarTask set and
     * polls each second until the upload callback clears it.
     */
    private void canFinish() {
        if (deleteAvatarTask == null && updateAvatarTask == null && editProfileTask == null) {
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canFinish();
                }
            }, 1000);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 in memory and returns the bytes, which are
     * written to the avatar cache file.
     */
    public byte[] getImageMultipart(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_photo:
            case R.id.change_photo:
                // The Delete item is offered only when there is something to remove: a non-default
                // current avatar or a picked but unsent photo. The listener receives the string
                // resource of the tapped item and switches on it.
                BottomSheetList.create(new ArrayList<BottomSheetList.SheetItem>() {{
                    if (!user.avatar.equals(user.defaultAvatarUrl) || (avatarFile != null)) {
                        add(new BottomSheetList.SheetItem(R.drawable.comment_delete, R.string.delete));
                    }
                    add(new BottomSheetList.SheetItem(R.drawable.take_photo, R.string.take_photo));
                    add(new BottomSheetList.SheetItem(R.drawable.choose_photo, R.string.choose_from_gallery));
                }}, new BottomSheetList.OnItemClickListener() {
                    @Override
                    public void onSheetItemClick(Dialog dialog, @StringRes int title) {
                        switch (title) {
                            case R.string.take_photo:
                                // The camera intent is started only when some app can handle it;
                                // otherwise the tap does nothing.
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(takePictureIntent, REQUEST_OPEN_CAMERA);
                                }
                                break;
                            case R.string.choose_from_gallery:
                                // From Android 6.0, gallery access first checks
                                // READ_EXTERNAL_STORAGE at runtime. When the permission is
                                // missing, the picker is opened later from
                                // onRequestPermissionsResult instead of here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int permissionCheck = ContextCompat.checkSelfPermission(EditProfileActivity.this,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE);
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(EditProfileActivity.this,
                                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                                REQUEST_READ_EXTERNAL_STORAGE);
                                    } else {
                                        Intent getImageFromGallery = new Intent(Intent.ACTION_PICK,
                                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        if (getImageFromGallery.resolveActivity(getPackageManager()) != null) {
                                            startActivityForResult(getImageFromGallery, REQUEST_OPEN_GALLERY);
                                        }
                                    }
                                } else {
                                    Intent getImageFromGallery = new Intent(Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(getImageFromGallery, REQUEST_OPEN_GALLERY);
                                }
                                break;
                            case R.string.delete:
                                // Deleting discards any picked photo and cancels a running file
                                // task so a late result can't set avatarFile again. The preview
                                // switches to the default avatar URL, while the server call waits
                                // until confirm.
                                isNeedToDeleteAvatar = true;
                                avatarFile = null;
                                if (createAvatarTask != null) createAvatarTask.cancel(false);
                                Picasso.get()
                                        .load(user.defaultAvatarUrl)
                                        .resize(MainUtil.dp(128), MainUtil.dp(128))
                                        .centerCrop()
                                        .placeholder(R.drawable.avatar_placeholder)
                                        .into(photoView);
                        }
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), BottomSheetList.class.getName());
                break;
            case R.id.change_name:
                break;
            case R.id.clear_name:
                // Cycles the name field: edited text is reset to the saved name, the saved name is
                // replaced by the default name, and the default name is left as it is. In every
                // case the cursor moves to the end and the keyboard is hidden.
                String s = nameView.getText().toString();
                String initialFullname = user.getDefaultFullname();
                if (s.equals(user.fullname) || s.equals(initialFullname)) {
                    if (!s.equals(initialFullname)) nameView.setText(initialFullname);
                } else {
                    nameView.setText(user.fullname);
                }
                nameView.setSelection(nameView.getText().length());
                KeyboardUtils.hideKeyboard(this, nameView);
                break;
            case R.id.change_city:
                // Either fine or coarse location permission is enough to look up the city. The
                // spinning icon and the disabled row mark the lookup until onAddressReceived or
                // onAddressReceivedError undoes them.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
                    clearLocation.startAnimation(rotate);
                    changeCityView.setEnabled(false);
                    LocationUtil.getLastLocation(this, this);
                } else {
                    Log.i(TAG, "Location permission has NOT been granted. Requesting permission.");
                    // Location permission has not been granted yet. Request it directly.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
                break;
            case R.id.clear_location:
                locationView.setText(R.string.city);
                // Clearing queues an empty location for confirm and stops any spinning lookup
                // icon.
                params.put("user[location]", "");
                clearLocation.clearAnimation();
                break;
            // A click on a box itself records its current checked state, while a click on the
            // surrounding row flips the box first and then records it. Both store the same form
            // key, so the latest click wins.
            case R.id.comments_vis:
                params.put("user[show_comments]", "" + commentsCheckBox.isChecked());
                break;
            case R.id.comments_vis_layout:
                commentsCheckBox.setChecked(!commentsCheckBox.isChecked());
                params.put("user[show_comments]", "" + commentsCheckBox.isChecked());
                break;
            case R.id.liked_vis:
                params.put("user[show_likes]", "" + likedSecretsCheckBox.isChecked());
                break;
            case R.id.liked_vis_layout:
                likedSecretsCheckBox.setChecked(!likedSecretsCheckBox.isChecked());
                params.put("user[show_likes]", "" + likedSecretsCheckBox.isChecked());
                break;
            case R.id.enable_chat:
                params.put("user[enable_chat]", "" + enableChatCheckBox.isChecked());
                break;
            case R.id.enable_chat_layout:
                enableChatCheckBox.setChecked(!enableChatCheckBox.isChecked());
                params.put("user[enable_chat]", "" + enableChatCheckBox.isChecked());
                break;
            case R.id.hide_crown:
                params.put("user[hide_crown]", "" + hideCrownCheckBox.isChecked());
                break;
            case R.id.hide_crown_layout:
                hideCrownCheckBox.setChecked(!hideCrownCheckBox.isChecked());
                params.put("user[hide_crown]", "" + hideCrownCheckBox.isChecked());
                break;

        }
    }

    /**
     * A non-empty address is shown and queued as user[location]; a null or empty one shows the
     * generic error and leaves params unchanged. Either way the lookup spinner stops and the row
     * is enabled again.
     */
    @Override
    public void onAddressReceived(String address) {
        if ((address != null) && !address.isEmpty()) {
            Log.i(TAG, "Location has been received: " + address);
            params.put("user[location]", address);
            locationView.setText(address);
        } else {
            showToast(this, R.string.error);
        }
        clearLocation.clearAnimation();
        changeCityView.setEnabled(true);
    }

    /**
     * Does its UI work through runOnUiThread. Only the exact reason text checked below leads to
     * the settings dialog; every other reason shows a generic error toast.
     */
    @Override
    public void onAddressReceivedError(String reason) {
        Log.e(TAG, "Can't receive location. Reason: " + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearLocation.clearAnimation();
                changeCityView.setEnabled(true);

                if ("Location permission has not granted".equals(reason)) {
                    showDisabledLocationDialog();
                } else {
                    showToast(EditProfileActivity.this, R.string.error);
                }
            }
        });
    }

    /**
     * Offers to open this app's details page in the system settings, where location permission can
     * be granted. Cancel restores the city row; if no settings screen can be started, the row is
     * restored and an error toast is shown.
     */
    private void showDisabledLocationDialog() {
        new AlertDialog.Builder(EditProfileActivity.this, R.style.AppAlertDialog)
                .setTitle(R.string.disabled_gps_title)
                .setMessage(R.string.disabled_gps)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearLocation.clearAnimation();
                        changeCityView.setEnabled(true);
                    }
                })
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package: URI points the settings screen at this app's own
                            // package name.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Can't open geo settings", e);
                            clearLocation.clearAnimation();
                            changeCityView.setEnabled(true);
                            showToast(EditProfileActivity.this, R.string.error);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Location is requested with one permission only, so success needs exactly one result and it
     * must be granted; a denial shows the settings dialog. A granted storage permission opens a
     * content picker filtered to image types, and a denied one does nothing. Other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.i(TAG, "Received response for Location permission request.");
            // Check if the only required permission has been granted
            if ((grantResults.length == 1) && ((grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                Log.i(TAG, "Location permission has now been granted");
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
                clearLocation.startAnimation(rotate);
                changeCityView.setEnabled(false);
                LocationUtil.getLastLocation(this, EditProfileActivity.this);
            } else {
                Log.i(TAG, "Location permission has not granted");
                showDisabledLocationDialog();
            }
        } else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            Log.i(TAG, "edit photo callback");
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent getImageFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                getImageFromGallery.setType("image/*");
                startActivityForResult(getImageFromGallery, REQUEST_OPEN_GALLERY);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results each start a new CreateFileWithAvatarTask and replace the
        // field, so Delete cancels only the latest task. A gallery result without a URI is
        // ignored.
        if (requestCode == REQUEST_OPEN_GALLERY && resultCode == RESULT_OK && data != null ) {
            Log.i(TAG, "Image from gallery has picked");
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                createAvatarTask = new CreateFileWithAvatarTask(selectedImage);
                createAvatarTask.execute();
            }
        }
        if (requestCode == REQUEST_OPEN_CAMERA && resultCode == RESULT_OK && data != null) {
            // The camera returns its picture as a Bitmap in the data extra, which is used directly
            // without reading any file.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            createAvatarTask = new CreateFileWithAvatarTask(bitmap);
            createAvatarTask.execute();
        }

        // After returning from settings, the permission is checked again, and the lookup restarts
        // only if fine or coarse location is now granted.
        if (requestCode == REQUEST_CLOSED_LOCATION_SETTINGS) {
            Log.i(TAG, "settings screen has been closed");
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
                clearLocation.startAnimation(rotate);
                changeCityView.setEnabled(false);
                LocationUtil.getLastLocation(this, EditProfileActivity.this);
            } else {
                Log.i(TAG, "Location permission has NOT been granted");
            }
        }

        // A location settings check answered with RESULT_OK requests a fresh location through
        // LocationUtil.getLocation. RESULT_CANCELED restores the city row and shows the settings
        // dialog, and any other result code changes nothing.
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            LocationSettingsStates.fromIntent(data);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    LocationUtil.getLocation(this, EditProfileActivity.this);
                    break;
                case Activity.RESULT_CANCELED:
                    clearLocation.clearAnimation();
                    changeCityView.setEnabled(true);
                    showDisabledLocationDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts names of at least five characters made only of allowed letters, digits, the extra
     * characters below and at most three spaces; on the first failure it shows a specific toast
     * and returns false. For example, a four-letter name fails the length check before any
     * character is examined. A name of six Latin letters and two spaces passes, while one with a
     * fourth space fails as soon as that space is reached.
     */
    private boolean isValidUsername() {
        if (nameView.getText().length() < 5) {
            showToast(this, R.string.error_short_name);
            Log.e(TAG, "Edited name is too small");
            return false;
        }
        // check cyryllic, latin alphabet, digits or some symbols
        Set<Character> validSymbols = new HashSet<Character>(14){{
            add('Ё');add('ё');
            add('І');add('і');
            add('Ґ');add('ґ');
            add('Ї');add('ї');
            add('Є');add('є');
            add('Ў');add('ў');
            add(' ');
            add('\''); // ascii char for '’' symbol
        }};

        int nbspCount = 0; // counts plain spaces
        for (int i = 0; i < nameView.getText().length(); i++) {
            char symbol = nameView.getText().charAt(i);
            if (symbol == ' ') {
                nbspCount += 1;
                if (nbspCount > 3) {
                    showToast(this, R.string.error_to_much_spaces);
                    Log.e(TAG, "Too much spaces in fullname");
                    return false;
                }
                continue;
            }
            // Any character outside these letter ranges, the digit range and the set above rejects
            // the whole name.
            if (!((symbol >= 0x0410 && symbol <= 0x042F) ||
                    (symbol >= 0x0430 && symbol <= 0x044F) ||
                    (symbol >= 0x0041 && symbol <= 0x005A) ||
                    (symbol >= 0x0061 && symbol <= 0x007A) ||
                    (symbol >= 0x0030 && symbol <= 0x0039) ||
                    (validSymbols.contains(symbol)))) {
                showToast(this, R.string.error_name_isnt_valid);
                Log.e(TAG, "Character: \"" + symbol + "\" isn't valid");
                return false;
            }
        }
        return true;
    }

    /**
     * Uses a clear icon as the up arrow, tinted in night mode, and tints the menu icons through
     * changeMenuIconsTint.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.search_clear);
        if (BribeRiaApp.app().isNightModeActivated()) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        }
        actionBar.setHomeAsUpIndicator(upArrow);
        changeMenuIconsTint(menu);
        return true;
    }

    /**
     * On confirm, works out what changed and starts the matching request. A name is queued only
     * when it differs from the saved one and passes isValidUsername, and a name equal to the
     * default name is sent as an empty string. With nothing pending the screen closes. A removal
     * alone calls deleteAvatar and a photo alone calls updateAvatar. Any field change calls
     * editProfile, whose callback then handles a pending photo or removal.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_confirm_changes) {
            // A new photo overrides an earlier Delete, since the upload path removes the current
            // avatar itself.
            if (avatarFile != null) isNeedToDeleteAvatar = false;
            String s = nameView.getText().toString();
            if (!s.equals(user.fullname)) {
                if (isValidUsername()) {
                    if (!s.equals(user.getDefaultFullname())) {
                        params.put("user[fullname]", s);
                    } else {
                        params.put("user[fullname]", "");
                    }
                } else {
                    // An invalid name stops the save here; isValidUsername has already shown the
                    // reason, and no request is made.
                    return false;
                }
            }

            if (params.isEmpty() && avatarFile == null && !isNeedToDeleteAvatar) {
                canFinish();
            } else {
                try {
                    progressDialog.show();
                } catch (Exception ignored) {
                }
                if (isNeedToDeleteAvatar && params.isEmpty()) {
                    deleteAvatar();
                } else if (avatarFile != null && params.isEmpty()) {
                    updateAvatar();
                } else if (!params.isEmpty() && avatarFile == null && !isNeedToDeleteAvatar) {
                    editProfile();
                } else {
                    editProfile();
                }
                // Set as soon as any request starts, so the caller gets RESULT_OK even when a
                // request later fails.
                setResult(RESULT_OK);
            }
            Log.i("Params: ", params.toString());
            Log.i("Delete?: ", "" + isNeedToDeleteAvatar);
        }
        // Every menu item, confirm included, also passes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns a camera Bitmap or a gallery URI, whichever constructor was used, into a JPEG file in
     * the cache directory off the main thread. It then sets avatarFile and the preview on the main
     * thread. It returns null, leaving avatarFile as it was, when the URI can't be decoded or the
     * file can't be written.
     */
    private class CreateFileWithAvatarTask extends AsyncTask<Void, Void, File> {
        private Bitmap avatar;
        private Uri pictureUri;

        CreateFileWithAvatarTask(Bitmap avatar) {
            this.avatar = avatar;
        }

        CreateFileWithAvatarTask(Uri pictureUri) {
            this.pictureUri = pictureUri;
        }

        @Override
        protected File doInBackground(Void... params) {
            // avatarFile is assigned in onPostExecute, on the main thread. The name is "avatar"
            // plus the current unix time, so each pick gets its own file.
            File file = new File(getCacheDir(), String.format("avatar%d", TimeUtil.getUnixNow()));
            try {
                // A gallery URI is decoded through a read-only file descriptor, which is closed
                // right after decoding.
                if (avatar == null && pictureUri != null) {
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(pictureUri, "r");
                    avatar = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                }
                if (avatar == null) return null;
                // The JPEG is written only when createNewFile makes a new file. The stream is
                // closed in finally even if the write fails, and an IOException makes the task
                // return null.
                if (file.createNewFile()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(getImageMultipart(avatar));
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }

                    Log.i(TAG, "avatar task was success");
                }
            } catch (IOException e) {
                Log.e(TAG, "Can't create or reed the file", e);
                return null;
            }
            // Integer division turns the byte count into whole megabytes, so a 700 KB file logs 0.
            Log.i(TAG, "avatar size: " + file.length()/1024/1024);
            return file;
        }

        @Override
        protected void onPostExecute(File avatar) {
            // A null result keeps any earlier photo; an accepted one is previewed from the file
            // itself, fitted and cropped to the view.
            if (avatar == null) return;
            avatarFile = avatar;
            Picasso.get()
                    .load(avatar)
                    .fit()
                    .centerCrop()
                    .into(photoView);
        }
    }

    /**
     * Builds an explicit intent for this screen with no extras, since the screen reads its data
     * from UserManager.
     */
    public static Intent open(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }
}
