/*
 * Converts GeoPoint microdegrees back to float degrees and finds the map coordinates of the
 * top-left and bottom-right pixels of a view, returned in that order.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.graphics.Canvas;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;

public class MapUtils {

  public static float longitude(GeoPoint point) {
    return (float) (point.getLongitudeE6() / 1E6);
  }

  public static float latitude(GeoPoint point) {
    return (float) (point.getLatitudeE6() / 1E6);
  }

  public static GeoPoint[] getCornerCoordinates(Projection projection, Canvas canvas) {
    GeoPoint[] corners =
        {projection.fromPixels(0, 0),
            projection.fromPixels(canvas.getWidth() - 1, canvas.getHeight() - 1)};

    return corners;
  }

  /**
   * Takes height before width, the reverse of the fromPixels argument order, so callers pass
   * height, width.
   */
  public static GeoPoint[] getCornerCoordinates(Projection projection, int height, int width) {
    GeoPoint[] corners =
        {projection.fromPixels(0, 0),
            projection.fromPixels(width - 1, height - 1)};

    return corners;
  }

}
