/*
 * Tests two groups of static GeoModel methods. `isBetterLocation` compares a candidate location
 * with the one stored by `setLocation`, weighing age, accuracy and provider. The formatters turn
 * decimal degrees into degrees, minutes and seconds, with N/S or E/W added for latitude and
 * longitude.
 */
package nl.elmeno.netwerkradar.eu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import nl.elmeno.netwerkradar.eu.AppTestBase;

import org.junit.Test;

public class GeoModelTest extends AppTestBase {

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Before any location is stored, any candidate wins, even one with 5000 m accuracy. Once a GPS
     * location at t with 50 m accuracy is stored: more than 120000 ms newer always wins and more
     * than 120000 ms older always loses; exactly 120000 ms either way goes on to the accuracy
     * checks. A newer location wins if it is not less accurate, or, from the same provider, if it
     * is at most 200 m less accurate (250 wins, 251 loses). An equal time or older time with equal
     * accuracy loses.
     */
    @Test
    public void betterLocationWeighsAgeAccuracyAndProvider() {
        String gps = LocationManager.GPS_PROVIDER, net = LocationManager.NETWORK_PROVIDER;
        long t = 1000000000L;
        assertTrue(GeoModel.isBetterLocation(fix(net, 0, 5000)));

        GeoModel.setLocation(fix(gps, t, 50));
        assertTrue(GeoModel.isBetterLocation(fix(net, t + 120001, 5000)));
        assertFalse(GeoModel.isBetterLocation(fix(net, t + 120000, 251)));
        assertFalse(GeoModel.isBetterLocation(fix(gps, t - 120001, 1)));
        assertTrue(GeoModel.isBetterLocation(fix(net, t - 120000, 10)));
        assertTrue(GeoModel.isBetterLocation(fix(net, t + 1, 50)));
        assertFalse(GeoModel.isBetterLocation(fix(gps, t, 50)));
        assertFalse(GeoModel.isBetterLocation(fix(gps, t - 1, 50)));
        assertTrue(GeoModel.isBetterLocation(fix(gps, t + 1, 250)));
        assertFalse(GeoModel.isBetterLocation(fix(gps, t + 1, 251)));
        assertFalse(GeoModel.isBetterLocation(fix(net, t + 1, 51)));
    }

    @Test
    public void degreesAreWrittenAsDegreesMinutesSeconds() {
        // Minutes and seconds are truncated, not rounded. For 4.891: 0.891 × 60 = 53.46 minutes,
        // and 0.46 × 60 = 27.6 seconds, shown as 27. For 5.003: 0.18 minutes, which is 10.8
        // seconds, shown as 10. The sign is dropped.
        assertEquals("52\u00b030'00\"", GeoModel.degreesToString(52.5));
        assertEquals("4\u00b053'27\"", GeoModel.degreesToString(4.891));
        assertEquals("4\u00b053'27\"", GeoModel.degreesToString(-4.891));
        assertEquals("0\u00b000'00\"", GeoModel.degreesToString(0));
        assertEquals("5\u00b000'10\"", GeoModel.degreesToString(5.003));
        // Latitude and longitude get a hemisphere letter instead of a sign; zero latitude counts
        // as N.
        assertEquals("33\u00b030'00\" S", GeoModel.latitudeToString(-33.5));
        assertEquals("0\u00b000'00\" N", GeoModel.latitudeToString(0));
        assertEquals("0\u00b030'00\" W", GeoModel.longitudeToString(-0.5));
        assertEquals("4\u00b053'27\" E", GeoModel.longitudeToString(4.891));
    }
}
