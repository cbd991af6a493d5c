// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.CameraUpdate: a target and a zoom
// (NaN keeps the map's zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
