/*
 * Checks that scans, disruptions, maintenance items, news and users survive a round trip through
 * DataProvider storage. Some tests go through the `app` object from AppTestBase and others through
 * a fresh `DataProvider(app)`, and rows added one way are read back the other way. Scan tests pin
 * down the query order (newest first), the row limit, the bounding box and the synced filter.
 * Disruption and maintenance tests also check that the API refresh calls replace whatever rows
 * were stored before. Each test builds its own rows and reads back the ids the store assigned to
 * them.
 */
package nl.elmeno.netwerkradar.eu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;
import nl.elmeno.netwerkradar.eu.model.entity.Maintenance;
import nl.elmeno.netwerkradar.eu.model.entity.News;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;

import org.json.JSONObject;
import org.junit.Test;

public class DataProviderTest extends AppTestBase {

    /**
     * Builds an unsaved EDGE cell scan that differs only in creation time, position and synced
     * flag, so query tests can tell rows apart by those three values.
     */
    private static Scan scan(long created, double lat, double lng, boolean synced) {
        Scan scan = new Scan();
        scan.setType("cell");
        scan.setNetworkDescription("EDGE");
        scan.setNetworkDescriptionId(Network.EDGE);
        scan.setDateCreated(created);
        scan.setLat(lat);
        scan.setLng(lng);
        scan.setSynced(synced);
        return scan;
    }

    /**
     * Keeps the list order, so the assertions that use it check the order the query returns rows
     * in, not just which rows it returns.
     */
    private static List<Integer> ids(List<Scan> scans) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Scan scan : scans) {
            ids.add(scan.getId());
        }
        return ids;
    }

    /**
     * Parses in the default time zone, the same one the entity getters are compared against.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    /**
     * Creation times 3000123, 2000000 and 1000000 give the newest-first order b, c, a; b also
     * carries every optional field so a single stored row can be checked field by field.
     */
    @Test
    public void scansComeNewestFirstWithinLimitAndBounds() throws Exception {
        Scan a = scan(1000000, 52.0, 4.0, false), b = scan(3000123, 52.5, 4.5, false), c = scan(2000000, 53.0, 5.0, true);
        b.setDownloads("[{\"time\":1000,\"size\":20000}]");
        b.setPings("[20,30]");
        b.setSurroundings(2);
        b.setBackgroundScan(true);
        b.setRating(4);
        b.setSsid("home");
        b.setAccuracy(12.5);
        b.setCid(4321);
        b.setLac(55);
        b.setSignalStrength(-71);
        for (Scan s : new Scan[] { a, b, c }) {
            assertTrue(app.addScan(s) > 0);
        }

        // A limit of 0 together with null corners means no row cap and no area filter.
        assertEquals(Arrays.asList(b.getId(), c.getId(), a.getId()), ids(app.getScans(false, 0, null, null)));
        assertEquals(Arrays.asList(b.getId(), c.getId()), ids(app.getScans(false, 2, null, null)));
        // Corners are in microdegrees (52000000 is 52.0°). With corners exactly at 52.0/4.0 and
        // 53.0/5.0 only b is returned, so a and c, which lie on the edges, are left out: the box
        // excludes its bounds.
        assertEquals(Arrays.asList(b.getId()),
                ids(app.getScans(false, 0, new GeoPoint(52000000, 4000000), new GeoPoint(53000000, 5000000))));
        // Moving each corner one microdegree outward brings a and c back in.
        assertEquals(Arrays.asList(b.getId(), c.getId(), a.getId()),
                ids(app.getScans(false, 0, new GeoPoint(51999999, 3999999), new GeoPoint(53000001, 5000001))));

        Scan row = app.getScan(b.getId());
        // The scan was created at 3000123 ms and reads back as 3000000, so the stored creation
        // time keeps only whole seconds.
        assertEquals(3000000, row.getDateCreated());
        // One sample of 20000 bytes at 1000 ms gives 20000 × 8 / 1 s = 160000 bits per second.
        assertEquals(160000f, row.getDownloadSpeed(new int[] { 0, 0 }), 1);
        assertEquals("[20,30]", row.getPingsString());
        assertEquals(2, row.getSurroundings());
        assertTrue(row.isBackgroundScan());
        assertFalse(row.isSynced());
        assertTrue(app.getScan(c.getId()).isSynced());
        assertEquals(4, row.getRating());
        assertEquals("home", row.getSsid());
        assertEquals(12.5, row.getAccuracy(), 0);
        // Joins signal strength, LAC and CID in that order, separated by commas.
        assertEquals("-71,55,4321", row.getResultExtraString());
        assertEquals(Network.EDGE, row.getNetworkDescriptionId());
    }

    /**
     * `getScans()` with no arguments lists only unsynced scans, newest first, so c, which is
     * synced, never shows up there.
     */
    @Test
    public void onlyUnsyncedScansAwaitSendingUntilTheyGetAServerId() {
        DataProvider db = new DataProvider(app);
        Scan a = scan(1000000, 52.1, 4.1, false), b = scan(2000000, 52.2, 4.2, false), c = scan(3000000, 52.3, 4.3, true);
        for (Scan s : new Scan[] { a, b, c }) {
            db.addScan(s);
        }

        assertEquals(Arrays.asList(b.getId(), a.getId()), ids(db.getScans()));
        // The first argument set to true limits the query to unsynced rows; a limit of 1 keeps
        // only the newest of them.
        assertEquals(Arrays.asList(b.getId()), ids(db.getScans(true, 1, null, null)));
        // The lower corner at 52.15/4.15 leaves out a, which lies at 52.1/4.1.
        assertEquals(Arrays.asList(b.getId()),
                ids(db.getScans(true, 0, new GeoPoint(52150000, 4150000), new GeoPoint(53000000, 5000000))));

        // Returns the number of rows updated; giving a scan a server id also marks it as synced.
        assertEquals(1, db.setScanServerId(b.getId(), 77));
        assertEquals(77, db.getScan(b.getId()).getServerId());
        assertTrue(db.getScan(b.getId()).isSynced());
        // Once b is synced it drops out of the pending list, and only a is left.
        assertEquals(Arrays.asList(a.getId()), ids(db.getScans()));
        // An id that matches no row updates nothing and returns 0.
        assertEquals(0, db.setScanServerId(999, 5));
    }

    @Test
    public void disruptionsAndMaintenanceAreReplacedByTheServersLists() throws Exception {
        DataProvider db = new DataProvider(app);
        // Only the keys that Disruption and Maintenance read are set here, with empty text and old
        // dates, so these rows are the ones the refresh has to remove.
        JSONObject stale = new JSONObject().put("title", "Old").put("description", "").put("location", "")
                .put("created", "2020-01-01 00:00:00").put("start", "2020-01-01 00:00:00").put("end", "2020-01-01 01:00:00");
        db.addDisruption(new Disruption(stale));
        // Even before registered() the refresh leaves no disruptions, so the stale row is gone.
        app.apiDisruptionItems();
        assertTrue(app.getDisruptions().isEmpty());

        db.addDisruption(new Disruption(stale));
        db.addMaintenance(new Maintenance(stale));
        // After registered() the two refresh calls load three disruptions and three maintenance
        // items that stand in place of the stale rows.
        registered();
        app.apiDisruptionItems();
        app.apiMaintenanceItems();

        List<String> titles = new ArrayList<String>();
        for (Disruption d : app.getDisruptions()) {
            titles.add(d.getTitle());
            // Only "Calls dropped" is resolved; its resolved time, creation time and latitude are
            // checked as well.
            assertEquals(d.getTitle().equals("Calls dropped"), d.isResolved());
            if (d.isResolved()) {
                assertEquals(date("2024-05-09 18:40:00"), d.getResolvedDate());
                assertEquals(date("2024-05-09 10:05:00"), d.getCreatedDate());
                assertEquals(51.885, d.getLat(), 1e-9);
            }
        }
        // The order of disruptions is not asserted, so the titles are sorted before they are
        // compared.
        titles.sort(null);
        assertEquals(Arrays.asList("Calls dropped", "No data service", "Weak signal"), titles);
        // The count is 2 while three disruptions are listed, one of them resolved.
        assertEquals(2, app.getDisruptionCount());

        List<Maintenance> maintenances = app.getMaintenances();
        // The maintenance list keeps the order shown here, which is not sorted by duration (2, 6
        // and 4 hours).
        assertEquals(3, maintenances.size());
        String[] expected = { "Cable work", "Network upgrade", "Antenna replacement" };
        int[] hours = { 2, 6, 4 };
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], maintenances.get(i).getTitle());
            assertEquals(hours[i], maintenances.get(i).getDuration());
        }
        // A start of 01:00 and an end of 05:00 match the stored four-hour duration.
        assertEquals(date("2024-06-03 01:00:00"), maintenances.get(2).getStartDate());
        assertEquals(date("2024-06-03 05:00:00"), maintenances.get(2).getEndDate());
        assertEquals("Amersfoort", app.getMaintenance(maintenances.get(2).getId()).getLocation());
    }

    @Test
    public void entitiesComeFromJsonAndFromRows() throws Exception {
        DataProvider db = new DataProvider(app);
        JSONObject json = new JSONObject().put("id", 5).put("title", "Outage").put("description", "Down")
                .put("location", "Delft").put("latitude", 52.01).put("longitude", 4.36).put("created", "2024-05-01 08:00:00");
        Disruption open = new Disruption(json);
        // Parsing `json.toString()` gives a separate object, so adding "resolved" to it leaves
        // `open` without that key.
        Disruption resolved = new Disruption(new JSONObject(json.toString()).put("resolved", "2024-05-02 09:30:00"));
        assertFalse(open.isResolved());
        assertTrue(resolved.isResolved());

        // `addDisruption` returns the new row id, which is used straight away to read the row
        // back.
        Disruption openRow = db.getDisruption(db.addDisruption(open));
        Disruption resolvedRow = db.getDisruption(db.addDisruption(resolved));
        // An open disruption stores no resolved date at all.
        assertTrue(openRow.isResolvedDateNull());
        assertEquals(date("2024-05-01 08:00:00"), openRow.getCreatedDate());
        assertEquals("Outage", openRow.getTitle());
        assertEquals("Delft", openRow.getLocation());
        assertEquals(4.36, openRow.getLng(), 1e-9);
        assertEquals(date("2024-05-02 09:30:00"), resolvedRow.getResolvedDate());

        JSONObject work = new JSONObject().put("title", "Work").put("description", "Mast").put("location", "Gouda")
                .put("latitude", 52.0).put("longitude", 4.7).put("start", "2024-06-01 01:00:00")
                .put("end", "2024-06-01 04:00:00").put("duration", 3);
        // `addMaintenance` also returns the row id, which is read back here through
        // `getMaintenance`.
        Maintenance row = db.getMaintenance(db.addMaintenance(new Maintenance(work)));
        assertEquals(date("2024-06-01 01:00:00"), row.getStartDate());
        assertEquals(date("2024-06-01 04:00:00"), row.getEndDate());
        assertEquals(3, row.getDuration());
        assertEquals(52.0, row.getLat(), 1e-9);
        // Without an "end" key the insert returns 0 and stores nothing, so the store still holds
        // only the first maintenance row.
        work.remove("end");
        assertEquals(0, db.addMaintenance(new Maintenance(work)));
        assertEquals(1, db.getMaintenances().size());

        // With only a title and text, a News item has an empty link and a null date.
        News bare = new News(new JSONObject().put("title", "Hello").put("text", "World"));
        assertEquals("", bare.getLink());
        assertNull(bare.getDate());
        News full = new News(new JSONObject().put("title", "Hello").put("link", "http://localhost/n")
                .put("date", "2024-05-03 12:00:00"));
        assertEquals(date("2024-05-03 12:00:00"), full.getDate());
        assertEquals("http://localhost/n", full.getLink());

        User user = new User();
        user.setUserId(42);
        user.setUserHash("abc");
        user.setPhoneNr("0612345678");
        user.setProviderId("20416");
        user.setType("Phone");
        user.setLastLogin(1700000000000L);
        // `addUser` returns 1 for the stored user.
        assertEquals(1, db.addUser(user));
        User stored = db.getUser();
        assertEquals(Integer.valueOf(42), stored.getUserId());
        assertEquals("abc", stored.getUserHash());
        assertEquals("0612345678", stored.getPhoneNr());
        // No provider name was set, so it reads back as null.
        assertNull(stored.getProviderName());
        assertEquals(1700000000000L, stored.getLastLogin());
    }

    @Test
    public void aClearedStoreTakesNewRowsAgain() {
        DataProvider db = new DataProvider(app);
        db.addScan(scan(1000000, 52.0, 4.0, false));
        // After `clear()` the store is empty, yet the next insert still gets a positive id and
        // becomes the only row.
        db.clear();
        assertTrue(db.getScans(false, 0, null, null).isEmpty());
        Scan scan = scan(2000000, 52.1, 4.1, false);
        assertTrue(db.addScan(scan) > 0);
        assertEquals(Arrays.asList(scan.getId()), ids(db.getScans(false, 0, null, null)));
    }
}
