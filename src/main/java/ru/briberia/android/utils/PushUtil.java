/*
 * Helpers for push messaging: attaching one receiver to two in-app local broadcasts, and checking
 * whether Google Play services are available.
 */
package ru.briberia.android.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ru.briberia.android.BribeRiaApp;

public class PushUtil {

    public static boolean isReceiverRegistered = false;

    /**
     * The same receiver gets both actions, and a null receiver is ignored. Each call should be
     * paired with unregisterReceiver, which detaches the receiver from both filters in one call.
     */
    public static void registerReceiver(BroadcastReceiver registrationBroadcastReceiver) {
        if (registrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(BribeRiaApp.app()).registerReceiver(registrationBroadcastReceiver,
                    new IntentFilter("registration_complete"));
            LocalBroadcastManager.getInstance(BribeRiaApp.app()).registerReceiver(registrationBroadcastReceiver,
                    new IntentFilter("push_notification"));
        }
    }

    public static void unregisterReceiver(BroadcastReceiver registrationBroadcastReceiver) {
        if (registrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(BribeRiaApp.app()).unregisterReceiver(registrationBroadcastReceiver);
        }
    }

    /**
     * Returns true only for SUCCESS. Every other code, including one asking for a Play services
     * update, gives false, and the user is not prompted to resolve it.
     */
    public static boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(BribeRiaApp.app());
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

}
