/*
 * Shows one disruption's title, description, creation time and resolution time, looked up in the
 * model by the "disruptionId" extra that NetworkDisruptionTab sends. Times use toLocaleString, so
 * they follow the device locale.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;

public class NetworkDisruptionDetailsTab extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_disruption_details);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });
        
        findViewById(R.id.tab4).setSelected(true);

        Intent i = getIntent();

        // There is no hasExtra check: without the extra, id 0 goes to the model lookup.
        Disruption d = getModel().getDisruption(i.getIntExtra("disruptionId", 0));
        ActivityTools.setText(this, R.id.disruption_title, d.getTitle());
        ActivityTools.setText(this, R.id.disruption_start,  d.getCreatedDate().toLocaleString());
        ActivityTools.setText(this, R.id.disruption_description, d.getDescription());

        // An unresolved disruption shows "--" as its end time instead of a date.
        if (d.isResolved()) {
            ActivityTools.setText(this, R.id.disruption_end, d.getResolvedDate().toLocaleString());
        } else {
            ActivityTools.setText(this, R.id.disruption_end, "--");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        default:
            super.onClick(view);
        }
    }
}
