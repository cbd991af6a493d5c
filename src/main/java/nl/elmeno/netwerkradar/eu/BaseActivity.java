package nl.elmeno.netwerkradar.eu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.tab.NetworkIndexTab;
import nl.elmeno.netwerkradar.eu.tab.NewsListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.tab.SettingsTab;

/**
 * Activity for general purposes. Contains general methods as well
 * 
 * 
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    // Application model
    protected static ApplicationModel applicationModel;
    // Flag that indicates if we must close down all activities but the
    // root activity of the task
    public static boolean finishAll = false;

    /**
     * Recorded on every resume as an ActivityInfo.SCREEN_ORIENTATION_* constant, so it can be
     * passed straight back to setRequestedOrientation.
     */
    protected int currentOrientation;

    /**
     * When true, a tablet is locked to the orientation recorded at the last resume instead of
     * finishing and restarting on rotation.
     */
    protected boolean ignoreOrientationChange = false;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 32-bit pixel format with dithering
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Using the same value as flag and mask turns on dithering without touching any other
        // window flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

        // Force Portrait orientation
        if (!getModel().isTablet()) {
            // Phones are locked to portrait. Tablets may rotate, which onConfigurationChanged
            // handles.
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
        // The fourth tab shows only if at least one of these four model features is on. This runs
        // on every resume, so a change made on another screen shows on return.
        if (getModel().isCoverage() || getModel().isDisruptions() || getModel().isMaintenance() || getModel().isRadar()) {
            setVisibility(new int[] { R.id.tab4 }, View.VISIBLE);
        } else {
            setVisibility(new int[] { R.id.tab4 }, View.GONE);
        }

        // Save the new orientation

        currentOrientation = getScreenOrientation();

        // While finishAll is set, each resumed activity that is not the task root finishes itself.
        // The task root clears the flag and stays.
        if (finishAll) {
            if (isTaskRoot()) {
                finishAll = false;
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

        // This runs only for changes the manifest declares as handled by the activity itself.
        // Phones re-assert portrait here.
        if (!getModel().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (!ignoreOrientationChange) {
                // The restart reuses the launch intent, so its extras are kept but no saved
                // instance state is passed on.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                // Forces the tablet back to the orientation recorded in onResume, undoing the
                // rotation.
                setRequestedOrientation(currentOrientation);
            }

        }

    }

    /**
     * Set the text of a TextView based on a String-ID value
     * 
     * @param id
     * @param strId
     */
    public final void setText(int id, int strId) {
        setText(id, getString(strId));
    }

    /**
     * Set the text of a TextView based on a value
     * 
     * @param id
     * @param text
     */
    public final void setText(int id, String text) {
        setText(this, id, text);
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param id
     * @param resId
     */
    public final void setImage(int id, int resId) {
        setImage(this, id, resId);
    }

    /**
     * Set the text of a TextView based on a String-ID value
     * 
     * @param activity
     * @param id
     * @param strId
     */
    public final static void setText(Activity activity, int id, int strId) {
        setText(activity, id, activity.getString(strId));
    }

    /**
     * Set the text of a TextView based on a value
     * 
     * @param activity
     * @param id
     * @param text
     */
    public final static void setText(Activity activity, int id, String text) {
        TextView textView = (TextView) activity.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Set the text of a TextView based on a String-ID value
     * 
     * @param view
     * @param id
     * @param strId
     */
    public final static void setText(View view, int id, int strId) {
        setText(view, id, view.getContext().getString(strId));
    }

    /**
     * Set the text of a TextView based on a value
     * 
     * @param view
     * @param id
     * @param text
     */
    public final static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * @return ApplicationModel
     */
    public ApplicationModel getModel() {
        // The Application is cast to ApplicationModel once and cached in a static field. This
        // throws ClassCastException if the application class is anything else.
        // BaseGMapFragmentActivity and BaseListActivity read and fill this same field.
        if (applicationModel == null) {
            applicationModel = (ApplicationModel) getApplicationContext();
        }
        return applicationModel;
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param activity
     * @param id
     * @param resId
     */
    public final static void setImage(Activity activity, int id, int resId) {
        ImageView img = (ImageView) activity.findViewById(id);
        setImage(img, resId);
    }

    /**
     * Set the image of an ImageView based on a resource value
     * 
     * @param view
     * @param resId
     */
    public final static void setImage(ImageView view, int resId) {
        if (view != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Hide or show a list of components
     * 
     * @param components
     * @param visibility
     */
    public void setVisibility(int[] components, int visibility) {
        // Ids missing from the current layout are skipped, so screens without a tab bar need no
        // special case.
        for (int i = 0; i < components.length; i++) {
            if (findViewById(components[i]) != null) {
                findViewById(components[i]).setVisibility(visibility);
            }
        }
    }

    /**
     * Set the available text to fit a given space
     * 
     * @param textViewId
     * @param text
     * @throws Exception
     */
    public void setTextToFit(int textViewId, String text) throws Exception {
        // 0.1 is the default minimum size. Every overload ends in the three-argument TextView
        // version, which always throws, so callers must catch Exception.
        setTextToFit((TextView) findViewById(textViewId), text, 0.1f);
    }

    /**
     * Set the available text to fit a given space
     * 
     * @param textViewId
     * @param text
     * @param fontSize
     * @throws Exception
     */

    public void setTextToFit(int textViewId, String text, float fontSize) throws Exception {
        setTextToFit((TextView) findViewById(textViewId), text, fontSize);
    }

    /**
     * Set the available text to fit a given space
     * 
     * @param v
     * @param text
     * @throws Exception
     */
    public void setTextToFit(TextView v, String text) throws Exception {
        setTextToFit(v, text, 0.1f);
    }

    /**
     * Set the available text to fit a given space
     * 
     * @param textView
     * @param text
     * @param minSize
     * @throws Exception always, as this is not implemented
     */
    public void setTextToFit(TextView textView, String text, float minSize) throws Exception {
        throw new Exception("Not implemented correctly yet");
    }

    /**
     * Go to the next Activity without adding "this" to the activity stack
     * 
     * @param newClass
     */
    public void nextActivity(Class<?> newClass) {
        nextActivity(new Intent(this, newClass), false);

    }

    /**
     * Go to the next Activity without adding "this" to the activity stack
     * 
     * @param newClass
     * @param animate
     */
    public void nextActivity(Class<?> newClass, boolean animate) {
        nextActivity(new Intent(this, newClass), animate);
    }

    /**
     * Go to the next Activity without adding "this" to the activity stack
     * 
     * @param intent
     */
    public void nextActivity(Intent intent) {
        nextActivity(intent, false);
    }

    /**
     * Go to the next Activity without adding "this" to the activity stack.
     * The transition animation is suppressed unless animate is true
     * 
     * @param intent
     * @param animate
     */
    public void nextActivity(Intent intent, boolean animate) {
        // overridePendingTransition must follow startActivity and finish, because it applies to
        // the transition just requested. 0, 0 removes the animation.
        startActivity(intent);
        finish();

        if (!animate) {

            overridePendingTransition(0, 0);
        }
    }

    /**
     * Go to the next Activity and adding "this" to the activity stack
     * 
     * @param newClass
     */
    public void pushActivity(Class<?> newClass) {
        // Unlike nextActivity, the push overloads without a flag animate by default.
        pushActivity(new Intent(this, newClass), true);

    }

    /**
     * Go to the next Activity and adding "this" to the activity stack
     * 
     * @param newClass
     * @param animate
     */
    public void pushActivity(Class<?> newClass, boolean animate) {
        pushActivity(new Intent(this, newClass), animate);
    }

    /**
     * Go to the next Activity and adding "this" to the activity stack, using
     * the given transition animations
     * 
     * @param newClass
     * @param enter
     * @param exit
     */
    public void pushActivity(Class<?> newClass, int enter, int exit) {
        // enter and exit are animation resource ids. This activity stays on the stack beneath the
        // new one.
        startActivity(new Intent(this, newClass));
        overridePendingTransition(enter, exit);

    }

    /**
     * Go to the next Activity and adding "this" to the activity stack
     * 
     * @param intent
     */
    public void pushActivity(Intent intent) {
        pushActivity(intent, true);
    }

    /**
     * Go to the next Activity and adding "this" to the activity stack.
     * The transition animation is suppressed unless animate is true
     * 
     * @param intent
     * @param animate
     */
    public void pushActivity(Intent intent, boolean animate) {
        startActivity(intent);

        if (!animate) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Cleans the stack and only keeps the selected activity
     * 
     * @param newClass
     */
    public void cleanActivityStack(Class<?> newClass) {
        // This activity finishes and newClass starts without a transition animation. finishAll is
        // false again when this method returns.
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

        // Build.VERSION.SDK is the API level as a string, parsed because SDK_INT does not exist
        // below API 4. Only the first back press is routed (repeat count 0). From API 7 the
        // platform calls onBackPressed itself.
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
        // Back on the last activity of the task opens ScanTab instead of leaving the app. On
        // ScanTab itself, back behaves normally.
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
        // Each tab button replaces the whole stack with that tab's activity. Other view ids are
        // ignored.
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
        // Rotation is relative to the device's natural orientation, so width and height decide
        // whether rotation 0 is portrait. A phone at rotation 90 reporting 1920x1080 gives
        // LANDSCAPE. A natural-landscape tablet at rotation 90 reporting 800x1280 gives PORTRAIT.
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
            // Equal width and height also lead here, so a square display counts as natural
            // landscape.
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
}
