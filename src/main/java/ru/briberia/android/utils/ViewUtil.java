/*
 * Sets the visibility of any number of views in one call; each public method passes its constant
 * to a shared loop, which logs and skips null entries or a null array instead of throwing.
 */
package ru.briberia.android.utils;

import android.view.View;

public class ViewUtil {
    private static final String TAG = Log.getNormalizedTag(ViewUtil.class);

    public static void viewShow(View... views) {
        changeViewsVisibility(View.VISIBLE, views);
    }

    public static void viewHide(View... views) {
        // INVISIBLE keeps the view's layout space, while GONE removes it.
        changeViewsVisibility(View.INVISIBLE, views);
    }

    public static void viewGone(View... views) {
        changeViewsVisibility(View.GONE, views);
    }

    private static void changeViewsVisibility(int visibilityConst, View... views) {
        if (views != null)
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(visibilityConst);
                } else {
                    Log.e(TAG, "Can't change view visibility. Reason: view is NULL");
                }
            }
        else {
            Log.e(TAG, "Can't change views array items visibility. Reason: views are NULL");
        }
    }
}
