// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.model.Marker: a placed marker's
// title, position and icon.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        position = options.getPosition();
        icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
