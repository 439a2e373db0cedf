package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;

/**
 * The launcher: the app's name for a moment, then the main screen; at once the main screen when the
 * settings' "No splash screen" is on.
 */
public class SplashActivity extends AppCompatActivity {

    /** How long the splash shows, in ms. */
    private static final long DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout is inflated, so a skipped splash never draws its screen.
        if (SettingsPref.isDisabledSplashScreen(this)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_splash);
        // Back during the splash leaves the app: the main screen doesn't follow.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                openMain();
            }
        }, DELAY);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // The splash leaves the back stack, so Back on the main screen does not come back here.
        finish();
    }
}
