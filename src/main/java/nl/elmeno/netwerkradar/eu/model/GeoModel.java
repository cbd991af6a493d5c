/*
 * Keeps one process-wide best location fix and converts between Android Location, LatLng and Maps
 * GeoPoint coordinates. initialize or any register overload creates the shared LocationManager.
 * initialize seeds bestLocation from the last known fix of each enabled provider, keeping a
 * candidate only if isBetterLocation accepts it, while setLocation overwrites it without any
 * check. Registered listeners get updates from the system, and unregister does nothing until the
 * manager exists. getLatLng and getGeoPoint read the shared fix; the distance, offset and string
 * helpers work only on their arguments.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.List;

public class GeoModel {
  private static LocationManager locationManager = null;

  private static Location bestLocation = null;

  /**
   * Two minutes in milliseconds (120000), compared in isBetterLocation against differences of
   * Location.getTime values.
   */
  private static final int TIMEOUT = 2 * 60 * 1000; // two minutes

  /**
   * Any exception from the service lookup or the provider queries is only logged, and bestLocation
   * keeps whatever it held when the exception was thrown.
   */
  public static final void initialize(Context context) {
    try {
      if (locationManager == null)
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      List<String> providers = locationManager.getProviders(true);

      for (String provider : providers) {
        Location location = locationManager.getLastKnownLocation(provider);
        // Providers without a cached fix return null and are skipped; each accepted fix becomes
        // the reference that later providers are judged against.
        if (location != null && isBetterLocation(location)) {
          bestLocation = location;
        }
      }
    } catch (Exception e) {
      Log.w("NetRadar", "can't initialize locationmanager");
    }
  }

  /**
   * Scales degrees to the integer microdegrees GeoPoint stores, truncating toward zero, so
   * latitude 52.3705 becomes 52370500. A null location yields 0,0 rather than null.
   */
  public static final GeoPoint locationToPoint(Location loc) {
    GeoPoint retval = null;

    if (loc != null) {
      retval = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
    } else {
      retval = new GeoPoint(0, 0);
    }

    return retval;
  }

  /**
   * Same microdegree conversion from a LatLng's lat and lng fields, also giving 0,0 for null.
   */
  public static final GeoPoint LatLngToPoint(LatLng loc) {
    GeoPoint retval = null;

    if (loc != null) {
      retval = new GeoPoint((int) (loc.lat * 1E6), (int) (loc.lng * 1E6));
    } else {
      retval = new GeoPoint(0, 0);
    }

    return retval;
  }

  public static final GeoPoint LatLngToPoint(double lat, double lng) {
    return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
  }

  /**
   * Replaces the fix unconditionally, skipping the isBetterLocation filter that initialize
   * applies.
   */
  public static final void setLocation(Location location) {
    bestLocation = location;
  }

  public static final Location getLocation() {
    return bestLocation;
  }

  /**
   * Null until a fix has been set; otherwise a new LatLng built from the current fix.
   */
  public static final LatLng getLatLng() {
    return bestLocation != null ? new LatLng(bestLocation.getLatitude(), bestLocation
        .getLongitude()) : null;
  }

  /**
   * Gives 0,0 rather than null when no fix is known, through locationToPoint.
   */
  public static final GeoPoint getGeoPoint() {
    return locationToPoint(bestLocation);
  }

  public static final GeoPoint geoPointDelta(GeoPoint location, double delta) {
    return geoPointDelta(location, delta, delta);
  }

  /**
   * Offsets are in degrees and are converted to microdegrees before adding, so a delta of 0.01
   * adds 10000 to the stored value; the sum is used as is.
   */
  public static final GeoPoint geoPointDelta(GeoPoint location, double deltaLatitude,
      double deltaLongitude) {
    int latitude = location.getLatitudeE6() + (int) (deltaLatitude * 1E6);
    int longitude = location.getLongitudeE6() + (int) (deltaLongitude * 1E6);

    return new GeoPoint(latitude, longitude);
  }

  /**
   * Fills the three slots of Location.distanceBetween: distance in metres, initial bearing and
   * final bearing.
   */
  public static final float[] getDistanceBetween(Location a, Location b) {
    float[] results = new float[3];

    Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(),
        results);

    return results;
  }

  public static final float[] getDistanceBetween(LatLng a, LatLng b) {
    float[] results = new float[3];

    Location.distanceBetween(a.lat, a.lng, b.lat, b.lng, results);

    return results;
  }

  /**
   * The Context passed in must itself implement LocationListener; the cast runs before any try
   * block, so otherwise a ClassCastException reaches the caller.
   */
  public static final boolean register(Context app) {
    return GeoModel.register(app, (LocationListener) app);
  }

  public static final boolean register(Context app, String providerName) {
    return GeoModel.register(app, (LocationListener) app, providerName);
  }

  /**
   * Defaults to the network provider and then, through the next overload, to updates at most every
   * 1000 ms or 5 metres.
   */
  public static final boolean register(Context app, LocationListener listener) {
    return GeoModel.register(app, listener, LocationManager.NETWORK_PROVIDER);
  }

  public static final boolean register(Context app, LocationListener listener, String providerName) {
    return GeoModel.register(app, listener, providerName, 1000, 5);
  }

  /**
   * Creates the shared manager if initialize has not. Returns true whenever no exception occurs,
   * even when the provider is disabled and nothing was requested; an exception is logged and gives
   * false.
   */
  public static final boolean register(Context app, LocationListener listener, String providerName,
      long time, float distance) {

    if (locationManager == null)
      locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    try {
      if (locationManager.isProviderEnabled(providerName)) {
        locationManager.requestLocationUpdates(providerName, time, distance, listener);
      }

      return true;

    } catch (Exception e) {
      Log.w("NetRadar", "Error registering GeoModel: " + e.getMessage());

      return false;
    }
  }

  public static final void unregister(LocationListener listener) {
    if (locationManager != null)
      locationManager.removeUpdates(listener);
  }

  /**
   * Decides whether a candidate should replace bestLocation, by age first and then by accuracy.
   * Example: a fix 30 s newer with accuracy 15.7 against 15.2 gives accuracyDelta (int) 0.5 = 0,
   * so it is not less accurate and is accepted because it is newer.
   */
  public static final boolean isBetterLocation(Location location) {
    if (bestLocation == null) {
      // A new location is always better than no location
      return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - bestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > TIMEOUT;
    boolean isSignificantlyOlder = timeDelta < -TIMEOUT;
    boolean isNewer = timeDelta > 0;

    // If it's been more than two minutes since the current location, use the
    // new location
    // because the user has likely moved
    if (isSignificantlyNewer) {
      return true;
      // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - bestLocation.getAccuracy());
    // The int cast truncates, so accuracy differences under one metre count as neither better nor
    // worse; only more than 200 metres worse counts as significantly less accurate.
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = isSameProvider(location.getProvider(),
        bestLocation.getProvider());

    // Determine location quality using a combination of timeliness and
    // accuracy
    if (isMoreAccurate)
      return true;
    else if (isNewer && !isLessAccurate)
      return true;
    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
      return true;

    // Also reached by a fix with the same time that is not more accurate, since isNewer needs a
    // strictly later time.
    return false;
  }

  /**
   * Two null provider names count as the same provider.
   */
  public static final boolean isSameProvider(String provider1, String provider2) {
    if (provider1 == null)
      return provider2 == null;
    return provider1.equals(provider2);
  }

  /**
   * Appends N for zero and positive values and S for negative ones to the unsigned text from
   * degreesToString.
   */
  public static final String latitudeToString(double degrees) {
    String output = GeoModel.degreesToString(degrees);

    if (degrees >= 0)
    {
      output += " N";
    }
    else
    {
      output += " S";
    }

    return output;
  }

  /**
   * Same as latitudeToString, with E for zero and positive values and W for negative ones.
   */
  public static final String longitudeToString(double degrees) {
    String output = GeoModel.degreesToString(degrees);

    if (degrees >= 0)
    {
      output += " E";
    }
    else
    {
      output += " W";
    }

    return output;
  }

  /**
   * Splits the absolute value into floored degrees, minutes and seconds, so the sign is dropped
   * and seconds are truncated. Example: 52.3705 gives 52 degrees, floor(22.23) = 22 minutes and
   * floor(13.8) = 13 seconds, printed as 52°22'13" with minutes and seconds padded to two digits.
   */
  public static final String degreesToString(double degrees) {
    String output = "";
    double absDegrees = Math.abs(degrees);

    int wholeDegrees = (int) Math.floor(absDegrees);
    int wholeMinutes = (int) Math.floor((absDegrees - wholeDegrees) * 60);
    int wholeSeconds = (int) Math.floor((absDegrees - wholeDegrees - wholeMinutes * 1.0 / 60) * 3600);

    output += wholeDegrees + "\u00b0";

    if (wholeMinutes != 0)
    {
      output += String.format("%02d", wholeMinutes) + "'";
    }
    else
    {
      output += "00'";
    }

    if (wholeSeconds != 0)
    {
      output += String.format("%02d", wholeSeconds) + "\"";
    }
    else
    {
      output += "00\"";
    }
    return output;
  }

}
