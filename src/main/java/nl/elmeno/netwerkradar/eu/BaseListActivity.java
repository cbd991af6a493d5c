package nl.elmeno.netwerkradar.eu;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.tab.NetworkIndexTab;
import nl.elmeno.netwerkradar.eu.tab.NewsListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.tab.SettingsTab;

/**
 * ListActivity counterpart of BaseActivity with the same navigation helpers. It has no
 * ignoreOrientationChange opt-out.
 */
public class BaseListActivity extends ListActivity implements View.OnClickListener {

    /**
     * Holds a Configuration.ORIENTATION_* value, not an ActivityInfo constant. It does not match
     * BaseActivity.currentOrientation and cannot be passed to setRequestedOrientation.
     */
    protected int currentOrientation;

    @Override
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

    @Override
    protected void onResume() {
        // Unlike the other base classes, super.onResume runs before the tab and finishAll checks.
        super.onResume();

        if (getModel().isCoverage() || getModel().isDisruptions() || getModel().isMaintenance() || getModel().isRadar()) {
            // ActivityTools skips the tab when the layout has no view with that id.
            ActivityTools.setVisibility(this, new int[] { R.id.tab4 }, View.VISIBLE);
        } else {
            ActivityTools.setVisibility(this, new int[] { R.id.tab4 }, View.GONE);
        }

        // Save the new orientation

        currentOrientation = getResources().getConfiguration().orientation;

        // Same finishAll protocol as BaseActivity, using BaseActivity's shared flag.
        if (BaseActivity.finishAll) {
            if (isTaskRoot()) {
                BaseActivity.finishAll = false;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tablets always finish and restart with the launch intent here, since there is no opt-out
        // flag.
        if (!getModel().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

    }

    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard and drops focus each time this screen pauses.
        ActivityTools.hideKeyboard(this);
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

    }

    /**
     * @return ApplicationModel
     */
    public ApplicationModel getModel() {
        // Shares BaseActivity's static model cache.
        if (BaseActivity.applicationModel == null) {
            BaseActivity.applicationModel = (ApplicationModel) getApplicationContext();
        }
        return BaseActivity.applicationModel;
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
        // This activity finishes after starting the next, so it leaves the stack. The transition
        // override must follow both calls.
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
        // Finishes this activity and opens newClass without animation. finishAll is false again on
        // return.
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

        // Parses the string API level. Only a first, non-repeated back press is routed below API
        // 7.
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
        // Back on the task root opens ScanTab instead of leaving the app, except on ScanTab
        // itself.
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
}
