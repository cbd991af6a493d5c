/*
 * Shows a static coverage map for the phone's current provider in a zoomable image view. onCreate
 * shows a loading view and starts an ImageAsyncTask with the provider's coverage map URL. The
 * inner callback removes that loading view whether the image arrives or fails, so the loading
 * field is the state the two steps share.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.os.Bundle;
import android.view.View;

import com.polites.android.GestureImageView;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiCall;
import nl.elmeno.netwerkradar.eu.view.Loading;
import nl.elmeno.tools.phone.Phone;
import nl.elmeno.tools.ui.ImageAsyncCallback;
import nl.elmeno.tools.ui.ImageAsyncTask;

public class NetworkCoverageTab extends BaseActivity {

    private GestureImageView radarmap;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_network_coverage);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });
        
        findViewById(R.id.tab4).setSelected(true);

        Phone p = Phone.create(this);
        
        radarmap = (GestureImageView) findViewById(R.id.radarmap);
        
        try {
            // showLoading returns the view that the callback later hands to removeLoading, so it
            // must be kept in the field.
            this.loading = Loading.showLoading(this, this.loading);
    
        	// Integer division against a 2000 pixel reference: a 480 pixel wide display gives 4, a
        	// 1080 pixel one gives 1, and anything wider than 2000 gives 0.
        	int resample = 2000 / getModel().getDisplayWidth();
    
            new ImageAsyncTask(this, this.radarmap, new ImageCallback(), resample, true, true, ImageAsyncTask.CACHE_FILE_ONLY, true).execute(new String[] {
                    ApiCall.getCoverageMapUrl(this, p.getProviderId()) });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        default:
            super.onClick(view);
        }
    }

    private class ImageCallback implements ImageAsyncCallback {
        public void loadingDone() {
            Loading.removeLoading(NetworkCoverageTab.this, NetworkCoverageTab.this.loading, true);
        }

        public void loadingError() {
        	Loading.removeLoading(NetworkCoverageTab.this, NetworkCoverageTab.this.loading, true);
        }
    }
}
