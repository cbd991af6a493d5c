/*
 * Shows a splash layout and, after a delay, starts ScanTab, or VersionActivity on platforms older
 * than ECLAIR_MR1. The delay is 1500 ms unless the splashlength resource is positive. While the
 * splash is shown, SettingsTask fetches the settings and, when the model enables them, the
 * disruption and maintenance items. It then stops background scanning if isBackground is false.
 * The isStillRunning flag, cleared in onStop, keeps the delayed launch from firing after the
 * activity has stopped.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.VersionActivity;
import nl.elmeno.tools.Util;

public class Splashscreen extends BaseActivity {

    private int SPLASH_DISPLAY_LENGTH = 1500;
    private boolean isStillRunning = true;

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.splashscreen);

        finishAll = false;

        // A zero or negative resource value keeps the default; a value of 2000, for example, gives
        // a two-second splash.
        int splashLength = getResources().getInteger(R.integer.splashlength);
        if (splashLength > 0) {
            SPLASH_DISPLAY_LENGTH = splashLength;
        }

        /* Start the main screen after the splash delay */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skipped when onStop already ran, for example because the user left during the
                // delay.
                if (isStillRunning) {

                    if (Util.getPlatformVersion() >= Build.VERSION_CODES.ECLAIR_MR1) {
                        /* Create an intent that will start the main activity */
                        Intent mainIntent = new Intent(Splashscreen.this, ScanTab.class);
                        Splashscreen.this.startActivity(mainIntent);
                    } else {
                        // Unsupported platform version message
                        Intent mainIntent = new Intent(Splashscreen.this, VersionActivity.class);
                        Splashscreen.this.startActivity(mainIntent);
                    }
                }
            }
        }, SPLASH_DISPLAY_LENGTH);

        new SettingsTask().execute();
    }

    /** Tablets reload the layout, other devices stay in portrait */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getModel().isTablet()) {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            setContentView(R.layout.splashscreen);
        } else {
            // Non-tablets are locked to portrait instead of reloading the layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        isStillRunning = false;
        super.onStop();
    }

    /**
     * Loads settings, disruption and maintenance items in the background;
     * failures are ignored
     */
    private class SettingsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Each request has its own try block, so one failing request does not prevent the ones
            // after it.
            try {
                getModel().apiSettings();
            } catch (Exception ignore) { // NOPMD
            }

            try {
                if (getModel().isDisruptions()) {
                    getModel().apiDisruptionItems();
                }
            } catch (Exception ignore) { // NOPMD
            }

            try {
                if (getModel().isMaintenance()) {
                    getModel().apiMaintenanceItems();
                }
            } catch (Exception ignore) { // NOPMD
            }

            // This check runs after the settings request has been attempted; when isBackground is
            // false, background scanning is stopped.
            if (!getModel().isBackground()) {
                getModel().stopBackgroundScan();
            }

            return null;
        }
    }

}
