/*
 * Tests the scan history list. Scans are stored through the app, ScanListTab is launched, and the
 * tests read rows from its list adapter. They also send the scan-finished broadcast, click rows
 * and buttons, and answer the dialogs these raise. The helper list waits for the adapter before
 * returning; item reads the Scan at an adapter position. The export test reads the message of the
 * dialog that replaces the address prompt.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScanListTabTest extends AppTestBase {

    /**
     * Every scan here has the same provider, network, position and download entries; only the
     * creation time varies, so list order depends on that alone.
     */
    private Scan scan(long created) throws Exception {
        Scan s = new Scan();
        s.setType(Build.MODEL);
        s.setProviderName("Duin Net");
        s.setNetworkDescriptionId(300);
        s.setNetworkDescription("UMTS");
        s.setLat(52.0894);
        s.setLng(5.11);
        s.setDateCreated(created);
        s.addDownload(200, 10000);
        s.addDownload(400, 20000);
        app.addScan(s);
        return s;
    }

    /**
     * The adapter is attached after setup, so this waits for it before returning the screen.
     */
    private ScanListTab list() throws Exception {
        ScanListTab list = Robolectric.buildActivity(ScanListTab.class).setup().get();
        waitFor(() -> list.getListAdapter() != null);
        return list;
    }

    private static Scan item(ScanListTab list, int position) {
        return (Scan) list.getListAdapter().getItem(position);
    }

    @Test
    public void listShowsTheLatest50ReloadsWhenAScanIsDoneAndOpensDetails() throws Exception {
        // Stores 51 scans one second apart; with a limit of 50, the oldest is left off the list.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 51; i++) {
            scan(now - 3600000L + i * 1000L);
        }
        ScanListTab list = list();
        assertEquals(50, list.getListAdapter().getCount());
        // Renders row 0 and checks three of its texts. The connection label pairs a generation
        // with the network description, the download column shows "391" for these entries, and the
        // ping column shows "--" because the scan has no ping data.
        View row = list.getListAdapter().getView(0, null, list.getListView());
        assertEquals("3G (UMTS)", ((TextView) row.findViewById(R.id.scandetails_connection)).getText().toString());
        assertEquals("391", ((TextView) row.findViewById(R.id.scandetails_download)).getText().toString());
        assertEquals("--", ((TextView) row.findViewById(R.id.scandetails_ping)).getText().toString());

        // A newer scan appears only after the "done" broadcast reaches the list, so the test waits
        // until it is first.
        Scan latest = scan(now);
        app.sendBroadcast(new Intent("NETWORKRADAR_SCAN").putExtra("action", "done"));
        waitFor(() -> item(list, 0).getId() == latest.getId());

        // Clicking row 0 opens the details of that newest scan, passed by id.
        shadowOf(list.getListView()).performItemClick(0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanDetailsTab.class.getName(), details.getComponent().getClassName());
        assertEquals(latest.getId(), details.getIntExtra("scanId", 0));
    }

    /**
     * R.id.tab1 is not in the row, so setVisibility must skip that id and still hide the rating
     * view.
     */
    @Test
    public void rowVisibilitySkipsIdsTheRowLacks() throws Exception {
        scan(System.currentTimeMillis());
        View row = list().getListAdapter().getView(0, null, null);
        ActivityTools.setVisibility(row, new int[] { R.id.tab1, R.id.scandetails_rating }, View.GONE);
        assertEquals(View.GONE, row.findViewById(R.id.scandetails_rating).getVisibility());
    }

    @Test
    public void deleteAllOnlyAfterConfirm() throws Exception {
        scan(System.currentTimeMillis());
        ScanListTab list = list();
        assertTrue(shown(list, R.id.deleteallscans));

        list.findViewById(R.id.deleteallscans).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the cancel click posted before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getScans(false, 0, null, null).size());

        list.findViewById(R.id.deleteallscans).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getListAdapter().getCount() == 0);
        assertEquals(0, app.getScans(false, 0, null, null).size());
        assertTrue(shown(list, R.id.noitems));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.deleteallscans).getVisibility());
    }

    /**
     * apiScanSend runs before the list opens, and the export reply then reports one scan. The
     * empty address gets the invalid-address reply, and the valid address gets the sent reply.
     */
    @Test
    public void emailExportShowsTheServerMessage() throws Exception {
        registered();
        scan(System.currentTimeMillis());
        app.apiScanSend();
        ScanListTab list = list();

        assertEquals("Not a valid e-mail address: ", export(list, ""));
        assertEquals("1 scans sent to me@example.com", export(list, "me@example.com"));
    }

    /**
     * Types the address into the export prompt, confirms it and waits for a new dialog to replace
     * the prompt. It returns that reply's message after dismissing the reply.
     */
    private static String export(ScanListTab list, String address) throws Exception {
        list.findViewById(R.id.sendmail).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(address);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply comes later, so the test waits until the latest dialog is no longer the
        // prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(answer);
        String message = shadowOf(answer).getMessage().toString();
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
