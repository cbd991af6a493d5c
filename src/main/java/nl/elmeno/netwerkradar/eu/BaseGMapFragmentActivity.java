/*
 * Base screen for map pages built on FragmentActivity. It forces portrait on non-tablets and shows
 * or hides tab4 according to the model flags. A tab-bar click finishes this screen and starts the
 * chosen tab, and onResume closes screens that are not the task root while the finishAll flag in
 * BaseActivity is set. Map screens should call servicesOk and then initMap before moveToLocation,
 * because moveToLocation uses the stored GoogleMap directly.
 */
package nl.elmeno.netwerkradar.eu;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.tab.NetworkIndexTab;
import nl.elmeno.netwerkradar.eu.tab.NewsListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.tab.SettingsTab;

public class BaseGMapFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request code given to the Play Services error dialog that servicesOk shows.
     */
    private static final int GPS_ERROR_REQUEST = 9001;

    protected static ApplicationModel applicationModel;

    public static boolean finishAll = false;

    /**
     * Holds an ActivityInfo.SCREEN_ORIENTATION_* value taken in onResume; onConfigurationChanged
     * requests it again on tablets when ignoreOrientationChange is true.
     */
    protected int currentOrientation;

    /**
     * When true on a tablet, a rotation locks the screen back to currentOrientation instead of
     * restarting the activity.
     */
    protected boolean ignoreOrientationChange = false;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 32-bit pixel format with dithering
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

        // Force Portrait orientation
        if (!getModel().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Tab4 is visible if any one of the four model flags is set; otherwise it is GONE, so it
        // takes no space in the tab bar.
        if (getModel().isCoverage() || getModel().isDisruptions() || getModel().isMaintenance() || getModel().isRadar()) {
            this.setVisibility(new int[] { R.id.tab4 }, View.VISIBLE);
        } else {
            this.setVisibility(new int[] { R.id.tab4 }, View.GONE);
        }

        // Save the new orientation

        currentOrientation = getScreenOrientation();

        // This reads the static flag in BaseActivity, not this class's own flag, so it matches
        // what cleanActivityStack here and in the other base classes sets; the task root resets
        // the flag and stays open.
        if (BaseActivity.finishAll) {
            if (isTaskRoot()) {
                BaseActivity.finishAll = false;
            } else {
                finish();
            }
        }

        super.onResume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Non-tablets request portrait again so a rotation cannot leave them in landscape.
        if (!getModel().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Restarting with the same intent rebuilds the screen for the new orientation; the
            // window is finished first and then relaunched.
            if (!ignoreOrientationChange) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                setRequestedOrientation(currentOrientation);
            }

        }

    }

    /**
     * Hide or show a list of components
     * 
     * @param components
     * @param visibility
     */
    public void setVisibility(int[] components, int visibility) {
        for (int i = 0; i < components.length; i++) {
            if (findViewById(components[i]) != null) {
                findViewById(components[i]).setVisibility(visibility);
            }
        }
    }

    /**
     * @return ApplicationModel
     */
    public ApplicationModel getModel() {
        // Caches the application context, cast to ApplicationModel, in the static field of
        // BaseActivity, so every base class shares one instance.
        if (BaseActivity.applicationModel == null) {
            BaseActivity.applicationModel = (ApplicationModel) getApplicationContext();
        }
        return BaseActivity.applicationModel;
    }

    /**
     * Cleans the stack and only keeps the selected activity
     * 
     * @param newClass
     */
    public void cleanActivityStack(Class<?> newClass) {
        // Sets the shared flag around finish, then starts the target screen with no transition
        // animation (0, 0).
        BaseActivity.finishAll = true;
        finish();
        BaseActivity.finishAll = false;

        Intent switcher = new Intent(this, newClass);
        startActivity(switcher);
        overridePendingTransition(0, 0);
    }

    /**
     * Routes the back key to onBackPressed on platforms below API level 7
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Build.VERSION.SDK is a string and is parsed here; ECLAIR_MR1 is API level 7. Below that
        // level, only the first back press (repeat count 0) is sent to onBackPressed, and every
        // other key goes to the default handler.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.ECLAIR_MR1 && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /** if the last activity, go back to the ScanTab... otherwise default behaviour */
    @Override
    public void onBackPressed() {
        // A root screen other than ScanTab reopens ScanTab instead of leaving the app; ScanTab as
        // root falls through to the default behaviour.
        if (isTaskRoot() && !getClass().equals(ScanTab.class)) {
            cleanActivityStack(ScanTab.class);
        } else {
            super.onBackPressed();
        }
    };

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each of the five tab ids clears the stack and opens its screen; clicks on any other view
        // id do nothing here.
        switch (v.getId()) {
        case R.id.tab1:
            // ScanTab
            cleanActivityStack(ScanTab.class);
            break;

        case R.id.tab2:
            // ScanList
            cleanActivityStack(ScanListTab.class);
            break;

        case R.id.tab3:
            // NewsList
            cleanActivityStack(NewsListTab.class);
            break;

        case R.id.tab4:
            // Network Index
            cleanActivityStack(NetworkIndexTab.class);
            break;

        case R.id.tab5:
            // Settings
            cleanActivityStack(SettingsTab.class);
            break;
        }

    }

    /**
     * Returns the current Screen orientation
     * 
     * @return int
     */
    private int getScreenOrientation() {
        // Combines the display rotation with the current pixel size to tell the device's natural
        // orientation. Example: a 480x800 phone at ROTATION_0 has height > width, so it takes the
        // first branch and gives PORTRAIT; at ROTATION_90 it reports 800x480, width > height, and
        // gives LANDSCAPE. A 1280x800 tablet at ROTATION_0 fails both tests and gives LANDSCAPE
        // from the second switch.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            }
        }

        return orientation;
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
     * platform's error dialog, and any other error shows a short toast; both of those paths return
     * false.
     */
    public boolean servicesOk() {
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, GPS_ERROR_REQUEST);
            dialog.show();
        } else {
            Toast.makeText(this, R.string.error_google_play, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Stays null until initMap obtains a map from the fragment.
     */
    private GoogleMap gMap;

    /**
     * @return the gMap
     */
    public GoogleMap getGmap() {
        return gMap;
    }

    /**
     * @param gMap the gMap to set
     */
    public void setgMap(GoogleMap gMap) {
        this.gMap = gMap;
    }

    /**
     * Jumps the camera to the point at the given zoom without animation; getGmap must be non-null.
     */
    public void moveToLocation(double latitude, double longitude, float zoom) {
        LatLng location = new LatLng(latitude, longitude);

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, zoom);
        getGmap().moveCamera(update);
    }

    /**
     * Same as the version above but keeps the current zoom level.
     */
    public void moveToLocation(double latitude, double longitude) {
        LatLng location = new LatLng(latitude, longitude);

        CameraUpdate update = CameraUpdateFactory.newLatLng(location);
        getGmap().moveCamera(update);
    }

    /**
     * Looks up the SupportMapFragment only while no map is stored, so a call after a null result
     * tries again. It returns whether a map is now available; the caller passes its layout id for
     * the fragment.
     */
    public boolean initMap(int R_id_map) {
        if (getGmap() == null) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R_id_map);
            setgMap(mapFrag.getMap());
        }
        return (getGmap() != null);
    }

}
