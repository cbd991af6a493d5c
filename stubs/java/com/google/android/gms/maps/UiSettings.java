// Stand-in for Google Maps Android API v2 com.google.android.gms.maps.UiSettings: the settings do nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
