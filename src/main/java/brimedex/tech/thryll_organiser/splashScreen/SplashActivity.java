/*
 * Entry screen with no layout of its own: onCreate immediately starts the Login activity, then
 * calls finish() so Back from Login does not return here.
 */
package brimedex.tech.thryll_organiser.splashScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import brimedex.tech.thryll_organiser.login.Login;

/**
 * SplashActivity class that opens the login screen on start
 */
public class SplashActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, Login.class));
        finish();
    }
}
