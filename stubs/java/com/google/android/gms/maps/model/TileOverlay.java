// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.TileOverlay: a tile layer on
// the map, with its provider and z-index.
package com.google.android.gms.maps.model;

public class TileOverlay {
    private final TileProvider tileProvider;
    private float zIndex;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}
