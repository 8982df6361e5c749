/*
 * Retrofit callback base that routes every outcome of a Call either to a success path or to an
 * ApiError. A 2xx reply goes to onResponse(body) and then onResponse(). Any other outcome,
 * including a cancel noticed on either path, builds an ApiError and fires the three onError
 * overloads in a fixed order, from the one taking the Call to the one taking the whole ApiError.
 * An ERROR_NO_AUTH reply can also clear the stored user and push subscription before the hooks
 * run.
 */
package ru.briberia.android.network;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.managers.UserManager;
import ru.briberia.android.utils.Log;

public class ApiCallback<T> implements Callback<T> {

    private static final String TAG = Log.getNormalizedTag(ApiCallback.class);

    /**
     * Called on any response
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A call canceled after the reply arrived is reported as ERROR_CANCELED, never as success.
        if (response.isSuccessful()) {
            if (call.isCanceled()) {
                Log.i(TAG, "Request has been canceled after start");
                ApiError error = new ApiError();
                error.setError(new ApiError.Error(ApiError.ERROR_CANCELED));
                onError(call, error.getError()); // callback
                onError(error.getError()); // callback
                onError(error); // callback
                return;
            }

            // For a 204 or 205 reply Retrofit gives a null body, so onResponse(T) may receive
            // null; it always runs before the argument-free hook.
            onResponse(response.body());
            onResponse(); // callback
        }
        else {
            if (call.isCanceled()) {
                Log.i(TAG, "Request has been canceled after start");
                ApiError error = new ApiError();
                error.setError(new ApiError.Error(ApiError.ERROR_CANCELED));
                onError(call, error.getError()); // callback
                onError(error.getError()); // callback
                onError(error); // callback
                return;
            }

            ApiError error;
            try {
                // OkHttp returns 504 when an only-if-cached request finds no stored copy, so this
                // code is treated as no connection and not parsed as JSON.
                if (response.code() == 504) {
                    Log.e(TAG, "Cache error 504. Need to update from server");
                    error = new ApiError();
                    error.setError(new ApiError.Error(ApiError.ERROR_NO_CONNECTION));
                } else {
                    // A null errorBody, a body that is not JSON, or an empty body (for which Gson
                    // returns null) throws here or in the check below, and the catch turns it into
                    // ERROR_SERVER.
                    error = new Gson().fromJson(response.errorBody().charStream(),
                            ApiError.class);
                    // ERROR_NO_AUTH means unauthorized, and local user data is cleared before any
                    // callback runs, unless the request went out with another token than the one
                    // stored now (a user signed in while it was on its way).
                    if (error.getError().getCode() == ApiError.ERROR_NO_AUTH
                            && PrefsManager.getString("auth_token")
                            .equals(response.raw().request().header("Authorization"))) {
                        Log.e(TAG, "Unauthorized");
                        UserManager.clearUserInfoFromPrefsAndMemory();
                        UserManager.unsubscribeFromPushNotifications();
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Error on response receiving", e);
                error = new ApiError();
                error.setError(new ApiError.Error(ApiError.ERROR_SERVER));
            }
            // All three overloads fire with the same Error, so a subclass overriding more than one
            // sees the failure once per overridden hook.
            onError(call, error.getError()); // callback
            onError(error.getError()); // callback
            onError(error); // callback
        }
    }

    /**
     * Called when cannot receive response from server
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Failures with no HTTP reply at all, such as a timeout or an unreachable host, become
        // ERROR_NO_CONNECTION unless the call was canceled.
        ApiError error = new ApiError();
        if (call.isCanceled()) {
            Log.i(TAG, "Request has been canceled");
            error.setError(new ApiError.Error(ApiError.ERROR_CANCELED));
        } else {
            Log.e(TAG, "Error on response receiving", t);
            error.setError(new ApiError.Error(ApiError.ERROR_NO_CONNECTION));
        }
        onError(call, error.getError()); // callback
        onError(error.getError()); // callback
        onError(error); // callback
    }

    /**
     * The hooks are empty, so a subclass overrides only the ones it needs.
     */
    public void onResponse(T response) {}

    public void onResponse() {}

    public void onError(ApiError.Error error) {}

    public void onError(Call<T> call, ApiError.Error error) {}

    public void onError(ApiError error) {}
}
