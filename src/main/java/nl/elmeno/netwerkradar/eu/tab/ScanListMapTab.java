/*
 * Shows a map tab with the second tab button marked selected. When the launching intent has
 * extras, its "lat" and "lng" values become a point handed to the ExtendedMapView. Without extras,
 * the map centres at zoom 17 on the point GeoModel supplies, if it has one.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseMapActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.view.ExtendedMapView;

public class ScanListMapTab extends BaseMapActivity{
	private ExtendedMapView mapView;

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_scanlistmap);

		// This activity listens to the five tab buttons, and onClick below passes each of those
		// clicks on to the base activity.
		ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });

		findViewById(R.id.tab2).setSelected(true);

		mapView = (ExtendedMapView)findViewById(R.id.mapview);
		mapView.setParent(this);
		mapView.setBuiltInZoomControls(true);
		MapController mc = mapView.getController();

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Bundle.getDouble returns 0.0 for a missing key, so extras without "lat" or "lng"
			// still produce a point, at zero.
			double lat = extras.getDouble("lat");
			double lng = extras.getDouble("lng");
			GeoPoint p = GeoModel.LatLngToPoint(lat, lng);
			mapView.setMapPoint(p);
		}else if(extras == null) {
			final GeoPoint p = GeoModel.getGeoPoint();
			// With no stored point, the map keeps its default centre and zoom.
			if(p!= null){
				mc.setZoom(17);
				mc.setCenter(p);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
		case R.id.tab3:
		case R.id.tab4:
		case R.id.tab5:
			break;
		}
		// Every id, listed above or not, reaches the base handler.
		super.onClick(v);
	}
}
