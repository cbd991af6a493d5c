/*
 * Lists the model's disruptions and refreshes them from the API each time the screen starts. init
 * builds one inflated row per cached disruption. onStart launches DisruptionTask when the network
 * is available, and the task's onPostExecute calls init again so the fresh data is shown. Each row
 * carries its disruption id as a tag, which onClick uses to open NetworkDisruptionDetailsTab.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiException;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;
import nl.elmeno.netwerkradar.eu.view.Loading;

public class NetworkDisruptionTab extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_disruption_list);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });

        findViewById(R.id.tab4).setSelected(true);

        // Draws whatever the model already holds, so the screen is filled before the refresh
        // finishes.
        init();
    }

    private void init() {
        ArrayList<Disruption> list = getModel().getDisruptions();

        // With a null or empty list the container is not cleared and keeps what it already shows.
        if (list != null && list.size() > 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.disruptionContainer);

            // Clearing first keeps the second init, after the refresh, from appending duplicates
            // of the rows already shown.
            container.removeAllViews();

            LayoutInflater inflate = getLayoutInflater();

            for (int i = 0; i < list.size(); i++) {
                Disruption d = list.get(i);

                View v = inflate.inflate(R.layout.inner_disruption_item, null);

                ActivityTools.setText(v, R.id.disruption_title, d.getTitle());
                ActivityTools.setText(v, R.id.disruption_description, d.getDescription());

                // Resolved items show the resolved icon and resolution time; open ones show the
                // disruption icon and creation time.
                if (d.isResolved()) {
                    ActivityTools.setImage(v, R.id.imgIcon, R.drawable.icon_resolved);
                    ActivityTools.setText(v, R.id.disruption_date, d.getResolvedDate().toLocaleString());
                } else {
                    ActivityTools.setImage(v, R.id.imgIcon, R.drawable.icon_disruption);
                    ActivityTools.setText(v, R.id.disruption_date, d.getCreatedDate().toLocaleString());
                }

                // The Integer id tag is cast back in onClick, and its presence is what tells a row
                // from a tab button.
                v.setTag(d.getId());
                v.setOnClickListener(this);

                container.addView(v);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check connectivity
        if (getModel().isNetworkAvailable()) {
            // onStart runs each time the screen becomes visible, including on return from the
            // details screen, so the list is fetched again each time.
            new DisruptionTask().execute();
        } else {
            Toast.makeText(this, R.string.description_none, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Any view with a tag is treated as a disruption row, so other views sent to this listener
        // must have no tag.
        if (view.getTag() != null) {
            Intent i = new Intent(this, NetworkDisruptionDetailsTab.class);
            i.putExtra("disruptionId", (Integer) view.getTag());
            pushActivity(i, false);
        } else {
            switch (view.getId()) {
            default:
                super.onClick(view);
            }
        }
    }

    private class DisruptionTask extends AsyncTask<Void, Void, Void> {
        private View loading;

        @Override
        protected void onPreExecute() {
            this.loading = Loading.showLoading(NetworkDisruptionTab.this, loading);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, also when the API call failed, so the
            // loading view goes away and init redraws from whatever the model then holds.
            Loading.removeLoading(NetworkDisruptionTab.this, loading, true);
            init();
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getModel().apiDisruptionItems();
            } catch (ApiException e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NetworkDisruptionTab.this, R.string.description_none, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }
    }
}
