/*
 * Tests the map screen built on the newer Maps API, reaching it the way a user does. The test
 * presses the map button on ScanListTab and launches the activity from the intent that click
 * starts. Scans are stored 0.01 degree apart, so each marker can be told apart by its title and
 * latitude. The tests read markers, camera, marker click listener and map type from the GoogleMap
 * returned by getGmap.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;


import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanListMapV2TabTest extends AppTestBase {

    /**
     * Scan i lies at latitude 52 + i/100 and longitude 5 + i/100, so i = 30 gives 52.30, 5.30. Its
     * title is "LTE i", and every scan shares network description id 500.
     */
    private Scan scan(int i, long created) {
        Scan s = new Scan();
        s.setType(Build.MODEL);
        s.setNetworkDescriptionId(500);
        s.setNetworkDescription("LTE " + i);
        s.setLat(52 + i / 100.0);
        s.setLng(5 + i / 100.0);
        s.setDateCreated(created);
        app.addScan(s);
        return s;
    }

    /**
     * Also asserts that the map button starts ScanListMapV2Tab, before building that activity from
     * the same intent.
     */
    private ScanListMapV2Tab fromListMapButton() throws Exception {
        ScanListTab list = Robolectric.buildActivity(ScanListTab.class).setup().get();
        list.findViewById(R.id.butMap).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanListMapV2Tab.class.getName(), map.getComponent().getClassName());
        return Robolectric.buildActivity(ScanListMapV2Tab.class, map).setup().get();
    }

    @Test
    public void mapShowsTheLatest30ScansAndAMarkerOpensItsScan() throws Exception {
        // Stores 31 scans one second apart, starting an hour ago, so scan 30 is the newest and
        // scan 0 the oldest. With a limit of 30, the oldest is left off the map.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 31; i++) {
            scan(i, now - 3600000L + i * 1000L);
        }
        ScanListMapV2Tab map = fromListMapButton();
        GoogleMap g = map.getGmap();
        assertEquals(30, g.getMarkers().size());
        // Markers are expected newest first: index 0 is scan 30 and index 29 is scan 1. The camera
        // targets the newest at zoom 17.
        Marker newest = g.getMarkers().get(0);
        assertEquals("LTE 30", newest.getTitle());
        assertEquals(52.30, newest.getPosition().latitude, 1e-9);
        assertEquals(52.30, g.getCameraTarget().latitude, 1e-9);
        assertEquals(17f, g.getCameraZoom(), 0f);
        assertEquals("LTE 1", g.getMarkers().get(29).getTitle());

        // Newest first, marker 10 is scan 30 - 10 = 20, so the details intent must carry the id of
        // the scan titled "LTE 20".
        Marker other = g.getMarkers().get(10);
        g.getOnMarkerClickListener().onMarkerClick(other);
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(ScanDetailsTab.class.getName(), details.getComponent().getClassName());
        assertEquals("LTE 20", app.getScan(details.getIntExtra("scanId", 0)).getNetworkDescription());

        // The menu items switch the map type to satellite and then to terrain.
        shadowOf(map).clickMenuItem(R.id.action_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        shadowOf(map).clickMenuItem(R.id.action_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, g.getMapType());
    }

    @Test
    public void withoutScansTheMapStaysEmpty() throws Exception {
        GoogleMap g = fromListMapButton().getGmap();
        assertTrue(g.getMarkers().isEmpty());
        assertEquals(0, g.getCameraTarget().latitude, 0);
        assertTrue(g.getOnMarkerClickListener() != null);
    }
}
