/*
 * A MapView that reloads scan markers once the map has stopped moving. Each layout pass reports a
 * move and reschedules a delayed stop callback on a one-thread executor. The callback fires only
 * after STOP_TIMER_DELAY passes with no new layout. MoveListener then fetches scans from
 * DataProvider: unbounded the first time, afterwards limited to the visible span. An AsyncTask
 * sorts the scans into three marker overlays by result and swaps them onto the map. The first
 * result also sets zoom and center once, which zoomedOnLocation records. Tapping a marker opens
 * ScanDetailsTab with the scan id kept in the marker's snippet.
 */
package nl.elmeno.netwerkradar.eu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.DataProvider;
import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.values.ScanResult;
import nl.elmeno.netwerkradar.eu.tab.ScanDetailsTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListMapTab;

public class ExtendedMapView extends MapView {

    /**
     * Set through setParent. It serves as the Intent source in onTap and is passed to
     * DataProvider.getInstance for every fetch.
     */
    private ScanListMapTab maptab;
    /**
     * Optional center set through setMapPoint. When present, the first zoom centers on it instead
     * of on the scans' midpoint.
     */
    private GeoPoint point;
    private OnMoveListener mOnMoveListener;
    /**
     * The pending stop callback. Each layout cancels it and replaces it, so only the callback from
     * the last layout in a burst runs.
     */
    private Future<?> mStoppedMovingFuture;
    private ScheduledThreadPoolExecutor mExecutor;
    /**
     * Debounce delay in milliseconds. It is also the executor's idle keep-alive time.
     */
    private static final long STOP_TIMER_DELAY = 1500; // time in ms

    /**
     * False until the first batch of markers is placed. It decides between an unbounded and a
     * bounded fetch, and whether the camera is moved.
     */
    private boolean zoomedOnLocation = false;

    /**
     * Runs on the executor thread, not the UI thread. It reports move=true, which is the only
     * value that makes MoveListener load scans.
     */
    private Runnable onMoveStop = new Runnable() {
        public void run() {
            if (mOnMoveListener != null) {
                mOnMoveListener.onMove(ExtendedMapView.this, getMapCenter(), true);
            }
        }
    };

    public ExtendedMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize executor service and mapview movement listener; its thread ends when idle,
        // so it does not keep this view alive
        mExecutor = new ScheduledThreadPoolExecutor(1);
        mExecutor.setKeepAliveTime(STOP_TIMER_DELAY, TimeUnit.MILLISECONDS);
        mExecutor.allowCoreThreadTimeOut(true);
        // Set in the constructor, so onLayout has a listener from the first layout on.
        mOnMoveListener = new MoveListener();

        // Initialize Model
        GeoModel.initialize(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Als de kaart nog niet helemaal is geladen kan er een null-exception gegooid worden.
        try {
            return super.onTouchEvent(ev);
        } catch (NullPointerException npe) {
            Log.e("mapview", "exception: " + npe);
        }
        // Reached only after a NullPointerException was caught. The event is reported as consumed.
        return true;
    }

    public void setParent(ScanListMapTab parent) {
        this.maptab = parent;
    }

    public void setMapPoint(GeoPoint p) {
        point = p;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Debounce. Suppose layouts come at 0, 500 and 1200 ms. The first two futures are
        // cancelled, and only the one scheduled at 1200 ms runs, at 2700 ms. cancel(false) does
        // not interrupt a callback that is already running.
        if (mOnMoveListener != null) {
            mOnMoveListener.onMove(this, getMapCenter(), false);
            if (mStoppedMovingFuture != null) {
                mStoppedMovingFuture.cancel(false);
            }
            mStoppedMovingFuture = mExecutor.schedule(onMoveStop, STOP_TIMER_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Marker overlay backed by a plain list. populate() is called after each change so
     * ItemizedOverlay reads the items again through size() and createItem().
     */
    private class MapOverlay extends ItemizedOverlay<OverlayItem> {

        private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        private Context mContext;

        public MapOverlay(Drawable defaultMarker, Context context) {
            // boundCenterBottom anchors each marker at its bottom center, so the tip of the pin
            // sits on the point.
            super(boundCenterBottom(defaultMarker));
            this.mContext = context;
            setLastFocusedIndex(-1);
            // Populating the still-empty list makes the overlay usable before the first marker is
            // added.
            populate();
        }

        public void addMarker(OverlayItem cheqin) {
            items.add(cheqin);
            setLastFocusedIndex(-1);
            populate();
        }
        
        public int size() {
            return items.size();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Forces the shadow flag to false, so no marker shadow is drawn.
            super.draw(canvas, mapView, false);
        }

        /**
         * Guards the internal overlay drawing code against exceptions.
         * If the superclass throws, index 0 is returned instead.
         *
         * @param drawingOrder
         * @return the index to draw, or 0 on failure
         */
        @Override
         protected int getIndexToDraw(int drawingOrder) {
            // Stays 0 when the superclass throws, so drawing falls back to the first item.
            int i = 0;
            try {
                i = super.getIndexToDraw(drawingOrder);
            } catch (Exception e) {
                // do nothing
            }
            return i;
         }

        @Override
        protected boolean onTap(int i) {
            final OverlayItem item = getItem(i);
            
            // Item might have been changed, so check if it is not null.
            if (item != null) {
                // If the context is a ScanListMapTab, fire an intent for the ScanDetailTab.
                if (mContext instanceof ScanListMapTab) {
                    Intent intent = new Intent(maptab, ScanDetailsTab.class);
                    // The snippet holds the scan id as text, written in doInBackground, and is
                    // parsed back to an Integer here. If mContext is not a ScanListMapTab, the tap
                    // does nothing but is still reported as handled.
                    intent.putExtra("scanId", Integer.valueOf(item.getSnippet()));
                    ((ScanListMapTab) mContext).nextActivity(intent, false);
                }
            }
            
            return true;
        }
    }

    /**
     * Ignores move=false calls, which come on every layout. It loads only when the stop callback
     * reports move=true.
     */
    private class MoveListener implements OnMoveListener {

        @Override
        public void onMove(MapView mapView, GeoPoint center, boolean move) {
            if (move) {
                // A new task is created for each stop. Fields filled in doInBackground are read
                // back in onPostExecute.
                class MapTask extends AsyncTask<ArrayList<Scan>, Void, String> {

                    private ArrayList<Scan> scans;
                    private MapOverlay goodOverlay, badOverlay, noConnectionOverlay;
                    /**
                     * Bounds start at the opposite extremes, so the first scan sets both the
                     * minimum and the maximum.
                     */
                    private int minLatitude = Integer.MAX_VALUE;
                    private int maxLatitude = Integer.MIN_VALUE;
                    private int minLongitude = Integer.MAX_VALUE;
                    private int maxLongitude = Integer.MIN_VALUE;

                    @Override
                    protected String doInBackground(ArrayList<Scan>... params) {
                        // This reload's own overlays are built here. The map's overlays are only
                        // cleared and replaced in onPostExecute, on the UI thread.
                        badOverlay = new MapOverlay(getResources().getDrawable(R.drawable.marker_bad), getContext());
                        goodOverlay = new MapOverlay(getResources().getDrawable(R.drawable.marker_good), getContext());
                        noConnectionOverlay = new MapOverlay(getResources().getDrawable(R.drawable.marker_no_connection), getContext());

                        // The list fetched by MoveListener. A null list or an empty one leaves all
                        // three overlays empty.
                        scans = params[0];
                        if (scans != null) {
                            int l = scans.size();
                            if (l > 0) {
                                for (int i = l - 1; i >= 0; i--) {
                                    Scan scan = scans.get(i);
                                    if (scan != null) {
                                        OverlayItem item = new OverlayItem(scan.getGeoPoint(), "", ""+scan.getId());

                                        // Degrees to whole microdegrees, truncated by the cast.
                                        // For example, 52.1 gives 52100000, the unit GeoPoint
                                        // uses.
                                        int lat = (int) (scan.getLat() * 1e6);
                                        int lon = (int) (scan.getLng() * 1e6);
                                        maxLatitude = Math.max(lat, maxLatitude);
                                        minLatitude = Math.min(lat, minLatitude);
                                        maxLongitude = Math.max(lon, maxLongitude);
                                        minLongitude = Math.min(lon, minLongitude);
                                        // A failed result has no connection, bad and mediocre
                                        // count as bad, and any other id means good.
                                        switch (scan.getResultId()) {
                                            case ScanResult.FAIL:
                                                noConnectionOverlay.addMarker(item);
                                                break;
                                            case ScanResult.BAD:
                                            case ScanResult.MEDIOCRE:
                                                badOverlay.addMarker(item);
                                                break;
                                            default:
                                                goodOverlay.addMarker(item);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(String r) {
                        // Clears every overlay on the map, then adds back only the non-empty ones.
                        // They go in the order no-connection, bad, good, so good markers are drawn
                        // last.
                        mapView.getOverlays().clear();
                        if (noConnectionOverlay.size() > 0) {
                            mapView.getOverlays().add(noConnectionOverlay);
                        }
                        if (badOverlay.size() > 0) {
                            mapView.getOverlays().add(badOverlay);
                        }
                        if (goodOverlay.size() > 0) {
                            mapView.getOverlays().add(goodOverlay);
                        }
                        // The camera moves only on the first result. Later reloads keep whatever
                        // position the user chose.
                        if (!zoomedOnLocation) {
                            MapController mc = mapView.getController();
                            GeoPoint p = GeoModel.getGeoPoint();
                            if (scans.isEmpty()) {
                                if (p != null) { // There is a point at which you can place the map
                                    // No scans but a known location: zoom level 14, centered on
                                    // the point from setMapPoint or, failing that, the GeoModel
                                    // location.
                                    mc.setZoom(14);
                                    if (point == null) {
                                        point = GeoModel.getGeoPoint();
                                    }
                                    if (point != null) {
                                        mc.setCenter(point);
                                    }
                                } else { // Show a wide view centered on Europe
                                    // 30000000 microdegrees is 30 degrees in each direction,
                                    // centered at 50 degrees north, 0 east.
                                    mc.zoomToSpan(30000000, 30000000);
                                    mc.setCenter(new GeoPoint(50000000, 0));
                                }
                            } else { // Zoom to span
                                int latRange = Math.abs(maxLatitude - minLatitude);
                                int lngRange = Math.abs(maxLongitude - minLongitude);
                                // A single scan, or several at one spot, leaves both ranges 0.
                                // Zoom level 15 is used instead of a span. For scans at 52.0 and
                                // 52.2 degrees latitude, latRange is 200000.
                                if (latRange == 0 && lngRange == 0) {
                                    mc.setZoom(15);
                                } else {
                                    mc.zoomToSpan(latRange, lngRange);
                                }
                                if (point != null) {
                                    mc.setCenter(point);
                                } else {
                                    // Midpoint of the bounds. For example, (52000000 + 52200000) /
                                    // 2 gives latitude 52100000.
                                    mc.setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
                                }
                            }

                            // From now on, stops fetch only within the visible span and leave the
                            // camera alone.
                            zoomedOnLocation = true;
                        }
                        // Requests a redraw so the swapped overlays appear.
                        mapView.postInvalidate();
                    }
                }
                // Retrieve the markers to be placed on the map. On first load fetch without bounds, afterwards only within the visible span.
                if (!zoomedOnLocation) {
                    new MapTask().execute(DataProvider.getInstance(maptab).getScans(false, 30, null, null));
                } else {
                    // Visible bounds are the center plus or minus half the span. A center latitude
                    // of 52000000 with a span of 200000 gives 51900000 to 52100000. The first
                    // GeoPoint takes the lower latitude and longitude.
                    int lat1 = mapView.getMapCenter().getLatitudeE6() - mapView.getLatitudeSpan() / 2;
                    int lat2 = mapView.getMapCenter().getLatitudeE6() + mapView.getLatitudeSpan() / 2;
                    int lng1 = mapView.getMapCenter().getLongitudeE6() - mapView.getLongitudeSpan() / 2;
                    int lng2 = mapView.getMapCenter().getLongitudeE6() + mapView.getLongitudeSpan() / 2;
                    GeoPoint lefTop = new GeoPoint(lat1, lng1);
                    GeoPoint rightBottom = new GeoPoint(lat2, lng2);
                    new MapTask().execute(DataProvider.getInstance(maptab).getScans(false, 30, lefTop, rightBottom));
                }

            }
        }
    }

    /**
     * Called with move=false on every layout, and with move=true once the map has been still for
     * STOP_TIMER_DELAY.
     */
    public interface OnMoveListener {

        public void onMove(MapView mapView, GeoPoint center, boolean move);
    }
}
