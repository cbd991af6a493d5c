/*
 * Shows the stored phone number and carrier, switches background scanning on and off, and saves
 * the entered number to the server. On submit the number goes into the model and the network
 * description is recorded. SaveSettingsTask then runs the user registration and settings API calls
 * off the main thread and shows a toast. When launched with the "fullscreen" extra, the tab bar,
 * the info button and the background-scan panel are hidden, and a successful save moves on to
 * ScanTab and closes this screen.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiException;
import nl.elmeno.netwerkradar.eu.model.NetModel;
import nl.elmeno.netwerkradar.eu.model.Network;
import nl.elmeno.netwerkradar.eu.view.Loading;
import nl.elmeno.tools.ui.Dialogs;

public class SettingsTab extends BaseActivity
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_settings);

        ActivityTools.setOnClickListener(
                this,
                this,
                new int[] {
                        R.id.tab1,
                        R.id.tab2,
                        R.id.tab3,
                        R.id.tab4,
                        R.id.tab5,
                        R.id.buttonBackgroundscanSettings,
                        R.id.submit,
                        R.id.buttonInfo
                });
        // Marks this tab's button as the current one in the tab bar.
        findViewById(R.id.tab5).setSelected(true);

        final View panelBackgroundScan = findViewById(R.id.panelBackgroundscan);

        // The background-scan panel is shown only outside fullscreen mode, and only when the
        // model's isBackground is true.
        if (getIntent().hasExtra("fullscreen")) {
            setVisibility(new int[] {
                    R.id.tabs,
                    R.id.buttonInfo
            }, View.GONE);
            panelBackgroundScan.setVisibility(View.GONE);
        } else if (getModel().isBackground()) {
            panelBackgroundScan.setVisibility(View.VISIBLE);
        } else {
            panelBackgroundScan.setVisibility(View.GONE);
        }

        // The explanation string is formatted with an empty argument; if the result is empty, the
        // description view is hidden rather than left blank.
        String sTextMobileDescription = getString(R.string.settings_number_explain, "");
        if (!"".equals(sTextMobileDescription)) {
            setText(R.id.textMobileDescription, sTextMobileDescription);
        } else {
            setVisibility(new int[] { R.id.textMobileDescription }, View.GONE);
        }
        setText(R.id.numberValue, getModel().getPhoneNumber());
        // A null or empty carrier is shown as "---".
        if (getModel().getCarrier() == null || "".equals(getModel().getCarrier())) {
            setText(R.id.carrierValue, "---");
        } else {
            setText(R.id.carrierValue, getModel().getCarrier());
        }

        CheckBox check = (CheckBox) findViewById(R.id.checkboxBackgroundscan);
        // Setting the state before attaching the listener keeps the restore from starting or
        // stopping the scan.
        check.setChecked(getModel().isBackgroundscan());
        check.setOnCheckedChangeListener(this);

    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.buttonInfo:
            cleanActivityStack(AboutTab.class);
            break;

        case R.id.submit:
            ActivityTools.hideKeyboard(this);

            EditText edit = (EditText) findViewById(R.id.numberValue);
            String number = edit.getText().toString();
            getModel().setPhoneNumber(number);

            // The description is taken from the model after the new number is stored and before
            // the save task starts.
            NetModel.setNetworkConnection(Network.getDescription(getModel()));
            new SaveSettingsTask().execute();
            break;

        case R.id.buttonBackgroundscanSettings:
            pushActivity(SettingsBackgroundPopup.class, R.anim.slide_in, 0);
            break;

        case R.id.tab5:
            // Ignore, already on this tab
            break;

        default:
            // Other tab buttons are handled by BaseActivity's onClick.
            super.onClick(view);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean on) {
        if (on) {
            getModel().startBackgroundScan();
        } else {
            getModel().stopBackgroundScan();
        }
    }

    /**
     * Runs the registration and settings calls in the background and reports on the UI thread. The
     * exception field carries a failure from doInBackground to onPostExecute.
     */
    private class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
        private Exception e;
        private View loading;

        @Override
        protected void onPreExecute() {
            loading = Loading.showLoading(SettingsTab.this, loading);
        }

        @Override
        protected Void doInBackground(Void... values) {
            try {
                // Cleared on each run. If apiUserRegister throws, apiSettings is skipped.
                e = null;
                getModel().apiUserRegister();
                getModel().apiSettings();

            } catch (ApiException e) {
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Loading.removeLoading(SettingsTab.this, loading, true);
            if (e != null) {
                // The cast holds because only an ApiException is stored in e. Only code 1000
                // errors are shown; other failures end with just the loading view removed.
                if (((ApiException) e).getCode() == 1000) {
                    Dialogs.showToast(SettingsTab.this, e.getMessage());
                }
            } else {
                // Show message
                Dialogs.showToast(SettingsTab.this, getString(R.string.settings_msg_saved));
                if (getIntent().hasExtra("fullscreen")) {
                    Intent i = new Intent(SettingsTab.this, ScanTab.class);
                    startActivity(i);
                    finish();
                }
            }
        }
    }
}
