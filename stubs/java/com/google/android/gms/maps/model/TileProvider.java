// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.TileProvider: gives the map's
// image tiles; NO_TILE means there is none at that place.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
