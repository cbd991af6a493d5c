/*
 * Tests the splash screen with stored settings cleared but both terms agreed. The splash is
 * expected to load disruptions and maintenance notices and then start ScanTab. Besides the
 * destination, the test checks that a positive splash length is configured, that a WMS server is
 * known and that the activity carries FLAG_NO_HISTORY.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashscreenTest extends AppTestBase {

    @Test
    public void splashLoadsSettingsAndOpensScanTab() throws Exception {
        registered();
        app.getSettingsEditor().clear().commit();
        app.setTermsAgreed(true);
        app.setTermsShareAgreed(true);

        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Two waits in order: first for the loaded disruption and maintenance lists, then for the
        // delayed start of ScanTab.
        waitFor(() -> app.isDisruptions() && !app.getDisruptions().isEmpty() && !app.getMaintenances().isEmpty());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScanTab.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getResources().getInteger(R.integer.splashlength) > 0);
        assertNotNull(app.getWmsServer());
        // The splash leaves no screen behind: back on ScanTab does not return to a splash that never moves on.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, Splashscreen.class), 0);
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }
}
