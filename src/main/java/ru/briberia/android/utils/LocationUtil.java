/*
 * Resolves the device's current place into a short locality-and-country string and reports it
 * through a LocationEventListener. The path starts at checkLocationSettings, which asks Play
 * services whether the location settings are sufficient. On success, getLocation tries the last
 * known fix and falls back to requestLocation for a fresh one. Either fix is then geocoded in
 * CreateAddressFromLocationTask, off the main thread. Failures along the way reach the listener's
 * error callback, except settings failures that show a resolution dialog; those stop the chain.
 */
package ru.briberia.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

import java.util.List;
import java.util.Locale;

import ru.briberia.android.BribeRiaApp;

public class LocationUtil {

    /**
     * A bracketed, length-limited tag built from the class name by Log.getNormalizedTag.
     */
    private static final String TAG = Log.getNormalizedTag(LocationUtil.class);

    public static void checkLocationSettings(Activity activity, LocationEventListener locationEventListener) {
        // The settings check covers both a high-accuracy request and a balanced-power request.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));

        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);

        settingsClient.checkLocationSettings(builder.build()).addOnCompleteListener((task) -> {
            try {
                // getResult rethrows a failed check as ApiException, which moves control into the
                // catch.
                LocationSettingsResponse response = task.getResult(ApiException.class);

                // All location settings are satisfied. The client can initialize location
                // requests here.
                getLocation(activity, locationEventListener);
            } catch (ApiException exception) {
                // Status codes other than the two handled here leave the listener without any
                // callback.
                switch (exception.getStatusCode()) {
                    // Once the dialog is started, nothing more happens here; its outcome goes to
                    // the activity with request code 37, not to the listener.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.
                        try {
                            // Cast to a resolvable exception.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog by calling startResolutionForResult().
                            resolvable.startResolutionForResult(
                                    activity,
                                    37);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        } catch (ClassCastException e) {
                            // Ignore, should be an impossible error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        locationEventListener.onAddressReceivedError("Location permission has not granted");
                        break;
                }
            }
        });
    }

    /**
     * Same entry point as checkLocationSettings, so it also verifies the settings before reading
     * any location.
     */
    public static void getLastLocation(Activity activity, LocationEventListener locationEventListener) {
        checkLocationSettings(activity, locationEventListener);
    }

    public static void getLocation(Activity activity, LocationEventListener locationEventListener) {
        try {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

            // The callbacks are tied to the activity, so they are removed when it stops.
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(activity, (location) -> {
                        if (location != null) {
                            new CreateAddressFromLocationTask(location, locationEventListener).execute();

                        } else {
                            // No cached fix exists, so a live update is requested instead.
                            requestLocation(activity, locationEventListener);
                        }
                    })
                    .addOnFailureListener(activity, (e) -> {
                        locationEventListener.onAddressReceivedError(e.toString());
                    });
        } catch (SecurityException e) {
            // Log.e also prints the stack trace, even when error logging is turned off.
            Log.e(TAG, "Can't get last location", e);

            locationEventListener.onAddressReceivedError("Location permission has not granted");
        }
    }

    /**
     * Permission is not checked before requesting updates; a missing permission surfaces as
     * SecurityException and is reported to the listener.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocation(Activity activity, LocationEventListener locationEventListener) {
        try {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

            LocationRequest locationRequest =  new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // The callback handles only the first result, and passing a null Looper makes updates
            // arrive on the calling thread's looper.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {
                        // Uses the newest fix in the batch.
                        new CreateAddressFromLocationTask(locationResult.getLastLocation(), locationEventListener).execute();

                        // Removing the callback right away makes the request one-shot.
                        LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(this);
                    } else {
                        locationEventListener.onAddressReceivedError("Can't get location");
                    }
                }
            }, null);
        } catch (SecurityException e) {
            Log.e(TAG, "Can't get location", e);

            locationEventListener.onAddressReceivedError("Location permission has not granted");
        }
    }

    /**
     * Reverse-geocodes one Location in the background and reports the outcome on the main thread
     * in onPostExecute.
     */
    public static class CreateAddressFromLocationTask extends AsyncTask<Void, String, String> {

        private Location location;
        private LocationEventListener locationEventListener;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs one after the
         * other.
         */
        private boolean geocoderFailed;

        public CreateAddressFromLocationTask(Location location, LocationEventListener locationEventListener) {
            this.location = location;
            this.locationEventListener = locationEventListener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String addressString = null;

            try {
                Geocoder gcd = new Geocoder(BribeRiaApp.app(), Locale.getDefault());
                // At most one address is requested, and only the first one is used.
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                // An empty result list throws here and is handled by the catch, like any other
                // geocoder failure.
                String locality = addresses.get(0).getLocality();
                String countryName = addresses.get(0).getCountryName();

                // Example: locality Paris and country France give "Paris, France"; an empty
                // locality gives "France"; with both missing or empty, the string stays null.
                if (locality != null && countryName != null && !locality.isEmpty() && !countryName.isEmpty()) {
                    addressString = locality + ", " + countryName;
                } else if (locality != null && !locality.isEmpty()) {
                    addressString = locality;
                } else if (countryName != null && !countryName.isEmpty()) {
                    addressString = countryName;
                }
            } catch (Exception e) {
                // This runs on the background thread, so the error is reported from onPostExecute
                // on the main thread instead.
                geocoderFailed = true;

                Log.e(LocationUtil.TAG, "Unable connect to Geocoder", e);
            }

            return addressString;
        }

        @Override
        protected void onPostExecute(String address) {
            if (geocoderFailed) {
                locationEventListener.onAddressReceivedError("Unable connect to Geocoder");
                return;
            }
            // The address can be null when the geocoder found neither a locality nor a country,
            // and it is still passed on as a success.
            locationEventListener.onAddressReceived(address);
        }
    }

    /**
     * Receives either a formatted address, which may be null, or a text error message.
     */
    public interface LocationEventListener {
        void onAddressReceived(String address);

        void onAddressReceivedError(String errorMessage);
    }
}
