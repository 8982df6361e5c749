package ru.briberia.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.utils.extensions.ExtensionsKt;

/**
 * Small app-wide helpers: density pixels, e-mail checks, the store page and mail to the developers.
 */
public final class MainUtil {
    private static final String TAG = Log.getNormalizedTag(MainUtil.class);
    private static final String DEV_EMAIL = "feedback@mail.example";

    private MainUtil() {
    }

    public static int dp(int size) {
        return ExtensionsKt.dp(size);
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isStringsEquals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Opens the package's page in the store app, or in the browser when no store app is there.
     */
    public static void openGooglePlay(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * A mail to the developers with the app and device versions in the subject and the given text
     * (or none) in the body.
     */
    public static void sendEmailToDev(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{DEV_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android " + Build.VERSION.RELEASE + ", " + Build.MODEL);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Can't send email. Reason: no mail app", e);
        }
    }

    /**
     * Writes the image view's bitmap to the cache and returns its content URI for sharing, or null
     * when the view holds no bitmap.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Context context = BribeRiaApp.app();
        try {
            File file = new File(context.getCacheDir(), "share_image_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            return FileProvider.getUriForFile(context, "ru.briberia.android.file_provider", file);
        } catch (IOException e) {
            Log.e(TAG, "Can't save bitmap for sharing", e);
            return null;
        }
    }
}
