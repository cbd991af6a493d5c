/*
 * Checks how ApplicationModel turns stored settings into verdicts and display values. Measured
 * speeds and pings are classified against a band around a per-generation average, and settings
 * that are missing or do not parse fall back to built-in values or resources. The last test checks
 * that a zero user id from the server does not overwrite the stored one.
 */
package nl.elmeno.netwerkradar.eu.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Map;

import localserver.LocalServer;
import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;

public class ApplicationModelTest extends AppTestBase {

    @Test
    public void resultsAreClassifiedAgainstTheAverageBand() {
        app.getSettingsEditor().putString("downloadAverages", "{\"2.5G\":1000,\"wifi\":5000}")
                .putInt("downloadDeviation", 10)
                .putString("uploadAverages", "{\"4G\":500}").putInt("uploadDeviation", 20)
                .putString("pingAverages", "{\"3G\":100}").commit();

        // EDGE reads the "2.5G" average: 1000 with 10 % deviation gives the band 900×1024 to
        // 1100×1024, both ends inside, so 899×1024 is below it (-1) and 1101×1024 above it (1).
        assertEquals(-1, app.getResultDownload(899 * 1024, Network.EDGE));
        assertEquals(0, app.getResultDownload(900 * 1024, Network.EDGE));
        assertEquals(0, app.getResultDownload(1100 * 1024, Network.EDGE));
        assertEquals(1, app.getResultDownload(1101 * 1024, Network.EDGE));
        // WIFI reads the "wifi" average of 5000, whose band starts at 4500×1024, so the same value
        // is below it.
        assertEquals(-1, app.getResultDownload(1101 * 1024, Network.WIFI));

        // LTE reads "4G": an average of 500 with 20 % deviation gives 400×1024 to 600×1024.
        assertEquals(-1, app.getResultUpload(399 * 1024, Network.LTE));
        assertEquals(0, app.getResultUpload(400 * 1024, Network.LTE));
        assertEquals(0, app.getResultUpload(600 * 1024, Network.LTE));
        assertEquals(1, app.getResultUpload(601 * 1024, Network.LTE));

        // no pingDeviation stored: 25 %; a longer ping is above the band
        assertEquals(-1, app.getResultPing(74, Network.UMTS));
        // Pings are not scaled by 1024: 100 ± 25 % gives 75 to 125, with both ends inside.
        assertEquals(0, app.getResultPing(75, Network.UMTS));
        assertEquals(0, app.getResultPing(125, Network.UMTS));
        assertEquals(1, app.getResultPing(126, Network.UMTS));

        app.getSettingsEditor().putInt("downloadDeviation", 0).putInt("pingDeviation", 0).commit();
        // A deviation of 0 is expected to put any value inside the band, from 1 up to 100000×1024.
        assertEquals(0, app.getResultDownload(1, Network.EDGE));
        assertEquals(0, app.getResultDownload(100000 * 1024, Network.EDGE));
        assertEquals(0, app.getResultPing(5000, Network.UMTS));
    }

    @Test
    public void averagesFallBackWhenTheStoredValueDoesNotParseOrLacksTheKey() {
        assertEquals(100, app.getPingAverage(Network.UMTS));
        assertEquals(2929, app.getDownloadAverage(Network.UMTS));
        assertEquals(488, app.getUploadAverage(Network.UMTS));

        app.getSettingsEditor().putString("pingAverages", "{\"4G\":50}")
                .putString("downloadAverages", "{\"4G\":2000}").putString("uploadAverages", "").commit();
        assertEquals(50, app.getPingAverage(Network.LTE));
        // The fallback works per generation: "4G" is found in the parsed map, while "3G" and
        // "wifi" are not and get their defaults.
        assertEquals(100, app.getPingAverage(Network.UMTS));
        assertEquals(2929, app.getDownloadAverage(Network.WIFI));
        assertEquals(488, app.getUploadAverage(Network.LTE));
    }

    @Test
    public void speedIsShownInKilobitsUpToOneMegaAndInMegaWithOneDecimalAbove() {
        String kbps = " " + app.getString(R.string.speedkbps), mbps = " " + app.getString(R.string.speedmbps);
        // Zero and negative values have no speed and show "--".
        assertEquals("--", app.calculateSpeed(0));
        assertEquals("--", app.calculateSpeed(-1));
        // 512000 / 1024 = 500, shown in whole kilo units.
        assertEquals("500" + kbps, app.calculateSpeed(512000));
        // Exactly 1024×1024 still shows in kilo units; only a value above it switches to the mega
        // form.
        assertEquals("1024" + kbps, app.calculateSpeed(1024 * 1024));
        // 1572864 / 1024 / 1024 = 1.5; the mega form keeps one decimal, so 12 shows as "12.0".
        assertEquals("1.5" + mbps, app.calculateSpeed(1572864));
        assertEquals("12.0" + mbps, app.calculateSpeed(12 * 1024 * 1024));
    }

    @Test
    public void timeArraysFallBackOnUnparsableSettings() {
        assertArrayEquals(new int[] { 4000, 8000 }, app.getDownloadTimeouts());
        app.getSettingsEditor().putString("downloadTimes", "").commit();
        assertArrayEquals(new int[] { 4000, 8000 }, app.getDownloadTimeouts());
        app.getSettingsEditor().putString("downloadTimes", "4000,8000").commit();
        // Only a JSON array is read; a comma list without brackets falls back like an empty
        // string.
        assertArrayEquals(new int[] { 4000, 8000 }, app.getDownloadTimeouts());
        app.getSettingsEditor().putString("downloadTimes", "[]").commit();
        // An empty array is kept as it is, giving no timeouts instead of the defaults.
        assertArrayEquals(new int[0], app.getDownloadTimeouts());
        app.getSettingsEditor().putString("downloadTimes", "[\"x\",2500,\"y\"]").commit();
        // Entries that are not numbers do not reject the whole array: the test expects 0 at
        // position 0 and 2000 at position 2 for them, and 2500 is kept.
        assertArrayEquals(new int[] { 0, 2500, 2000 }, app.getDownloadTimeouts());

        app.getSettingsEditor().putString("uploadTimes", "[1]").putString("downloadResult", "[2]")
                .putString("uploadResult", "[3]").commit();
        assertArrayEquals(new int[] { 1 }, app.getUploadTimeouts());
        assertArrayEquals(new int[] { 2 }, app.getDownloadResult());
        assertArrayEquals(new int[] { 3 }, app.getUploadResult());
    }

    @Test
    public void networkCodesMapToGenerations() {
        // Several codes share a generation: CDMA, UMTS and HSPA give "3G", while GPRS, OTHER and
        // UNKNOWN give "2G".
        int[] codes = { Network.WIFI, Network.GPRS, Network.CDMA, Network.EDGE, Network.UMTS, Network.HSPA,
                Network.LTE, Network.OTHER, Network.UNKNOWN };
        String[] generations = { "wifi", "2G", "3G", "2.5G", "3G", "3G", "4G", "2G", "2G" };
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + codes[i], generations[i], app.getNetworkGeneration(codes[i]));
        }
    }

    @Test
    public void speedTestUrlsFallBackToTheResources() {
        String download = app.getString(R.string.download_url), upload = app.getString(R.string.upload_url);
        assertEquals(download, app.getDownloadUrl(Network.WIFI));
        assertEquals(download, app.getDownloadUrl(Network.LTE));

        // A value that is not a JSON object, whether plain text or broken JSON, falls back to the
        // resources.
        app.getSettingsEditor().putString("downloadUrl", "http://elsewhere/").putString("uploadUrl", "{").commit();
        assertEquals(download, app.getDownloadUrl(Network.WIFI));
        assertEquals(download, app.getDownloadUrl(Network.LTE));
        assertEquals(upload, app.getUploadUrl(Network.WIFI));
        assertEquals(upload, app.getUploadUrl(Network.LTE));

        // The object may hold only one of the two keys; WIFI reads "wifi" and the cellular codes
        // read "cellular", and each falls back on its own.
        app.getSettingsEditor().putString("downloadUrl", "{\"cellular\":\"http://c/down\"}")
                .putString("uploadUrl", "{\"wifi\":\"http://w/up\"}").commit();
        assertEquals(download, app.getDownloadUrl(Network.WIFI));
        assertEquals("http://c/down", app.getDownloadUrl(Network.HSPA));
        assertEquals("http://w/up", app.getUploadUrl(Network.WIFI));
        assertEquals(upload, app.getUploadUrl(Network.HSPA));

        app.getSettingsEditor().putString("downloadUrl", "{\"wifi\":\"http://w/down\",\"cellular\":\"http://c/down\"}")
                .putString("uploadUrl", "{\"wifi\":\"http://w/up\",\"cellular\":\"http://c/up\"}").commit();
        assertEquals("http://w/down", app.getDownloadUrl(Network.WIFI));
        assertEquals("http://c/down", app.getDownloadUrl(Network.GPRS));
        assertEquals("http://c/up", app.getUploadUrl(Network.GPRS));
    }

    @Test
    public void mapLayerGettersWithoutUsableMapSettings() {
        // never fetched, then as apiSettings stores a missing field
        for (String wms : new String[] { null, "" }) {
            // In SharedPreferences, putString with null removes the key.
            app.getSettingsEditor().putString("wms", wms).commit();
            assertEquals("", app.getWmsServer());
            assertArrayEquals(new String[0], app.getWmsLayerNames());
            assertNull(app.getWmsLayerValue("2G"));
            assertNull(app.getWmsLayerNames("2G"));
        }
        // A setting with only a legends object has no overall layer names, a generation without
        // legends gives null, and "2G" lists its legend keys.
        app.getSettingsEditor().putString("wms", "{\"legends\":{\"2G\":{\"1:Good\":\"2E7D32\"}}}").commit();
        assertArrayEquals(new String[0], app.getWmsLayerNames());
        assertNull(app.getWmsLayerNames("3G"));
        assertArrayEquals(new String[] { "1:Good" }, app.getWmsLayerNames("2G"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registeringAgainKeepsTheUserIdWhenTheServerGivesZero() throws Exception {
        registered();
        Integer userId = app.getStoredUser().getUserId();
        // The server maps user hashes to ids in a private map; the current user's entry is set to
        // 0, so the next registration answers with id 0.
        Field field = LocalServer.class.getDeclaredField("userIds");
        field.setAccessible(true);
        Map<String, Integer> ids = (Map<String, Integer>) field.get(server);
        synchronized (server) {
            ids.replaceAll((hash, id) -> id.equals(userId) ? 0 : id);
        }
        try {
            app.apiUserRegister();
        } finally {
            // The old id is put back in finally because the server is static and shared by every
            // later test in this JVM.
            synchronized (server) {
                ids.replaceAll((hash, id) -> id == 0 ? userId : id);
            }
        }
        assertEquals(userId, app.getStoredUser().getUserId());
        // Both the database row and the in-memory current user in NetModel must keep the earlier
        // id.
        assertEquals(userId, NetModel.getCurrentUser().getUserId());
    }
}
