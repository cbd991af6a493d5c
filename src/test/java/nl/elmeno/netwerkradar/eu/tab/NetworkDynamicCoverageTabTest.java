/*
 * Drives the dynamic coverage map screen under Robolectric and checks what it builds from the WMS
 * settings: one button per layer with the first selected, a legend row per label, the provider
 * logo, the starting camera and a single tile overlay whose provider is replaced when another
 * layer is picked. Two further tests call TileProviderFactory directly for zoom and failed-fetch
 * cases. The last test writes a "wms" settings object by hand to check how app.getWmsLayerNames
 * reads its "legends" map.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.wms.TileProviderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkDynamicCoverageTabTest extends AppTestBase {

    @Test
    public void wmsLayerButtonsLegendLogoTilesAndMapType() throws Exception {
        registered();
        NetworkDynamicCoverageTab screen = Robolectric.buildActivity(NetworkDynamicCoverageTab.class).setup().get();
        GoogleMap map = screen.getGmap();
        ViewGroup buttons = screen.findViewById(R.id.layerButtonsContainer);
        assertEquals(3, buttons.getChildCount());
        assertEquals("2G", ((Button) buttons.getChildAt(0)).getText().toString());
        assertTrue(buttons.getChildAt(0).isSelected());
        assertLegend(screen, "Good", "Basic");
        assertNotNull(((ImageView) screen.findViewById(R.id.imgProvider)).getDrawable());
        // The camera opens at latitude 52.1 and zoom 6, which is also the lowest zoom that yields
        // tile images (see noTileBelowZoom6).
        assertEquals(52.1, map.getCameraTarget().latitude, 1e-9);
        assertEquals(6, map.getCameraZoom(), 0);

        // tile 32,21 at zoom 6 spans 0..5.6 E, 49..52.4 N: its north-east corner lies in the 2G coverage
        assertEquals(1, map.getTileOverlays().size());
        TileProvider first = map.getTileOverlays().get(0).getTileProvider();
        Tile tile = first.getTile(32, 21, 6);
        // The tile bytes are decoded as an image so single pixels can be checked. Pixel 250,5 sits
        // in the top-right (north-east) corner, which must be drawn. Pixel 5,250 sits in the
        // bottom-left (south-west) corner, which must stay fully transparent.
        Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        assertEquals(256, image.getWidth());
        assertTrue(Color.alpha(image.getPixel(250, 5)) > 0);
        assertEquals(0, Color.alpha(image.getPixel(5, 250)));

        // Picking the 3G button selects it and makes it unclickable, so a second tap cannot reload
        // the same layer. It also clears the 2G selection and swaps the overlay for one with a new
        // provider instead of stacking a second overlay.
        View button3g = buttons.getChildAt(1);
        button3g.performClick();
        assertTrue(button3g.isSelected() && !button3g.isClickable());
        assertFalse(buttons.getChildAt(0).isSelected());
        assertEquals(1, map.getTileOverlays().size());
        assertNotSame(first, map.getTileOverlays().get(0).getTileProvider());
        assertLegend(screen, "Good", "Fair");

        // The menu item switches the same map instance, so the map captured before the clicks
        // still reflects the change.
        shadowOf(screen).clickMenuItem(R.id.action_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void noTileBelowZoom6() throws Exception {
        registered();
        NetworkDynamicCoverageTab screen = Robolectric.buildActivity(NetworkDynamicCoverageTab.class).setup().get();
        // Tile 16,10 at zoom 5 is the parent of tile 32,21 at zoom 6, which has coverage. Getting
        // NO_TILE here shows the cutoff depends on zoom, not on area.
        assertSame(TileProvider.NO_TILE, screen.getGmap().getTileOverlays().get(0).getTileProvider().getTile(16, 10, 5));
    }

    @Test
    public void failedTileFetchGivesNoTileForNow() throws Exception {
        // Pointing the factory at a path that does not exist makes the fetch fail. By the
        // TileProvider contract, null (unlike NO_TILE) means no tile can be had at this moment, so
        // the map may ask again later.
        String missing = app.getString(R.string.download_url).replace("/download", "/missing");
        assertNull(new TileProviderFactory(missing, "2G", 6).getTileProvider().getTile(32, 21, 6));
    }

    @Test
    public void legendNamesSortedAndArrayLegendHasNone() throws Exception {
        // The keys go in as "3:Basic" before "1:Good" and must come back sorted. A layer whose
        // legend is a JSON array instead of an object gives null rather than an empty list.
        JSONObject legends = new JSONObject().put("2G", new JSONObject().put("3:Basic", "C62828").put("1:Good", "2E7D32"))
                .put("4G", new JSONArray());
        app.getSettingsEditor().putString("wms", new JSONObject().put("legends", legends).toString()).commit();
        assertArrayEquals(new String[] { "1:Good", "3:Basic" }, app.getWmsLayerNames("2G"));
        assertNull(app.getWmsLayerNames("4G"));
    }

    /**
     * Checks that the legend has exactly as many rows as labels, in the same order, and that each
     * row's swatch background is a BitmapDrawable.
     */
    private static void assertLegend(NetworkDynamicCoverageTab screen, String... labels) {
        ViewGroup legend = screen.findViewById(R.id.legendaContainer);
        assertEquals(labels.length, legend.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) legend.getChildAt(i).findViewById(R.id.tvLegenda)).getText().toString());
            assertTrue(legend.getChildAt(i).findViewById(R.id.ivLegenda).getBackground() instanceof BitmapDrawable);
        }
    }
}
