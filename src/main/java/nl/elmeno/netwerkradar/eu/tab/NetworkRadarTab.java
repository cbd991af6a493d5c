/*
 * Shows the current provider's radar map image in a zoomable GestureImageView. onCreate shows a
 * loading view and starts an ImageAsyncTask for the map URL, which is built from the phone's
 * provider id. The ImageCallback removes that same loading view when loading ends, on success and
 * on error alike.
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

/**
 * Show the network radar map of the current provider in a zoomable view.
 */
public class NetworkRadarTab extends BaseActivity {

	private GestureImageView radarmap;
	/**
	 * Shared with ImageCallback, which removes this view when the image task reports back.
	 */
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_network_radar);
		// The legend heading shows the model's carrier name.
		setText(R.id.legendTitle, getModel().getCarrier());
		ActivityTools.setOnClickListener(this, this, new int[] {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5});

		findViewById(R.id.tab4).setSelected(true);
		Phone phone =  Phone.create(this);
			
		// Load the radar map
		radarmap = (GestureImageView) findViewById(R.id.radarmap); 
		try {
				loading=Loading.showLoading(this, loading);
				
				// Integer division: a width of 720 gives 2, 1080 gives 1, and any width above 2000
				// gives 0. A width of 0 throws ArithmeticException, which the catch below absorbs,
				// so no image task starts.
				int sampleSize = 2000 / getModel().getDisplayWidth();
				
				ImageAsyncTask task = new ImageAsyncTask(this, radarmap, new ImageCallback(), sampleSize, true, true, ImageAsyncTask.CACHE_FILE_ONLY, true);
				// The map URL comes from the provider id read through Phone.
				task.execute(ApiCall.getMapUrl(this,phone.getProviderId()));
		}catch (Exception e){
			
		}		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		default:
			super.onClick(view);
			break;
		}
	}

	
	private class ImageCallback implements ImageAsyncCallback
	{
		@Override
		public void loadingDone() {
			// Both callbacks remove the loading view, so it goes away whether the image arrives or
			// fails.
			Loading.removeLoading(NetworkRadarTab.this, loading, true);				
		}
		
		@Override
		public void loadingError() {
			Loading.removeLoading(NetworkRadarTab.this, loading, true);				
		}
		
	}
	
}
