/*
 * Tests the main scan screen: a manual scan run through ScannerService, rating a scan after
 * leaving the app, refusal in airplane mode or while roaming, and turbo mode with its repeating
 * alarm. Robolectric records started services without running them, so each test builds
 * ScannerService from the recorded intent and starts it itself. Results are checked against the
 * stored Scan and against the screen. The expected text is computed with the app's own helpers.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.service.ScannerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ScanTabTest extends AppTestBase {

    @Test
    public void scanIsShownStoredSyncedAndOpensItsDetails() throws Exception {
        registered();
        located(52.0907, 5.1214);
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        assertTrue(shown(tab, R.id.startContainer));

        // Pressing start only requests ScannerService. The test then runs the service and waits
        // for the surroundings box, which it takes as the sign of a finished scan.
        tab.findViewById(R.id.butStart).performClick();
        Intent started = shadowOf(tab).getNextStartedService();
        assertEquals(ScannerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ScannerService.class, started).create().startCommand(0, 1);
        waitFor(() -> shown(tab, R.id.surroundingsbox));

        // Exactly one scan is stored. It is synced and has a server id above 0, which shows the
        // server upload finished within the same run.
        List<Scan> scans = app.getScans(false, 0, null, null);
        assertEquals(1, scans.size());
        Scan scan = scans.get(0);
        assertEquals(52.0907, scan.getLat(), 1e-9);
        assertEquals(5.1214, scan.getLng(), 1e-9);
        assertFalse(scan.isBackgroundScan());
        assertEquals(10, scan.getPingResult().size());
        assertTrue(scan.isSynced());
        assertTrue(scan.getServerId() > 0);

        // Expected values come from the same app helpers the screen uses, so the checks compare
        // display with computation rather than with fixed numbers. The speed text is the value
        // view and the unit view joined by one space.
        float download = scan.getDownloadSpeed(app.getDownloadResult());
        assertTrue(download > 0);
        assertEquals(app.calculateSpeed(download), text(tab, R.id.scandetails_download) + " " + text(tab, R.id.scandetails_download_unit));
        assertEquals(R.drawable.icon_internet, shadowOf(((ImageView) tab.findViewById(R.id.resultView2)).getDrawable()).getCreatedFromResId());
        int result = app.getResultDownload(download, scan.getNetworkDescriptionId());
        TextView downloadText = tab.findViewById(R.id.scandetails_download);
        // The download comparison result picks the icon: 0 means no left drawable, a positive
        // result the above-average icon, a negative one the below-average icon.
        if (result == 0) {
            assertNull(downloadText.getCompoundDrawables()[0]);
        } else {
            assertEquals(result > 0 ? R.drawable.icon_above_average : R.drawable.icon_below_average,
                    shadowOf(downloadText.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // An average ping of 0 or less is shown as "--".
        int ping = scan.getPingResult().getAverage(app.getPingResult());
        assertEquals(ping > 0 ? String.valueOf(ping) : "--", text(tab, R.id.scandetails_ping));
        float upload = scan.getUploadSpeed(app.getUploadResult());
        assertEquals(app.calculateSpeed(upload), text(tab, R.id.scandetails_upload) + " " + text(tab, R.id.scandetails_upload_unit));

        // Choosing outdoor and then a rating of 4 is expected to open the details and store
        // surroundings 1 and rating 4.
        tab.findViewById(R.id.radio_outdoor).performClick();
        ((RatingBar) tab.findViewById(R.id.rating)).setRating(4);
        Intent details = shadowOf(tab).getNextStartedActivity();
        assertEquals(ScanDetailsTab.class.getName(), details.getComponent().getClassName());
        assertEquals(scan.getId(), details.getIntExtra("scanId", 0));
        assertEquals(1, app.getScan(scan.getId()).getSurroundings());
        assertEquals(4, app.getScan(scan.getId()).getRating());
    }

    /**
     * After pause, stop, restart and resume, the finished scan's rating form is still shown
     * instead of the start button, and rating it still opens the details.
     */
    @Test
    public void finishedScanCanStillBeRatedAfterLeavingTheApp() throws Exception {
        registered();
        located(52.0907, 5.1214);
        ActivityController<ScanTab> controller = Robolectric.buildActivity(ScanTab.class).setup();
        ScanTab tab = controller.get();
        tab.findViewById(R.id.butStart).performClick();
        Robolectric.buildService(ScannerService.class, shadowOf(tab).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shown(tab, R.id.surroundingsbox));

        controller.pause().stop().restart().resume();
        assertTrue(shown(tab, R.id.surroundingsbox));
        assertFalse(shown(tab, R.id.startContainer));
        tab.findViewById(R.id.radio_indoor).performClick();
        ((RatingBar) tab.findViewById(R.id.rating)).setRating(3);
        assertEquals(ScanDetailsTab.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no active network and airplane mode on, the screen shows the warning instead of the
     * start button. Titles are compared ignoring case.
     */
    @Test
    public void noScanInAirplaneModeOrWhileRoaming() throws Exception {
        registered();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        assertTrue(shown(tab, R.id.warningContainer));
        assertFalse(shown(tab, R.id.startContainer));
        assertTrue(app.getString(R.string.scanmsg_title_airplane).equalsIgnoreCase(text(tab, R.id.messageTitle)));

        // Airplane mode goes off and a connected EDGE network with roaming set takes its place.
        // Pressing start then shows the roaming message and starts no service.
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, true);
        roaming.setRoaming(true);
        shadowOf(cm).setActiveNetworkInfo(roaming);
        tab.findViewById(R.id.butStart).performClick();
        assertTrue(app.getString(R.string.scanmsg_title_roaming).equalsIgnoreCase(text(tab, R.id.messageTitle)));
        assertEquals(app.getString(R.string.scanmsg_roaming), text(tab, R.id.messageText));
        assertNull(shadowOf(tab).getNextStartedService());
    }

    /**
     * Declining the turbo dialog schedules nothing. Confirming it turns turbo mode on and
     * schedules a repeating alarm every 5 × 60 × 1000 = 300000 ms that starts ScannerService with
     * ACTION_SCREEN_OFF; the button turns red. A further click turns turbo mode off, cancels the
     * alarm and restores the blue button.
     */
    @Test
    public void turboModeScansEveryFiveMinutesUntilStopped() throws Exception {
        registered();
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        tab.findViewById(R.id.buttonTurbomode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        tab.findViewById(R.id.buttonTurbomode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isTurboModeActive());
        // peekNextScheduledAlarm reads the alarm without removing it from the shadow's list.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        Intent scan = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Intent.ACTION_SCREEN_OFF, scan.getAction());
        assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
        assertEquals(R.drawable.ic_button_red, shadowOf(tab.findViewById(R.id.buttonTurbomode).getBackground()).getCreatedFromResId());

        tab.findViewById(R.id.buttonTurbomode).performClick();
        assertFalse(app.isTurboModeActive());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.ic_button_bigblue, shadowOf(tab.findViewById(R.id.buttonTurbomode).getBackground()).getCreatedFromResId());
    }
}
