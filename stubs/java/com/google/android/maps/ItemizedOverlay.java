// Stand-in for Google Maps API v1 com.google.android.maps.ItemizedOverlay: draws nothing; populate() takes
// the items from createItem, and a tap on the map goes to onTap(index) of the nearest item within a tenth
// of the visible span.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items = new ArrayList<Item>();

    /**
     * defaultMarker is ignored; the real overlay draws items with it.
     */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        marker.setBounds(-w / 2, -marker.getIntrinsicHeight(), w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Empty here; the real overlay records the focused item.
     */
    protected void setLastFocusedIndex(int lastFocusedIndex) {
    }

    protected int getIndexToDraw(int drawingOrder) {
        return drawingOrder;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            GeoPoint q = items.get(i).getPoint();
            long dLat = Math.abs((long) q.getLatitudeE6() - p.getLatitudeE6());
            long dLng = Math.abs((long) q.getLongitudeE6() - p.getLongitudeE6());
            if (dLat <= mapView.getLatitudeSpan() / 10 && dLng <= mapView.getLongitudeSpan() / 10 && dLat + dLng < bestDistance) {
                best = i;
                bestDistance = dLat + dLng;
            }
        }
        return best >= 0 && onTap(best);
    }
}
