/*
 * Tests the scan details screen: scans are stored with app.addScan and opened by id through the
 * "scanId" extra. The tests check the shown fields and their formatting, the share text, which
 * changes for Wi-Fi, failed and unconnected scans, delete with confirmation, and the server report
 * link, which needs a scan already sent. They also cover what back does with and without the
 * "source" extra, and the screen for an id that is not stored.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.RatingBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanDetailsTabTest extends AppTestBase {

    /**
     * Every scan built here has the same two download and two upload samples, so the same speeds
     * are expected throughout. The ten pings average 26 ms, yet 20 ms is shown; 20 is both the
     * median and the most common value.
     */
    private Scan scan(int descriptionId, String description, int result) throws Exception {
        Scan s = new Scan();
        s.setType(Build.MODEL);
        s.setProviderId("20416");
        s.setProviderName("Duin Net");
        s.setNetworkDescriptionId(descriptionId);
        s.setNetworkDescription(description);
        s.setResultId(result);
        s.setLat(52.0894);
        s.setLng(5.11);
        s.setDateCreated(System.currentTimeMillis());
        s.addDownload(200, 100000);
        s.addDownload(400, 600000);
        s.addUpload(200, 50000);
        s.addUpload(400, 100000);
        s.setPings("[10,20,20,20,20,20,20,20,20,90]");
        app.addScan(s);
        return s;
    }

    /**
     * Setting "source" to true makes back start ScanTab. The unknown-id test leaves it out, and
     * there back only finishes the screen.
     */
    private ScanDetailsTab details(Scan s) {
        return Robolectric.buildActivity(ScanDetailsTab.class,
                new Intent(app, ScanDetailsTab.class).putExtra("scanId", s.getId()).putExtra("source", true)).setup().get();
    }

    /**
     * Any failure gives an empty string, so a failed fetch shows up as a failed assertion rather
     * than an exception.
     */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void detailsShowTheScanUpdateTheServerAndOpenItsReport() throws Exception {
        registered();
        Scan s = scan(500, "LTE", 40);
        // Sending stores a server id on the scan, and the report button needs that id.
        // Surroundings and rating are set only after sending.
        app.apiScanSend();
        s = app.getScan(s.getId());
        assertTrue(s.getServerId() > 0);
        s.setSurroundings(2);
        s.setRating(4);
        app.updateScan(s);

        ScanDetailsTab details = details(s);
        assertEquals("Duin Net", text(details, R.id.scandetails_network));
        // 52.0894° gives 5.364 minutes, so 5' and 0.364 × 60 = 21.84". 5.11° gives 6.6 minutes, so
        // 6' and 36".
        assertEquals("(52°5'21.84\"N, 5°6'36\"E)", text(details, R.id.scandetails_location));
        assertEquals("In a car", text(details, R.id.scandetails_surroundings));
        assertEquals("4G (LTE)", text(details, R.id.scandetails_connection));
        assertEquals("19.1 Mbit/s", text(details, R.id.scandetails_download) + " " + text(details, R.id.scandetails_download_unit));
        assertEquals("1.9 Mbit/s", text(details, R.id.scandetails_upload) + " " + text(details, R.id.scandetails_upload_unit));
        assertEquals("20 ms", text(details, R.id.scandetails_ping) + " " + text(details, R.id.scandetails_ping_unit));
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.scandetails_rating)).getRating(), 0f);
        assertTrue(shown(details, R.id.scandetails_rating));

        details.findViewById(R.id.reportScan).performClick();
        // The report link opens asynchronously, so the test waits until an activity has been
        // started.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/report/" + s.getServerId()));
        String report = get(browser.getDataString());
        // The report page shows Car and a rating of 4. Both were set after the scan was sent, so
        // they must have reached the server by the time the report opens.
        assertTrue(report, report.contains("<td>Car</td>") && report.contains("<td>4</td>"));

        details.onBackPressed();
        assertEquals(ScanTab.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareFillsTheTemplateAndDeleteAsksFirst() throws Exception {
        registered();
        Scan s = scan(500, "LTE", 40);
        ScanDetailsTab details = details(s);

        // Sharing wraps an ACTION_SEND intent in a chooser. The subject is fixed, and the text
        // names the device model, the download speed and the network.
        details.findViewById(R.id.sharescan).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("My connection scan", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My " + Build.MODEL + " downloads at 19.1 Mbit/s on Duin Net. #localscan", send.getStringExtra(Intent.EXTRA_TEXT));

        // Cancelling the dialog keeps both the scan and the screen. Confirming deletes the scan
        // and finishes the screen. The looper is idled so the dialog's handler has run before the
        // checks.
        details.findViewById(R.id.deletescan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getScan(s.getId()));
        assertFalse(details.isFinishing());

        details.findViewById(R.id.deletescan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getScan(s.getId()));
        assertTrue(details.isFinishing());
    }

    @Test
    public void unsyncedScanHasNoReportAndUnknownIdShowsNothing() throws Exception {
        registered();
        ScanDetailsTab details = details(scan(500, "LTE", 40));
        // A scan that was never sent has no server id. The report button then shows the
        // error_report toast and opens nothing.
        details.findViewById(R.id.reportScan).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_report), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // Id 999 is not stored: the network label stays empty, the report button is hidden, and
        // back finishes without starting ScanTab.
        ScanDetailsTab missing = Robolectric.buildActivity(ScanDetailsTab.class,
                new Intent(app, ScanDetailsTab.class).putExtra("scanId", 999)).setup().get();
        assertEquals("", text(missing, R.id.scandetails_network));
        assertFalse(shown(missing, R.id.reportScan));
        missing.onBackPressed();
        assertTrue(missing.isFinishing());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void shareAndLabelsFollowWifiAndFailedScans() throws Exception {
        registered();
        // For a Wi-Fi scan, the SSID replaces the provider name, the report button is hidden, and
        // the share text adds "(Wifi)" and its own tag.
        Scan wifi = scan(4, "WIFI", 40);
        wifi.setSsid("HomeNet");
        app.updateScan(wifi);
        ScanDetailsTab details = details(wifi);
        assertEquals("HomeNet", text(details, R.id.scandetails_network));
        assertEquals("WIFI", text(details, R.id.scandetails_connection));
        assertFalse(shown(details, R.id.reportScan));
        details.findViewById(R.id.sharescan).performClick();
        assertEquals("My " + Build.MODEL + " downloads at 19.1 Mbit/s on HomeNet (Wifi). #localwifiscan", shared(details));

        // $ and \ in a network name are shared as written
        Scan odd = scan(4, "WIFI", 40);
        // $ and \ are special in Java regex replacement strings. The expected text shows they pass
        // through the template literally, both in an SSID and in a provider name.
        odd.setSsid("Cafe $1 \\net");
        app.updateScan(odd);
        details = details(odd);
        details.findViewById(R.id.sharescan).performClick();
        assertEquals("My " + Build.MODEL + " downloads at 19.1 Mbit/s on Cafe $1 \\net (Wifi). #localwifiscan", shared(details));

        Scan mobile = scan(500, "LTE", 40);
        mobile.setProviderName("Duin $Net");
        app.updateScan(mobile);
        details = details(mobile);
        details.findViewById(R.id.sharescan).performClick();
        assertEquals("My " + Build.MODEL + " downloads at 19.1 Mbit/s on Duin $Net. #localscan", shared(details));

        Scan failed = scan(500, "LTE", 40);
        // An empty download list shows "--" and switches to the "failed" share text.
        failed.setDownloads("[]");
        app.updateScan(failed);
        details = details(failed);
        assertEquals("--", text(details, R.id.scandetails_download));
        details.findViewById(R.id.sharescan).performClick();
        assertEquals("My scan on Duin Net with my " + Build.MODEL + " failed. #localscan", shared(details));

        // A result id of -1 switches to the "no connection" share text.
        details = details(scan(500, "LTE", -1));
        details.findViewById(R.id.sharescan).performClick();
        assertEquals("My " + Build.MODEL + " had no connection on Duin Net. #localscan", shared(details));
    }

    /**
     * Consumes the chooser the share click started and returns the text of the intent wrapped
     * inside it.
     */
    private static String shared(ScanDetailsTab details) {
        Intent chooser = shadowOf(details).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
