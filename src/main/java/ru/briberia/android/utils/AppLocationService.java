/*
 * Reads the device's last known location and turns coordinates into a readable place name.
 * getLocation asks the network provider first and uses GPS only when the network provider is
 * disabled. It registers this object for updates and returns whatever fix that provider already
 * holds. A missing location permission shows up as a SecurityException, which opens a dialog
 * offering the system location settings. GetAddressFromLocation reverse-geocodes one coordinate
 * pair off the main thread into "city, country", or into the country or city alone.
 */
package ru.briberia.android.utils;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Locale;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;

/**
 * Used as a plain object rather than a bound service. onBind returns null. onLocationChanged
 * only removes the updates, and the other listener callbacks are empty.
 */
public class AppLocationService extends Service implements LocationListener {

    /**
     * Fetched through the application object in the constructor, not through this Service's own
     * context.
     */
    protected LocationManager locationManager;

    /**
     * Interval of 2000 ms and a distance threshold of 0 m, so only the time limit spaces updates
     * out.
     */
    private static final long MIN_TIME_FOR_UPDATE = 2000;
    private static final float MIN_DISTANCE_FOR_UPDATE = 0;

    private static final String TAG = Log.getNormalizedTag(AppLocationService.class);

    /**
     * Because the constructor relies on the application object and no Service lifecycle call, it
     * works when called with new.
     */
    public AppLocationService() {
        locationManager = (LocationManager) BribeRiaApp.app().getSystemService(LOCATION_SERVICE);
    }

    /**
     * Returns null when neither provider is enabled, when the chosen provider holds no earlier
     * fix, or on SecurityException. The fix returned may be old, because the updates requested
     * here never change the return value.
     */
    public Location getLocation(Activity activity) {
        Location location = null;
        try {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isNetworkEnabled) {
                // Updates run every 2000 ms with no distance threshold on this listener until the
                // first fix arrives. onLocationChanged then removes them.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else {
                // GPS is checked only in this branch, so when both providers are on, the network
                // one is used.
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
        } catch (SecurityException se) {
            // Thrown when location permission is missing. The activity is then used to build the
            // settings dialog, so it must be able to show one.
            Log.e(TAG, "Can't get location", se);
            OpenLocationSettings(activity);
        }
        return location;
    }

    public static void OpenLocationSettings(final Activity activity) {
        // The negative button has no listener and only dismisses, and setCancelable lets back or
        // an outside tap dismiss too.
        new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setMessage(activity.getResources().getString(R.string.disabled_gps))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                try {
                                    // The result comes back to the activity's onActivityResult
                                    // with request code 34.
                                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 34);
                                } catch (ActivityNotFoundException exp) {
                                    Log.e(TAG, "Can't open geo settings", exp);
                                }
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The delivered fix is not stored. A later getLocation call registers the listener again.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the Geocoder lookup in doInBackground, so it happens off the main thread. The address
     * string, or null, is the task's result.
     */
    public static class GetAddressFromLocation extends AsyncTask<Void, Void, String> {

        private double latitude;
        private double longitude;

        public GetAddressFromLocation(double lat, double lon) {
            latitude = lat;
            longitude = lon;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The default locale makes place names come back in the device's language.
            Geocoder geocoder = new Geocoder(BribeRiaApp.app(), Locale.getDefault());

            String addressString = null;
            try {
                // Only one result is requested, and only the first address is used.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

                // An empty result list throws IndexOutOfBoundsException here, which the catch
                // below turns into a null result, as it does for Geocoder I/O failures.
                String city = addressList.get(0).getLocality();
                String country = addressList.get(0).getCountryName();
                // With locality "X" and country "Y" the result is "X, Y". A null or empty locality
                // gives "Y", and a missing country gives "X".
                if (city != null && !city.isEmpty() && country != null && !country.isEmpty()) {
                    addressString = city + ", " + country;
                } else if (country != null && !country.isEmpty()) {
                    addressString = country;
                } else if (city != null && !city.isEmpty()) {
                    addressString = city;
                }
            } catch (Exception e) {
                Log.e("LocationAddress", "Unable connect to Geocoder", e);
            }

            return addressString;
        }
    }

}
