/*
 * Reacts to a GCM instance ID token refresh by starting RegistrationIntentService, using the
 * application object as the intent's context.
 */
package ru.briberia.android.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import ru.briberia.android.BribeRiaApp;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(BribeRiaApp.app(), RegistrationIntentService.class);
        startService(intent);
    }
}
