/*
 * Tests registration and the background scan checkbox on the settings screen. The helper
 * registrationScreen reaches registration as a new user would: with terms agreed and no registered
 * call, ScanTab starts SettingsTab with fullscreen set, which hides the tabs and the background
 * panel. Registration runs against the server held in the server field, and once with that server
 * stopped to take the failure path. The last test follows a background alarm through a
 * ScannerService run.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.util.List;

import localserver.LocalServer;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;
import nl.elmeno.netwerkradar.eu.service.ScannerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class SettingsTabTest extends AppTestBase {

    /**
     * With both terms agreed and no registered call, ScanTab is expected to start SettingsTab at
     * once, with the fullscreen extra true.
     */
    private SettingsTab registrationScreen() {
        app.setTermsAgreed(true);
        app.setTermsShareAgreed(true);
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(SettingsTab.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fullscreen", false));
        SettingsTab settings = Robolectric.buildActivity(SettingsTab.class, next).setup().get();
        assertFalse(shown(settings, R.id.tabs));
        assertFalse(shown(settings, R.id.panelBackgroundscan));
        return settings;
    }

    @Test
    public void registrationStoresTheUserAndOpensScanTab() throws Exception {
        SettingsTab settings = registrationScreen();
        ((EditText) settings.findViewById(R.id.numberValue)).setText("0612345678");
        settings.findViewById(R.id.submit).performClick();
        // Submission completes later and ends in a toast, so the test waits for one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // On success the saved toast shows, ScanTab opens and the settings screen finishes. The
        // stored user has the typed number and a user id above 0.
        assertEquals(app.getString(R.string.settings_msg_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(ScanTab.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        User user = app.getStoredUser();
        assertEquals("0612345678", user.getPhoneNr());
        assertTrue(user.getUserId() > 0);
        assertEquals("Local Mobile", app.getCarrier());
    }

    @Test
    public void registrationWithoutServerToastsAndStays() throws Exception {
        SettingsTab settings = registrationScreen();
        ((EditText) settings.findViewById(R.id.numberValue)).setText("0612345678");
        // The port is kept so the finally block can restart the server on it for later tests, even
        // if the wait fails.
        int port = server.getPort();
        server.stop();
        try {
            settings.findViewById(R.id.submit).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server = LocalServer.start(port, new File("stubs/server/data.json"), new File("target/localserver"));
        }

        // Failure changes nothing: the cantRegister toast shows, no activity starts, the screen
        // stays open and no user is stored.
        assertEquals(app.getString(R.string.cantRegister), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
        assertNull(app.getStoredUser());
    }

    @Test
    public void backgroundCheckboxSchedulesSilentScans() throws Exception {
        registered();
        located(51.9225, 4.4792);
        app.setBackgroundscanDND(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This ScanTab is opened before any background scan, so the test can check afterwards that
        // the scan left it alone.
        ScanTab screen = Robolectric.buildActivity(ScanTab.class).setup().get();
        SettingsTab settings = Robolectric.buildActivity(SettingsTab.class).setup().get();
        assertTrue(shown(settings, R.id.panelBackgroundscan));

        settings.findViewById(R.id.checkboxBackgroundscan).performClick();
        assertTrue(app.isBackgroundscan());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 2 × 60 × 60 × 1000 = 7200000 ms is the default interval. The first trigger is expected
        // one interval from now, within one second.
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(System.currentTimeMillis() + alarm.getIntervalMs(), alarm.getTriggerAtMs(), 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Intent.ACTION_SCREEN_OFF, intent.getAction());

        // Running the service with the alarm's intent performs the scan. The service stops itself,
        // and the scan is stored with the background flag and the located latitude.
        ScannerService service = Robolectric.buildService(ScannerService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        List<Scan> scans = app.getScans(false, 0, null, null);
        assertEquals(1, scans.size());
        assertTrue(scans.get(0).isBackgroundScan());
        assertEquals(51.9225, scans.get(0).getLat(), 1e-9);
        // The open ScanTab stays on its start view without scan results, and a newly opened
        // ScanTab also starts there.
        assertTrue(shown(screen, R.id.startContainer));
        assertFalse(shown(screen, R.id.scanblock1));
        ScanTab next = Robolectric.buildActivity(ScanTab.class).setup().get();
        assertTrue(shown(next, R.id.startContainer));

        // Unticking turns background scanning off and cancels its alarm.
        settings.findViewById(R.id.checkboxBackgroundscan).performClick();
        assertFalse(app.isBackgroundscan());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
