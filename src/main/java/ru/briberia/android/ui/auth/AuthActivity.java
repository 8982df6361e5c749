package ru.briberia.android.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.briberia.android.ui.MainActivityNew;

/**
 * Entry to the sign-in screens after the user was signed out: the single activity is started
 * anew in a fresh task, and its start logic opens the login screen for a user without a token.
 */
public class AuthActivity extends Activity {

    public static Intent openFromStart(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivityNew.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
