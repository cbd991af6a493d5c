/*
 * Exercises the maintenance list screen, which loads three rows asynchronously, so every test
 * first waits for the row count. It covers opening a stored row's details, the postal-code search
 * dialog and its clear button, and the shared Loading overlay. The overlay checks cover a box
 * shown again during a fade-out and whether a destroyed screen can still be garbage-collected.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.Duration;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.view.Loading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetworkMaintenanceTabTest extends AppTestBase {

    @Test
    public void storedRowOpensDetails() throws Exception {
        registered();
        NetworkMaintenanceTab list = Robolectric.buildActivity(NetworkMaintenanceTab.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.disruptionContainer);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Antenna replacement (Amersfoort)", title(rows, 2));
        // The date line gives the duration first: the details below run from 01:00 to 05:00, hence
        // "4 hours between".
        assertTrue(((TextView) rows.getChildAt(2).findViewById(R.id.maintenance_date)).getText().toString().startsWith("4 hours between"));

        rows.getChildAt(2).performClick();
        // The intent started by the row click is fed into a new NetworkDetailsTab, so the details
        // are filled from that intent's extras.
        Activity details = Robolectric.buildActivity(NetworkDetailsTab.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Antenna replacement", text(details, R.id.maintenance_title));
        assertEquals("Amersfoort", text(details, R.id.maintenance_location));
        assertEquals("The antenna on the water tower is replaced; expect short interruptions.", text(details, R.id.maintenance_description));
        // The expected start and end are the GMT text of the instant, parsed from the local string
        // in the JVM's default time zone.
        assertEquals(gmt("2024-06-03 01:00:00"), text(details, R.id.maintenance_start));
        assertEquals(gmt("2024-06-03 05:00:00"), text(details, R.id.maintenance_end));
    }

    @Test
    public void postalSearchThenClearBringsFullListBack() throws Exception {
        registered();
        NetworkMaintenanceTab list = Robolectric.buildActivity(NetworkMaintenanceTab.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.disruptionContainer);
        waitFor(() -> rows.getChildCount() == 3);

        // Searching for 3811 narrows the list to the Amersfoort row. The info text ends with the
        // code, and the delete-search icon appears.
        search(list, "3811");
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Antenna replacement (Amersfoort)", title(rows, 0));
        assertTrue(text(list, R.id.maintenanceInfo).endsWith("3811"));
        assertTrue(shown(list, R.id.deleteSearch));
        // Rows in search results have no click handler: performClick returns false and no activity
        // starts.
        assertFalse(rows.getChildAt(0).performClick());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Clearing the search brings back all three rows, hides the icon and drops the code from
        // the info text.
        list.findViewById(R.id.deleteSearch).performClick();
        waitFor(() -> rows.getChildCount() == 3);
        assertFalse(shown(list, R.id.deleteSearch));
        assertFalse(text(list, R.id.maintenanceInfo).endsWith("3811"));
    }

    @Test
    public void emptyPostalCodeReloadsFullList() throws Exception {
        registered();
        NetworkMaintenanceTab list = Robolectric.buildActivity(NetworkMaintenanceTab.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.disruptionContainer);
        waitFor(() -> rows.getChildCount() == 3);

        // The rows are removed by hand first, so seeing three rows again proves an empty postal
        // code triggered a fresh load rather than leaving the old rows in place.
        rows.removeAllViews();
        search(list, "");
        waitFor(() -> rows.getChildCount() == 3);
        assertFalse(shown(list, R.id.deleteSearch));
    }

    @Test
    public void loadingBoxShownDuringAFadeOutStaysAndCanBeRemoved() throws Exception {
        registered();
        NetworkMaintenanceTab list = Robolectric.buildActivity(NetworkMaintenanceTab.class).setup().get();
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.disruptionContainer)).getChildCount() == 3);
        ViewGroup root = list.findViewById(android.R.id.content);

        // A box is shown, then removed with the second argument true, then shown again right away.
        // After the main looper is advanced 2 seconds, the box shown again must still hang under
        // the content root.
        Loading.showLoading(list);
        Loading.removeLoading(list, true);
        View again = Loading.showLoading(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(root, again.getParent());

        // Passing again into showLoading and removing that result the same way, then showing
        // newer, checks that a plain removeLoading after the idle still detaches the newest box.
        Loading.removeLoading(list, Loading.showLoading(list, again), true);
        View newer = Loading.showLoading(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loading.removeLoading(list);
        assertNull(newer.getParent());
    }

    @Test
    public void closedScreenIsNotKeptByItsLoadingBox() throws Exception {
        registered();
        // The screen is built and closed in a separate method so that no local variable in this
        // frame still points at it. The loop then runs System.gc up to 50 times, 20 ms apart,
        // about one second in all, until the weak reference clears.
        WeakReference<Activity> closed = closedWhileLoading();
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());
    }

    private WeakReference<Activity> closedWhileLoading() throws Exception {
        ActivityController<NetworkMaintenanceTab> controller = Robolectric.buildActivity(NetworkMaintenanceTab.class).setup();
        ViewGroup rows = controller.get().findViewById(R.id.disruptionContainer);
        waitFor(() -> rows.getChildCount() == 3);
        Loading.showLoading(controller.get());
        controller.pause().stop().destroy();
        // Idling the main looper runs any work posted during destroy before the reference is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return new WeakReference<Activity>(controller.get());
    }

    private static void search(NetworkMaintenanceTab list, String postal) {
        // Null stands in for the clicked view. The method is expected to open an AlertDialog whose
        // view is an EditText, and the postal code is confirmed with the positive button.
        list.searchMaintenance(null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(postal);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String title(ViewGroup rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.maintenance_title)).getText().toString();
    }

    @SuppressWarnings("deprecation")
    private static String gmt(String value) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).toGMTString();
    }
}
