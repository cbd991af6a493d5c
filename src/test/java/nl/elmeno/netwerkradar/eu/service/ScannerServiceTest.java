/*
 * Runs ScannerService through Robolectric the way a background alarm starts it. The tests check
 * quiet hours, turbo mode with its hand-back to the normal interval, the Wi-Fi restriction and
 * wake-lock release. Quiet hours are set by moving the JVM default time zone so the phone's clock
 * reads a chosen minute. That zone is saved before each test and restored after it, so other tests
 * keep the real one.
 */
package nl.elmeno.netwerkradar.eu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

public class ScannerServiceTest extends AppTestBase {
    /**
     * The default zone saved by `keepZone` and put back by `restoreZone`.
     */
    private TimeZone zone;

    @Before
    public void keepZone() {
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Starts ScannerService as the scheduled alarm does; true when it scanned, false when it stopped at once. */
    private boolean alarmScans() throws Exception {
        // The saved intent of the next scheduled alarm's PendingIntent, so the service gets
        // exactly the extras the alarm would deliver.
        Intent intent = shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent();
        ScannerService service = Robolectric.buildService(ScannerService.class, intent).create().startCommand(0, 1).get();
        // Read right after `startCommand`: a service that is already stopped by then skipped the
        // scan. The wait after it lets a running scan finish before the next call.
        boolean scanning = !shadowOf(service).isStoppedBySelf();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return scanning;
    }

    /** Puts the phone in a zone where it is now `now` (minutes after midnight), with quiet hours from..to there. */
    private void quietHours(int now, int from, int to) {
        // For example, at 10:00 UTC (minute 600) and a wanted `now` of 720, the zone offset is
        // +120 minutes; it is negative when `now` comes before the UTC minute.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        TimeZone.setDefault(new SimpleTimeZone((now - utc) * 60000, "phone"));
        // Runs after the zone change, because `today` uses `Calendar.getInstance()` in the default
        // zone.
        app.setBackgroundScanDNDStartTime(today(from));
        app.setBackgroundScanDNDEndTime(today(to));
    }

    /**
     * Only hour and minute are set; the date, seconds and milliseconds stay those of the current
     * moment.
     */
    private static long today(int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, minutes / 60);
        c.set(Calendar.MINUTE, minutes % 60);
        return c.getTimeInMillis();
    }

    @Test
    public void quietHoursSkipBackgroundScansInsideTheWindowOnly() throws Exception {
        registered();
        located(52.3676, 4.9041);
        app.startBackgroundScan();

        // 12:00 falls inside 09:00–17:00 and is skipped; 18:00 scans. The 22:00–07:00 window wraps
        // past midnight, so 23:30 and 06:30 are skipped and 12:00 scans. With quiet hours turned
        // off, even 12:00 inside 09:00–17:00 scans.
        quietHours(12 * 60, 9 * 60, 17 * 60);
        assertFalse(alarmScans());
        quietHours(18 * 60, 9 * 60, 17 * 60);
        assertTrue(alarmScans());
        quietHours(23 * 60 + 30, 22 * 60, 7 * 60);
        assertFalse(alarmScans());
        quietHours(6 * 60 + 30, 22 * 60, 7 * 60);
        assertFalse(alarmScans());
        quietHours(12 * 60, 22 * 60, 7 * 60);
        assertTrue(alarmScans());
        app.setBackgroundscanDND(false);
        quietHours(12 * 60, 9 * 60, 17 * 60);
        assertTrue(alarmScans());

        // Three of the six alarm starts scanned, and each stored scan is marked as a background
        // scan.
        assertEquals(3, app.getScans(false, 0, null, null).size());
        for (Scan scan : app.getScans(false, 0, null, null)) {
            assertTrue(scan.isBackgroundScan());
        }
    }

    @Test
    public void turboScansIgnoreQuietHoursUntilTheyExpireAndHandBack() throws Exception {
        registered();
        located(52.3676, 4.9041);
        // An interval of 3 gives the 3-hour repeat checked at the end.
        app.setBackgroundscanInterval(3);
        app.startBackgroundScan();
        quietHours(12 * 60, 11 * 60, 13 * 60);

        // Turbo mode scans at 12:00 despite the 11:00–13:00 quiet hours and repeats every 5
        // minutes.
        app.startTurboMode();
        assertTrue(alarmScans());
        assertTrue(app.isTurboMode());
        assertEquals(5 * 60 * 1000L, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());

        // the turbo hour is over
        app.getSettingsEditor().putLong("backgroundscanTurboModeEndTime", System.currentTimeMillis() - 1).commit();
        // With the turbo end time in the past, the next alarm start scans nothing, turbo mode
        // switches off, and background scanning continues with a single alarm at the 3-hour
        // interval.
        assertFalse(alarmScans());
        assertFalse(app.isTurboMode());
        assertTrue(app.isBackgroundscan());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(3 * 60 * 60 * 1000L, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void disallowedWifiStartsNoScanEvenWithACachedLocation() throws Exception {
        registered();
        app.getSettingsEditor().putBoolean("wifiAllowed", false).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A cached location is stored so that only the Wi-Fi setting can stop the scan.
        GeoModel.setLocation(new Location(LocationManager.GPS_PROVIDER));

        ScannerService service = Robolectric.buildService(ScannerService.class).create().startCommand(0, 1).get();
        // The service stops inside `startCommand` and sends no broadcast whose "action" extra is
        // "gps".
        assertTrue(shadowOf(service).isStoppedBySelf());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("gps", sent.getStringExtra("action"));
        }
    }

    @Test
    public void secondStartLeavesNoWakeLockHeldAfterDestroy() throws Exception {
        registered();
        ServiceController<ScannerService> controller = Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
        // The wake lock from the first start; the second start takes a newer one, and after
        // destroy neither is held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        controller.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
