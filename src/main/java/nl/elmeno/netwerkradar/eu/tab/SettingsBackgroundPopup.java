/*
 * Lets the user tune the background scan. A seek bar sets the scan interval in hours, a checkbox
 * turns the do-not-disturb window on or off, and two buttons open 24-hour time pickers for the
 * start and end of that window. Each control writes its value to the shared model as soon as it
 * changes. A finished interval change restarts the background scan when scanning is on. The two
 * Calendar fields hold the window times: onCreate loads them from the model, and the picker
 * listeners update and store them.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;

public class SettingsBackgroundPopup extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Hold the do-not-disturb start and end times. onCreate pins both to one fixed calendar day,
     * so the pickers afterwards change only their hour and minute.
     */
    private Calendar calStart = Calendar.getInstance();
    private Calendar calEnd = Calendar.getInstance();
    private TimePickerDialog timepickerStart;
    private TimePickerDialog timepickerEnd;
    private Button buttonStart;
    private Button buttonEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_settingsbackgroundscan);

        SeekBar bar = (SeekBar) findViewById(R.id.settings_interval);
        // The progress is set before the listener is attached below, so loading the stored
        // interval does not run onProgressChanged.
        bar.setProgress(getModel().getBackgroundscanInterval());
        // The label shows the stored interval unchanged; only onProgressChanged lifts a zero to
        // one.
        int hours = getModel().getBackgroundscanInterval();
        ((TextView) findViewById(R.id.panelIntervalTime)).setText(getResources().getQuantityString(
                R.plurals.numberOfHours, hours, hours));
        bar.setOnSeekBarChangeListener(this);

        ActivityTools.setOnClickListener(
                this,
                this,
                new int[] {
                        R.id.settings_sleeptime_start,
                        R.id.settings_sleeptime_end
                });

        new HoursAdapter(this, android.R.layout.simple_spinner_item, 8)
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        CheckBox check = (CheckBox) findViewById(R.id.settings_sleeptime_checkbox);
        // The checked state is restored before the listener is set, so opening the screen does not
        // write the flag back to the model.
        check.setChecked(getModel().isBackgroundscanDoNotDisturb());
        check.setOnCheckedChangeListener(this);

        buttonStart = ((Button) findViewById(R.id.settings_sleeptime_start));
        buttonEnd = ((Button) findViewById(R.id.settings_sleeptime_end));

        // The stored millis are read back into a Calendar, and the year, month, day and seconds
        // are overwritten, so the pickers and labels depend only on the hour and minute of the
        // stored value.
        calStart.setTimeInMillis(getModel().getBackgroundscanDNDStartTime());
        calStart.set(Calendar.YEAR, 2000);
        calStart.set(Calendar.MONTH, Calendar.FEBRUARY);
        calStart.set(Calendar.DAY_OF_MONTH, 1);
        calStart.set(Calendar.SECOND, 0);
        calEnd.setTimeInMillis(getModel().getBackgroundscanDNDEndTime());
        calEnd.set(Calendar.YEAR, 2000);
        calEnd.set(Calendar.MONTH, Calendar.FEBRUARY);
        calEnd.set(Calendar.DAY_OF_MONTH, 1);
        calEnd.set(Calendar.SECOND, 0);
        // Both dialogs are built once, here, in 24-hour mode with the loaded times; onClick shows
        // the same instance again on each tap.
        timepickerStart = new TimePickerDialog(SettingsBackgroundPopup.this, new StartTimeSetListener(), calStart
                .get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE), true);
        timepickerEnd = new TimePickerDialog(SettingsBackgroundPopup.this, new EndTimeSetListener(), calEnd
                .get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE), true);

        // Zero-padded labels: an hour of 7 and a minute of 5 give "07:05".
        buttonStart.setText(String.format("%02d:%02d", calStart.get(Calendar.HOUR_OF_DAY),
                calStart.get(Calendar.MINUTE)));
        buttonEnd.setText(String.format("%02d:%02d", calEnd.get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.settings_sleeptime_start:
            timepickerStart.show();
            break;

        case R.id.settings_sleeptime_end:
            timepickerEnd.show();
            break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen slides out.
        overridePendingTransition(0, R.anim.slide_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getModel().setBackgroundscanDND(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A bar at 0 is labelled as quantity 1, matching the clamp in onStopTrackingTouch, so the
        // label never reads zero hours.
        if (progress == 0) {
            progress++;
        }
        ((TextView) findViewById(R.id.panelIntervalTime)).setText(getResources().getQuantityString(
                R.plurals.numberOfHours, progress, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The interval is stored only when the finger is released. Dragging to 0 snaps the bar to
        // 1 first, so the model always receives at least 1.
        if (seekBar.getProgress() == 0) {
            seekBar.setProgress(1);
        }
        getModel().setBackgroundscanInterval(seekBar.getProgress());
        // When background scanning is on, it is started again after the new interval is stored.
        if (getModel().isBackgroundscan()) {
            getModel().startBackgroundScan();
        }
    }

    /**
     * Runs when the start picker is confirmed: it updates calStart's hour and minute, refreshes
     * the start button, and stores the resulting millis in the model.
     */
    private class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calStart.set(Calendar.MINUTE, minute);

            buttonStart
                    .setText(String.format(
                            "%02d:%02d",
                            hourOfDay,
                            minute));
            getModel().setBackgroundScanDNDStartTime(calStart.getTimeInMillis());
        }

    }

    /**
     * Counterpart of StartTimeSetListener for the end of the window; it writes calEnd, the end
     * button and the end time.
     */
    private class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calEnd.set(Calendar.MINUTE, minute);

            buttonEnd
                    .setText(String.format(
                            "%02d:%02d",
                            hourOfDay,
                            minute));
            getModel().setBackgroundScanDNDEndTime(calEnd.getTimeInMillis());
        }

    }

    /**
     * Its count is the given number of hours, and the item at position i is the plural hours text
     * for i + 1, so a count of 8 lists 1 through 8 hours. Items are built in getItem, not stored.
     */
    public class HoursAdapter extends ArrayAdapter<String> {

        private Context context;
        private int hours;

        public HoursAdapter(Context context, int textViewResourceId, int hours) {
            super(context, textViewResourceId);
            this.context = context;
            this.hours = hours;
        }

        @Override
        public int getCount() {
            return hours;
        }

        @Override
        public String getItem(int i) {
            // Positions start at 0, entries start at 1 hour
            int hours = i + 1;
            return context.getResources().getQuantityString(R.plurals.numberOfHours, hours, hours);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position.
            return i;
        }

    }

}
