/*
 * Shows the network menu: buttons for radar, coverage, disruptions and maintenance, each hidden
 * when the model disables it, with a count badge on disruptions. After the hiding, moveButtons
 * rebalances the two button rows: the first gets up to two visible buttons, an empty second row is
 * hidden and a lone second-row button is padded. Clicks open the matching screen, and the coverage
 * map opens only when the model's services check passes.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;

public class NetworkIndexTab extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_index);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.buttonCover, R.id.buttonRadar, R.id.buttonDisruption, R.id.buttonMaintenance });

        findViewById(R.id.tab4).setSelected(true);
        
        // Must run before moveButtons, which counts only the views visible at that point.
        setVisibilityButtons();
        
        moveButtons();
    }

    private void moveButtons() {
    
    	int viewCountLine1 = 0;
    	int viewCountLine2 = 0;
    	
    	LinearLayout line1 = (LinearLayout) this.findViewById(R.id.line2);
        LinearLayout line2 = (LinearLayout) this.findViewById(R.id.line3);
    
    	for(int i = 0; i < line1.getChildCount(); i++) {
    		if (line1.getChildAt(i).getVisibility() == View.VISIBLE) {
    			viewCountLine1++;
    		}
    	}
    	
    	for(int i = 0; i < line2.getChildCount(); i++) {
    		if (line2.getChildAt(i).getVisibility() == View.VISIBLE) {
    			viewCountLine2++;
    		}
    	}
    	
    	// move buttons from line 2 to line 1
    	for(int i = 0; i < 2 - viewCountLine1; i++) {
    		// Each pass of the outer loop moves the first visible view from line2 to line1 until
    		// line1 has two visible: with 0 visible it runs twice, with 1 once, with 2 or more not
    		// at all.
    		for(int j = 0; j < line2.getChildCount(); j++) {
        		if (line2.getChildAt(j).getVisibility() == View.VISIBLE) {
        			View view = line2.getChildAt(j);
        			// A view can have only one parent, so it leaves line2 before addView; removing
        			// also shifts the later indexes, hence the break.
        			line2.removeViewAt(j);
        			line1.addView(view);
        			break;
        		}
        	}
    	}
    	
    	// browse again
    	viewCountLine2 = 0;
    	// Recounted because the moves above changed line2.
    	for(int i = 0; i < line2.getChildCount(); i++) {
    		if (line2.getChildAt(i).getVisibility() == View.VISIBLE) {
    			viewCountLine2++;
    		}
    	}
    	
    	// Example: line1 starts with 1 visible and line2 with 2; one moves, and the 1 left in
    	// line2 gets a weight 1 filler to share the row with.
    	if (viewCountLine2 == 0) {
    		line2.setVisibility(LinearLayout.GONE);
    	} else if(viewCountLine2 == 1) {
    		LinearLayout filler = new LinearLayout(this);
            filler.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            line2.addView(filler);
    	}
    }
    
    private void setVisibilityButtons() {
        if (!getModel().isRadar()) {
            ActivityTools.setVisibility(this, R.id.buttonRadar, View.GONE);
        }

        if (!getModel().isCoverage()) {
            ActivityTools.setVisibility(this, R.id.buttonCover, View.GONE);
        }

        if (!getModel().isDisruptions()) {
            ActivityTools.setVisibility(this, R.id.containerDisruption, View.GONE);
        } else {
            int disruptionCount = getModel().getDisruptionCount();
            // A count of zero or less hides the badge; otherwise the number is shown as text.
            if (disruptionCount <= 0) {
                ActivityTools.setVisibility(this, R.id.notificationDisruption, View.GONE);
            } else {
                ActivityTools.setText(this, R.id.notificationDisruption, "" + disruptionCount);
            }
        }

        if (!getModel().isMaintenance()) {
            ActivityTools.setVisibility(this, R.id.containerMaintenance, View.GONE);
        } else {
            // The maintenance badge is hidden whenever the maintenance entry is shown.
            ActivityTools.setVisibility(this, R.id.notificationMaintenance, View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.buttonRadar:
            pushActivity(NetworkRadarTab.class, false);
            break;
        case R.id.buttonCover:
            // The dynamic coverage map opens only when servicesOk passes for this activity.
            if(getModel().servicesOk(this)) {
                pushActivity(NetworkDynamicCoverageTab.class, false);
            }
            break;
        case R.id.buttonDisruption:
            pushActivity(NetworkDisruptionTab.class, false);
            break;
        case R.id.buttonMaintenance:
            pushActivity(NetworkMaintenanceTab.class, false);
            break;
        // Already on this tab, so the press does nothing instead of reaching the base handler.
        case R.id.tab4:
            break;
        default:
            super.onClick(view);
            break;
        }
    }
}
