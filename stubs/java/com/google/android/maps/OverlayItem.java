// Stand-in for Google Maps API v1 com.google.android.maps.OverlayItem: a marker's point and snippet.
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint point;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getSnippet() {
        return snippet;
    }
}
