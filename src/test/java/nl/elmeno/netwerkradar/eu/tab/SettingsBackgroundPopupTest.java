/*
 * Tests the background scan settings popup: the interval seek bar, the do-not-disturb checkbox and
 * the two time pickers. The helper slide calls onStopTrackingTouch after setProgress, as the end
 * of a drag would, so the popup acts on the new value. The helper pickTime opens a picker from a
 * button, sets the time and confirms it. The helper hourMinute formats stored millis in the
 * default time zone as HH:mm, so stored times can be compared with the labels.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.Calendar;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsBackgroundPopupTest extends AppTestBase {

    private void slide(SeekBar bar, int hours) {
        bar.setProgress(hours);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void pickTime(SettingsBackgroundPopup popup, int button, int hour, int minute) {
        popup.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hourMinute(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void intervalAndQuietHoursAreStored() {
        // Background scanning is started first, so the interval change below reschedules an alarm
        // that can be read back.
        app.startBackgroundScan();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SettingsBackgroundPopup popup = Robolectric.buildActivity(SettingsBackgroundPopup.class).setup().get();
        SeekBar bar = popup.findViewById(R.id.settings_interval);
        // The default interval is 2 hours.
        assertEquals(2, bar.getProgress());
        assertEquals("2 hours", text(popup, R.id.panelIntervalTime));

        slide(bar, 5);
        assertEquals("5 hours", text(popup, R.id.panelIntervalTime));
        assertEquals(5, app.getBackgroundscanInterval());
        // 5 hours is 5 × 60 × 60 × 1000 = 18000000 ms.
        assertEquals(5 * 60 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // Sliding to 0 is raised to 1: the bar, the label and the stored interval all show one
        // hour, and the label uses the singular "hour".
        slide(bar, 0);
        assertEquals(1, bar.getProgress());
        assertEquals("1 hour", text(popup, R.id.panelIntervalTime));
        assertEquals(1, app.getBackgroundscanInterval());

        // Do-not-disturb starts checked, and one click turns it off in the stored settings.
        CheckBox dnd = popup.findViewById(R.id.settings_sleeptime_checkbox);
        assertTrue(dnd.isChecked());
        dnd.performClick();
        assertFalse(app.isBackgroundscanDoNotDisturb());

        // 23:15 to 06:45 spans midnight. Both labels and stored times are zero-padded HH:mm.
        pickTime(popup, R.id.settings_sleeptime_start, 23, 15);
        pickTime(popup, R.id.settings_sleeptime_end, 6, 45);
        assertEquals("23:15", text(popup, R.id.settings_sleeptime_start));
        assertEquals("06:45", text(popup, R.id.settings_sleeptime_end));
        assertEquals("23:15", hourMinute(app.getBackgroundscanDNDStartTime()));
        assertEquals("06:45", hourMinute(app.getBackgroundscanDNDEndTime()));
    }
}
