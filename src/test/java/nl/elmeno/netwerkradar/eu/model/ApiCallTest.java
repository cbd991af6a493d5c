/*
 * Tests ApiCall and the scan upload against the local server. It checks the request hash, reads
 * back what the server stored to verify the JSON of a wifi scan and a cell scan, and shows that
 * refused scans stay unsynced until a registered user sends them again.
 */
package nl.elmeno.netwerkradar.eu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Map;

import localserver.LocalServer;
import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;

import org.json.JSONObject;
import org.junit.Test;

public class ApiCallTest extends AppTestBase {

    /** The scan body the server stand-in stored under its server id. */
    @SuppressWarnings("unchecked")
    private static JSONObject stored(int serverId) throws Exception {
        // The server keeps received scans in a private map keyed by server id, so reflection reads
        // it, under the server's monitor as the other tests also use.
        Field scans = LocalServer.class.getDeclaredField("scans");
        scans.setAccessible(true);
        synchronized (server) {
            return ((Map<Integer, JSONObject>) scans.get(server)).get(serverId);
        }
    }

    /**
     * Builds a complete scan; only the network code differs, and it decides between the wifi and
     * the cell details and sets the network name.
     */
    private static Scan scan(int networkDescriptionId) throws Exception {
        Scan scan = new Scan();
        scan.setType("scan");
        scan.setNetworkDescriptionId(networkDescriptionId);
        scan.setNetworkDescription(networkDescriptionId == Network.WIFI ? "WIFI" : "HSPA");
        scan.setProviderId("20416");
        scan.setDateCreated(1700000000000L);
        scan.setLat(52.37);
        scan.setLng(4.89);
        scan.setAccuracy(12.9);
        scan.setSurroundings(2);
        scan.setBackgroundScan(true);
        scan.setRating(4);
        scan.setSsid("HomeNet");
        scan.setBssid("00:11:22:33:44:55");
        scan.setCid(4321);
        scan.setLac(55);
        scan.setSignalStrength(-71);
        scan.setPings("[20,30]");
        scan.addDownload(1000, 250000);
        return scan;
    }

    @Test
    public void hashIsSha256OfTimeSecretAndDataInLowerCaseHex() throws Exception {
        String data = "{\"userId\":7,\"lang\":\"en\"}";
        // Computes the expected hash independently: SHA-256 over timestamp, API secret and body,
        // joined in that order and written as lower-case hex.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("1700002800" + app.getString(R.string.api_secret) + data).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), ApiCall.getHash(app, 1700002800L, data));
    }

    @Test
    public void scansAreSentWithTheirWifiOrCellDetailsAndMarkedSynced() throws Exception {
        registered();
        Scan wifi = scan(Network.WIFI), cell = scan(Network.HSPA);
        app.addScan(wifi);
        app.addScan(cell);
        app.apiScanSend();

        Scan wifiRow = app.getScan(wifi.getId()), cellRow = app.getScan(cell.getId());
        // Both rows must be marked synced and must carry the server's id, which then finds the
        // stored JSON.
        assertTrue(wifiRow.isSynced() && cellRow.isSynced());
        JSONObject w = stored(wifiRow.getServerId()), c = stored(cellRow.getServerId());

        assertEquals(wifi.getId(), w.getInt("id"));
        // A wifi scan is sent with netcode "0" instead of the provider id, and it carries only a
        // wifi block.
        assertEquals("0", w.getString("netcode"));
        assertEquals("HomeNet", w.getJSONObject("wifi").getString("ssid"));
        assertEquals("00:11:22:33:44:55", w.getJSONObject("wifi").getString("bssid"));
        assertFalse(w.has("cell"));
        assertEquals("WIFI", w.getString("connection"));

        assertEquals(cell.getId(), c.getInt("id"));
        // A cell scan sends the provider id as its netcode and the signal strength under rssi.
        assertEquals("20416", c.getString("netcode"));
        assertEquals(4321, c.getJSONObject("cell").getInt("cid"));
        assertEquals(55, c.getJSONObject("cell").getInt("lac"));
        assertEquals(-71, c.getJSONObject("cell").getInt("rssi"));
        assertFalse(c.has("wifi"));

        // The date is sent as local-time text in the same pattern that Dates parses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1700000000000L), c.getString("date"));
        assertEquals(52.37, c.getJSONObject("location").getDouble("lat"), 1e-9);
        // An accuracy of 12.9 arrives as 12, so it is cut off, not rounded.
        assertEquals(12, c.getJSONObject("location").getInt("acc"));
        // The stored pings string is sent as a JSON array, not as a quoted string.
        assertEquals("[20,30]", c.getJSONArray("pings").toString());
        assertEquals(250000, c.getJSONArray("downloads").getJSONObject(0).getInt("size"));
        // Surroundings code 2 is sent as its name "Car", and a background scan as 1.
        assertEquals("Car", c.getString("surrounding"));
        assertEquals(1, c.getInt("background"));
        assertEquals(4, c.getInt("satisfaction"));
        assertEquals(app.getStoredUser().getUserId().intValue(), c.getInt("userId"));
    }

    @Test
    public void scansTheServerRefusesWaitForTheNextSend() throws Exception {
        // A user the server does not know, written straight into the database so that no
        // registration call takes place.
        User stranger = new User();
        stranger.setUserId(999999);
        stranger.setUserHash("unknown");
        stranger.setPhoneNr("0600000000");
        stranger.setProviderId("20416");
        stranger.setType("Phone");
        new DataProvider(app).addUser(stranger);
        Scan cell = scan(Network.HSPA);
        app.addScan(cell);

        app.apiScanSend();

        Scan row = app.getScan(cell.getId());
        // The refused scan keeps server id 0 and stays unsynced, so the next send picks it up
        // again.
        assertFalse(row.isSynced());
        assertEquals(0, row.getServerId());

        registered();
        app.apiScanSend();
        assertTrue(app.getScan(cell.getId()).isSynced());
        assertEquals(cell.getId(), stored(app.getScan(cell.getId()).getServerId()).getInt("id"));
    }
}
