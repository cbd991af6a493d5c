/*
 * Tests the disruption list screen and its detail screens. After `registered()` the list shows
 * three disruptions; each row has an icon and date that depend on whether it is resolved, and a
 * tap starts a details activity. That activity is built from the started intent to check its
 * fields. A disruption can also be shown in NetworkDetailsTab by id. Offline, the stored rows are
 * still listed and a toast is shown.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NetworkDisruptionTabTest extends AppTestBase {

    @Test
    public void disruptionsListedAndTapOpensDetails() throws Exception {
        registered();
        NetworkDisruptionTab list = Robolectric.buildActivity(NetworkDisruptionTab.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.disruptionContainer);
        // Polls until three rows are present instead of assuming the list is full when `setup()`
        // returns.
        waitFor(() -> rows.getChildCount() == 3);

        View resolved = row(rows, "Calls dropped");
        assertEquals(R.drawable.icon_resolved, icon(resolved));
        // A resolved row shows its resolved time, while the open row shows 07:45.
        assertEquals(date("2024-05-09 18:40:00"), text(resolved, R.id.disruption_date));
        View open = row(rows, "No data service");
        assertEquals(R.drawable.icon_disruption, icon(open));
        assertEquals(date("2024-05-12 07:45:00"), text(open, R.id.disruption_date));

        resolved.performClick();
        Activity details = details(list);
        assertEquals("Calls dropped", text(details, R.id.disruption_title));
        assertEquals(date("2024-05-09 10:05:00"), text(details, R.id.disruption_start));
        assertEquals(date("2024-05-09 18:40:00"), text(details, R.id.disruption_end));
        assertEquals("Calls were dropped after a power failure; service is back.", text(details, R.id.disruption_description));

        open.performClick();
        // A disruption with no end shows "--".
        assertEquals("--", text(details(list), R.id.disruption_end));
    }

    @Test
    public void openDisruptionInTheSharedDetailsScreen() throws Exception {
        registered();
        app.apiDisruptionItems();
        Disruption open = null;
        for (Disruption d : app.getDisruptions()) {
            // Keeps the last unresolved disruption in the list.
            open = d.isResolved() ? open : d;
        }
        Activity details = Robolectric.buildActivity(NetworkDetailsTab.class,
                new Intent(app, NetworkDetailsTab.class).putExtra("disruptionId", open.getId())).setup().get();
        // NetworkDetailsTab shows a disruption through the maintenance view ids.
        assertEquals(open.getTitle(), text(details, R.id.maintenance_title));
        assertEquals(open.getLocation(), text(details, R.id.maintenance_location));
    }

    @Test
    public void offlineKeepsStoredListAndToasts() throws Exception {
        registered();
        app.apiDisruptionItems();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list is built from rows stored by the earlier
        // `apiDisruptionItems` call.
        shadowOf(cm).setActiveNetworkInfo(null);

        NetworkDisruptionTab list = Robolectric.buildActivity(NetworkDisruptionTab.class).setup().get();
        assertEquals(app.getString(R.string.description_none), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ViewGroup) list.findViewById(R.id.disruptionContainer)).getChildCount());
    }

    /**
     * Builds the details activity from the intent the list most recently started.
     */
    private static Activity details(Activity list) {
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(NetworkDisruptionDetailsTab.class, next).setup().get();
    }

    private static View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.disruption_title).equals(title)) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test when no row carries the given title.
        throw new AssertionError("no row " + title);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id the row icon's drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Formats with the deprecated `toLocaleString` in the default locale and zone, so the expected
     * strings match the dates as the screen renders them.
     */
    @SuppressWarnings("deprecation")
    private static String date(String value) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).toLocaleString();
    }
}
