/*
 * Shows or hides the soft keyboard for a view after an optional delay by posting the work to the
 * view's message queue. A null context or a null view makes both calls do nothing.
 */
package ru.briberia.android.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(Context context, View view) {
        showKeyboard(context, view, 0);
    }

    public static void showKeyboard(final Context context, final View view, int delay) {
        if (context != null && view != null) {
            // Only the application context is captured by the posted runnable, so the caller's
            // context is not held while it waits.
            final Context appContext = context.getApplicationContext();
            // Even with a delay of 0, the work runs later on the view's thread, after the current
            // call returns.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();

                    InputMethodManager inputManager =
                            (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(view, 0);
                }
            }, delay);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        hideKeyboard(context, view, 0);
    }

    public static void hideKeyboard(final Context context, final View view, int delay) {
        if (context != null && view != null) {
            // The window token is read now, before the delay, and the keyboard is hidden from that
            // token.
            final IBinder windowToken = view.getWindowToken();
            final Context appContext = context.getApplicationContext();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.clearFocus();

                    InputMethodManager inputManager =
                            (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(windowToken, 0);
                }
            }, delay);
        }
    }

}
