// Stand-in for Google Maps API v1 com.google.android.maps.MapView: draws nothing; keeps center, zoom and
// overlays. Spans follow from zoom and view size (360 degrees per 256 << zoom pixels, 256 pixels while
// not laid out); a tap (touch up) goes to the overlays, topmost first, at the point under the finger.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getLatitudeSpan() {
        return (int) (pixels(getHeight()) * e6PerPixel());
    }

    public int getLongitudeSpan() {
        return (int) (pixels(getWidth()) * e6PerPixel());
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public Projection getProjection() {
        return new Projection() {
            public GeoPoint fromPixels(int x, int y) {
                return new GeoPoint(center.getLatitudeE6() + (int) ((pixels(getHeight()) / 2 - y) * e6PerPixel()),
                        center.getLongitudeE6() + (int) ((x - pixels(getWidth()) / 2) * e6PerPixel()));
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private double e6PerPixel() {
        return 360e6 / (256L << zoom);
    }

    private static int pixels(int size) {
        return size > 0 ? size : 256;
    }
}
