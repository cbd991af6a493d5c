/*
 * Tests AboutTab. Server text from settings, when present, is shown with the title in upper case.
 * Tapping the title, body or logo opens the about URL in a browser intent.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTabTest extends AppTestBase {

    /**
     * The body text expected here is not put by this test; it comes with `registered()`. All three
     * views open the same URL with "?lang=en" added.
     */
    @Test
    public void aboutShowsTheServerTextAndVersionAndOpensTheAboutPage() throws Exception {
        registered();
        app.getSettingsEditor().putString("aboutTitle", "Local about").commit();
        AboutTab about = Robolectric.buildActivity(AboutTab.class).setup().get();
        assertEquals("LOCAL ABOUT", text(about, R.id.aboutTitle));
        assertEquals("Measure your mobile connection: every scan runs a download, an upload and a ping test and adds its result"
                + " to the network map.", text(about, R.id.aboutBody));
        assertEquals("2.0.0", text(about, R.id.version));

        for (int id : new int[] { R.id.aboutTitle, R.id.aboutBody, R.id.oberonlogo }) {
            about.findViewById(id).performClick();
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(app.getString(R.string.oberonurl) + "?lang=en", browser.getDataString());
        }
    }

    @Test
    public void emptyServerTextKeepsTheAppsOwn() throws Exception {
        // Empty server strings fall back to the app's own title and body resources. In this case,
        // set up without `registered()`, the link carries no lang parameter.
        app.getSettingsEditor().putString("aboutTitle", "").putString("aboutText", "").commit();
        AboutTab about = Robolectric.buildActivity(AboutTab.class).setup().get();
        assertEquals(app.getString(R.string.aboutTitle).toUpperCase(), text(about, R.id.aboutTitle));
        assertEquals(app.getString(R.string.aboutBody), text(about, R.id.aboutBody));
        about.findViewById(R.id.aboutBody).performClick();
        assertEquals(app.getString(R.string.oberonurl), shadowOf(about).getNextStartedActivity().getDataString());
    }
}
