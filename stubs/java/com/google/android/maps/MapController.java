// Stand-in for Google Maps API v1 com.google.android.maps.MapController: moves its MapView (zoom 1..21).
package com.google.android.maps;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setZoom(int zoom) {
        map.zoom = Math.max(1, Math.min(21, zoom));
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
    }

    /** Takes the closest zoom whose spans hold the given ones. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        map.zoom = 21;
        while (map.zoom > 1 && (map.getLatitudeSpan() < latSpanE6 || map.getLongitudeSpan() < lonSpanE6)) {
            map.zoom--;
        }
    }
}
