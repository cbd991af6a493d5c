/*
 * Covers the news list screen, which keeps its items under "newsItems" and an expiry time in
 * milliseconds under "newsUpdate". While the expiry lies ahead, the stored items are shown.
 * Otherwise the list is fetched from the server, which gives three items, newest first. Expiry is
 * checked again when the screen is resumed, and stored text that cannot be read ends in an error
 * dialog.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NewsListTabTest extends AppTestBase {

    @Test
    public void serverNewsShownNewestFirstAndLinkOpensBrowser() throws Exception {
        registered();
        NewsListTab news = Robolectric.buildActivity(NewsListTab.class).setup().get();
        ViewGroup list = news.findViewById(R.id.newscontent);
        waitFor(() -> list.getChildCount() == 3);

        assertEquals("New coverage layers", title(list, 0));
        assertEquals("Background scans", title(list, 2));
        list.getChildAt(0).performClick();
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The first item's link opens in the browser with the language added as a query parameter.
        assertEquals("http://localhost:18765/about?lang=en", browser.getDataString());

        // The oldest item has no click handler, so no activity starts.
        assertFalse(list.getChildAt(2).performClick());
        assertNull(shadowOf(news).getNextStartedActivity());
        // After a server fetch, "newsUpdate" is set about one hour ahead: more than 3,590,000 ms
        // and at most 3,600,000 ms, leaving 10 seconds for the test to run.
        long keptFor = app.getSettings().getLong("newsUpdate", 0) - System.currentTimeMillis();
        assertTrue(keptFor > 3590000L && keptFor <= 3600000L);
    }

    @Test
    public void storedNewsServedWithinTheHourAtMost15() throws Exception {
        registered();
        // Twenty stored items with an expiry an hour ahead: only the first 15 are shown, in stored
        // order, without asking the server.
        JSONArray stored = new JSONArray();
        for (int i = 0; i < 20; i++) {
            stored.put(new JSONObject().put("title", "Stored " + i).put("text", "t").put("date", "2024-01-01 10:00:00"));
        }
        app.getSettingsEditor().putString("newsItems", stored.toString())
                .putLong("newsUpdate", System.currentTimeMillis() + 3600000L).commit();

        ActivityController<NewsListTab> controller = Robolectric.buildActivity(NewsListTab.class).setup();
        ViewGroup list = controller.get().findViewById(R.id.newscontent);
        waitFor(() -> list.getChildCount() == 15);
        assertEquals("Stored 0", title(list, 0));

        // Moving the expiry one second into the past and cycling the activity through stop, start
        // and resume makes it fetch again, and the three server items replace the stored ones.
        app.getSettingsEditor().putLong("newsUpdate", System.currentTimeMillis() - 1000).commit();
        controller.pause().stop().start().resume();
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("New coverage layers", title(list, 0));
    }

    @Test
    public void brokenStoredNewsShowsErrorDialog() throws Exception {
        registered();
        // The stored array holds a string instead of objects, so reading it fails. The dialog must
        // show the I/O error message.
        app.getSettingsEditor().putString("newsItems", "[\"broken\"]")
                .putLong("newsUpdate", System.currentTimeMillis() + 3600000L).commit();

        Robolectric.buildActivity(NewsListTab.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exception_io_message), ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
    }

    private static String title(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.title)).getText().toString();
    }
}
