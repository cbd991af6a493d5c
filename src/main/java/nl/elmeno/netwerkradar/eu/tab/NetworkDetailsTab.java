/*
 * Shows one maintenance item or one disruption in the shared maintenance layout, chosen by which
 * id extra the launching intent carries. Maintenance wins when both extras are present. With
 * neither, only the tab bar is wired and every field keeps its layout text. Dates are formatted
 * with toGMTString, so they show GMT rather than local time.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;
import nl.elmeno.netwerkradar.eu.model.entity.Maintenance;

public class NetworkDetailsTab extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_details);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });
        
        findViewById(R.id.tab4).setSelected(true);

        Intent i = getIntent();

        // The key is spelled "maintanenceId"; a sender must use exactly this spelling or this
        // branch is skipped.
        if (i.hasExtra("maintanenceId")) {
            // The default 0 applies only if the extra exists but is not an int.
            Maintenance m = getModel().getMaintenance(i.getIntExtra("maintanenceId", 0));
            ActivityTools.setText(this, R.id.maintenance_title, m.getTitle());
            ActivityTools.setText(this, R.id.maintenance_location, m.getLocation());
            ActivityTools.setText(this, R.id.maintenance_description, m.getDescription());
            ActivityTools.setText(this, R.id.maintenance_start, m.getStartDate().toGMTString());
            ActivityTools.setText(this, R.id.maintenance_end, m.getEndDate().toGMTString());
        } else if (i.hasExtra("disruptionId")) {
            // Disruptions reuse the maintenance views. The resolved date, once there is one, fills
            // the start field, and the end field keeps its layout text.
            Disruption d = getModel().getDisruption(i.getIntExtra("disruptionId", 0));
            ActivityTools.setText(this, R.id.maintenance_title, d.getTitle());
            ActivityTools.setText(this, R.id.maintenance_location, d.getLocation());
            ActivityTools.setText(this, R.id.maintenance_description, d.getDescription());
            if (d.isResolved()) {
                ActivityTools.setText(this, R.id.maintenance_start, d.getResolvedDate().toGMTString());
            }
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
