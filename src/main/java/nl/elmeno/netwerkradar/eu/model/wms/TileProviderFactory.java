/*
 * Turns a WMS server address into a Google Maps TileProvider that fetches overlay tiles on demand.
 * The constructor builds a GetMap query template. getTile asks getTileUrl for a URL, which turns
 * tile coordinates into a latitude/longitude bounding box through xyToLatLng and fills in the
 * template. The downloaded image is redrawn at reduced alpha onto a 256x256 bitmap and encoded as
 * PNG for the Tile.
 */
package nl.elmeno.netwerkradar.eu.model.wms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class TileProviderFactory {
    /**
     * Used twice: as the Paint alpha out of 255, which draws tiles about 39% opaque, and as the
     * compress quality, which PNG ignores because it is lossless.
     */
    protected final static int OPACITY_LEVEL = 100;

    private int minZoomLevel;
    private String wms_url;
    private String defaultLayer;

    public TileProviderFactory(String wms_url, String defaultLayer, int minimalZoom) {
        // The eight placeholders are the layer, four bbox coordinates, the width and the height,
        // and getTileUrl must pass them in this order. The base gets "?" appended, so it is
        // expected to carry no query of its own.
        this.wms_url = wms_url + "?REQUEST=GetMap&LAYERS=%s&STYLES=&SRS=EPSG:4326"
                + "&BBOX=%f,%f,%f,%f&WIDTH=%d&HEIGHT=%d&FORMAT=image/png"
                + "&BGCOLOR=0xFFFFFF&TILED=true&TRANSPARENT=TRUE";

        this.defaultLayer = defaultLayer;
        this.minZoomLevel = minimalZoom;
    }

    public TileProvider getTileProvider() {
        TileProvider tileProvider = new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                final URL url = getTileUrl(x, y, zoom);
                // below the minimal zoom level the WMS server is not asked
                if (url == null) {
                    return NO_TILE;
                }
                Bitmap image = null;
                try {
                    final InputStream in = url.openConnection().getInputStream();
                    image = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // a failed fetch or an answer that is no image: no tile for now, the map may ask
                // again later
                if (image == null) {
                    return null;
                }
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                adjustOpacity(image).compress(Bitmap.CompressFormat.PNG, OPACITY_LEVEL, stream);
                final byte[] byteArray = stream.toByteArray();
                // 256 matches both the WIDTH/HEIGHT asked from the server and the bitmap built in
                // adjustOpacity.
                return new Tile(256, 256, byteArray);
            }

            /**
             * Manipulate opacity of the given bitmap.
             *
             * @param sourceImg the input Bitmap
             * @return bitmap with altered opacity
             */
            private Bitmap adjustOpacity(Bitmap sourceImg) {
                final Bitmap.Config conf = Bitmap.Config.ARGB_8888;

                // The source is drawn at the origin of a fixed 256x256 canvas, so a larger image
                // is cropped and a smaller one leaves transparent margins.
                Bitmap bmp = Bitmap.createBitmap(256, 256, conf);
                final Canvas can = new Canvas(bmp);
                final Paint paint = new Paint();
                paint.setAlpha(OPACITY_LEVEL);

                can.drawBitmap(sourceImg, 0, 0, paint);
                return bmp;
            }

            public URL getTileUrl(int x, int y, int z) {
                URL url = null;
                if (z < minZoomLevel) {
                    url = null;
                } else {
                    // Whatever the names say, (x, y) yields the tile's north-west corner and (x+1,
                    // y+1) its south-east corner, because tile rows count down from the north.
                    final LatLng bottomLeft = xyToLatLng(x, y, z);
                    final LatLng topRight = xyToLatLng(x + 1, y + 1, z);

                    // BBOX comes out as west, south, east, north, and Locale.US keeps "." as the
                    // decimal mark so commas only separate values. For example z=1, x=0, y=0 gives
                    // -180.000000,0.000000,0.000000,85.051129.
                    String bbox = String.format(Locale.US, wms_url, defaultLayer,
                            bottomLeft.longitude, topRight.latitude, topRight.longitude,
                            bottomLeft.latitude, 256, 256);

                    try {
                        url = new URL(bbox);
                    }
                    catch (final Exception e) {
                        // A malformed URL becomes an AssertionError, which is an Error and so is
                        // not caught by the IOException handler in getTile.
                        throw new AssertionError(e);
                    }
                }
                return url;
            }

            // Converts tile coordinates to the latitude/longitude of the tile's corner
            protected LatLng xyToLatLng(int xIn, int yIn, int zoomLevelIn) {
                // n is the number of tiles along each axis at this zoom, for example 4 at zoom 2.
                double n = Math.pow(2.0, zoomLevelIn);
                double longitude = xIn * 360.0f / n - 180.0;
                // Inverse Web Mercator: yIn=0 maps to about 85.05 degrees north, yIn=n/2 to the
                // equator and yIn=n to about 85.05 south.
                double latitude = Math.atan(Math.sinh(Math.PI * (1.0 - 2.0f * yIn / n)))
                        * (180.0 / Math.PI);
                return new LatLng(latitude, longitude);
            }
        };
        return tileProvider;
    }
}
