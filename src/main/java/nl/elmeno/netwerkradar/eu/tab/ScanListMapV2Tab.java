/*
 * Shows stored scans as markers on a Google map, one marker per scan, with an icon chosen by the
 * scan's result. onCreate builds the map through initMap. Only when initMap succeeds does it
 * register the marker listener, enable the my-location layer, add the markers and then centre the
 * camera on the first scan. markerScanIds links each marker to its scan id, so tapping a marker
 * opens ScanDetailsTab for that scan. The options menu switches between the normal, satellite,
 * hybrid and terrain map types.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseGMapFragmentActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.DataProvider;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.values.ScanResult;

public class ScanListMapV2Tab extends BaseGMapFragmentActivity implements GoogleMap.OnMarkerClickListener {

	/**
	 * Zoom used by moveToLocation when centring on the first scan.
	 */
	private final static float DEFAULT_ZOOM = 17f;

	/**
	 * Filled by addMarkers and read by onMarkerClick, keyed by the Marker objects that addMarker
	 * returns.
	 */
	HashMap<Marker, Integer> markerScanIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_scanlistmapv2);

		ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });

		findViewById(R.id.tab2).setSelected(true);

		// Created before initMap so that addMarkers has a map to put into.
		markerScanIds = new HashMap<Marker, Integer>();

		// When initMap fails, no markers, listener or camera move are set up.
		if(initMap(R.id.gMap2)){
			getGmap().setOnMarkerClickListener(this);
			getGmap().setMyLocationEnabled(true);
			addMarkers();
			moveToLocation();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.google_map_types, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any other item id, including items not from google_map_types, resets the map to the
		// normal type before the base handler runs.
		switch (item.getItemId()) {
		case R.id.action_normal:
			getGmap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case R.id.action_satellite:
			getGmap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);

			break;
		case R.id.action_hybrid:
			getGmap().setMapType(GoogleMap.MAP_TYPE_HYBRID);

			break;
		case R.id.action_terrain:
			getGmap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		default:
			getGmap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void addMarkers() {
		// This query matches the one in moveToLocation, so the scan the camera centres on is also
		// the first marker.
		ArrayList<Scan> scans = DataProvider.getInstance(this).getScans(false, 30, null, null);

		for(int i=0;i<scans.size();i++){
			Scan scan = scans.get(i);

			MarkerOptions markeroption = new MarkerOptions();
			markeroption.title(scan.getNetworkDescription());
			markeroption.position(new LatLng(scan.getLat(), scan.getLng()));

			Marker marker = null;

			Bitmap marker_image = null;

			// FAIL gets marker_bad and MEDIOCRE gets marker_no_connection. GOOD and every other
			// result id get marker_good.
			switch (scan.getResultId()) {
			case ScanResult.FAIL:
				marker_image = BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_bad);
				break;
			case ScanResult.MEDIOCRE:
				marker_image = BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_no_connection);
				break;
			case ScanResult.GOOD:
				marker_image = BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_good);
				break;
			default:
				marker_image = BitmapFactory.decodeResource(getResources(),
						R.drawable.marker_good);
				break;
			}
			// BitmapFactory.decodeResource returns null when decoding fails, and the marker then
			// keeps the map's default icon.
			if (marker_image != null) {
				markeroption.icon(BitmapDescriptorFactory.fromBitmap(marker_image));
			}

			marker = getGmap().addMarker(markeroption);
			// The returned Marker is the key, because onMarkerClick receives that same object.
			markerScanIds.put(marker, scan.getId());
		}
	}

	private void moveToLocation(){
		// center on the first scan in the list
	
		ArrayList<Scan> scans = DataProvider.getInstance(this).getScans(false, 30, null, null);
	
		// With no scans, the camera is left where the map put it.
		if(scans.size() >=1){
			Scan scan = scans.get(0);
	
			moveToLocation(scan.getLat(), scan.getLng(), DEFAULT_ZOOM);
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		//scan details
		Intent intent = new Intent(this, ScanDetailsTab.class);
		intent.putExtra("scanId", markerScanIds.get(marker));
		startActivity(intent);
		// Returning false lets the map also run its default marker behaviour, moving the camera to
		// the marker and showing its info window.
		return false;
	}

}
