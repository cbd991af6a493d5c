// Stand-in for Google Maps API v1 com.google.android.maps.Projection: screen pixels to map points.
package com.google.android.maps;

public interface Projection {

    GeoPoint fromPixels(int x, int y);
}
