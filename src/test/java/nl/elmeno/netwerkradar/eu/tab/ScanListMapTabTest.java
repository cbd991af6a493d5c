/*
 * Tests of the scan map screen built on the older Maps overlay API. Each test stores scans through
 * the app, launches ScanListMapTab with Robolectric, and reads back the MapView's overlays, centre
 * and span. The helper scan stores one scan with a given position and result id. The helper
 * snippets turns an overlay into the sorted snippets of its items, which the tests compare with
 * scan ids. Taps are simulated by dispatching an ACTION_UP at the map's centre and checking which
 * activity, if any, starts next.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanListMapTabTest extends AppTestBase {

    /**
     * Only position and result id vary; type, network description and the current time as creation
     * date are fixed. The returned scan carries the id the app assigned, which the snippet checks
     * compare against.
     */
    private Scan scan(double lat, double lng, int result) {
        Scan s = new Scan();
        s.setType(Build.MODEL);
        s.setNetworkDescription("LTE");
        s.setLat(lat);
        s.setLng(lng);
        s.setResultId(result);
        s.setDateCreated(System.currentTimeMillis());
        app.addScan(s);
        return s;
    }

    /**
     * The cast fails with ClassCastException for any overlay that is not an ItemizedOverlay.
     * Sorting makes the result independent of item order, but the sort is on strings, so ids
     * compare lexically: "10" sorts before "9".
     */
    private static List<String> snippets(Overlay overlay) {
        ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            ids.add(items.getItem(i).getSnippet());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void markersByResultAndATapOpensTheScan() throws Exception {
        // Result ids -1, 10, 20, 30 and 40 span every group. The asserts below expect three
        // overlays in map order: the scan without a result alone, then results 10 and 20 together,
        // then 30 and 40 together.
        Scan none = scan(52.0, 4.0, -1);
        Scan bad = scan(52.4, 4.2, 10);
        Scan mediocre = scan(51.8, 4.6, 20);
        Scan reasonable = scan(52.2, 4.9, 30);
        Scan good = scan(52.1, 4.5, 40);
        // The lat and lng extras ask the screen to centre on 52.1, 4.5, the same spot as the
        // result-40 scan.
        ScanListMapTab tab = Robolectric.buildActivity(ScanListMapTab.class, new Intent(app, ScanListMapTab.class)
                .putExtra("lat", 52.1).putExtra("lng", 4.5)).setup().get();
        MapView map = (MapView) tab.findViewById(R.id.mapview);
        // Overlays are added after setup, so the test waits until all three exist before reading
        // them.
        waitFor(() -> map.getOverlays().size() == 3);

        assertEquals(Arrays.asList("" + none.getId()), snippets(map.getOverlays().get(0)));
        assertEquals(Arrays.asList("" + bad.getId(), "" + mediocre.getId()), snippets(map.getOverlays().get(1)));
        assertEquals(Arrays.asList("" + reasonable.getId(), "" + good.getId()), snippets(map.getOverlays().get(2)));
        // MapView reports coordinates in microdegrees, so 52.1 degrees is 52100000 and 4.5 is
        // 4500000.
        assertEquals(52100000, map.getMapCenter().getLatitudeE6());
        assertEquals(4500000, map.getMapCenter().getLongitudeE6());
        // 900000 microdegrees is 0.9 degrees of longitude, the distance between the westmost scan
        // at 4.0 and the eastmost at 4.9.
        assertTrue(map.getLongitudeSpan() >= 900000);

        // The map is centred on the result-40 scan, so a tap at its centre is expected to open
        // that scan's details and finish the map screen.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        Intent details = shadowOf(tab).getNextStartedActivity();
        assertEquals(ScanDetailsTab.class.getName(), details.getComponent().getClassName());
        assertEquals(good.getId(), details.getIntExtra("scanId", 0));
        assertTrue(tab.isFinishing());
    }

    /**
     * The map is laid out again while overlays may still be loading. Comparing the list size with
     * the size of a HashSet of the same overlays catches any overlay object added more than once.
     */
    @Test
    public void aMoveDuringAReloadAddsEachOverlayOnce() throws Exception {
        scan(52.0, 4.0, -1);
        scan(52.1, 4.4, 10);
        scan(52.1, 4.5, 40);
        ScanListMapTab tab = Robolectric.buildActivity(ScanListMapTab.class, new Intent(app, ScanListMapTab.class)
                .putExtra("lat", 52.1).putExtra("lng", 4.5)).setup().get();
        MapView map = (MapView) tab.findViewById(R.id.mapview);
        waitFor(() -> map.getOverlays().size() == 3);

        for (int i = 1; i <= 2; i++) {
            // Each pass narrows the map by one more pixel, so its layout changes twice in a row,
            // 2.5 seconds apart.
            map.layout(0, 0, map.getWidth() - i, map.getHeight());
            Thread.sleep(2500);
        }
        // Runs any work still queued on the main looper, so the overlay list is settled before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.getOverlays().isEmpty());
        assertEquals(new HashSet<Overlay>(map.getOverlays()).size(), map.getOverlays().size());
    }

    /**
     * With no scans and no extras, the screen is expected to centre on the position set by
     * located, at zoom 14, and to draw no overlays.
     */
    @Test
    public void withoutScansTheMapCentresOnThePhoneAndATapOpensNothing() throws Exception {
        located(52.1, 4.5);
        ScanListMapTab tab = Robolectric.buildActivity(ScanListMapTab.class).setup().get();
        MapView map = (MapView) tab.findViewById(R.id.mapview);
        // Reaching zoom 14 is the sign that centring has finished.
        waitFor(() -> map.getZoomLevel() == 14);
        assertEquals(52100000, map.getMapCenter().getLatitudeE6());
        assertEquals(4500000, map.getMapCenter().getLongitudeE6());
        assertTrue(map.getOverlays().isEmpty());

        // With nothing under the tap, no activity starts and the screen stays open.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertFalse(tab.isFinishing());
    }
}
