/*
 * Checks the network index screen, whose buttons follow four boolean feature flags in the
 * settings. It checks that each button opens its own screen, that the open-disruption badge shows
 * a count, and that the visible buttons are packed into the rows line2 and line3. The flags are
 * read when the activity is built, so each test commits its settings before calling buildActivity.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkIndexTabTest extends AppTestBase {

    @Test
    public void buttonsByFeaturesWithOpenDisruptionBadge() throws Exception {
        registered();
        // Disruptions are fetched before the screen is built, so the badge can show the count of 2
        // while the maintenance badge stays hidden.
        app.apiDisruptionItems();
        NetworkIndexTab index = Robolectric.buildActivity(NetworkIndexTab.class).setup().get();

        assertTrue(shown(index, R.id.tab4) && shown(index, R.id.buttonRadar) && shown(index, R.id.buttonCover)
                && shown(index, R.id.containerDisruption) && shown(index, R.id.containerMaintenance));
        assertEquals("2", text(index, R.id.notificationDisruption));
        assertFalse(shown(index, R.id.notificationMaintenance));

        // The button ids and activity classes are matched by position, so both arrays must stay in
        // the same order. getNextStartedActivity removes the intent it returns, so each loop pass
        // sees only the activity started by its own click.
        int[] buttons = { R.id.buttonRadar, R.id.buttonCover, R.id.buttonDisruption, R.id.buttonMaintenance };
        Class<?>[] screens = { NetworkRadarTab.class, NetworkDynamicCoverageTab.class, NetworkDisruptionTab.class, NetworkMaintenanceTab.class };
        for (int i = 0; i < screens.length; i++) {
            index.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noFeatureHidesTab4() throws Exception {
        registered();
        // Turning off all four flags hides the whole tab4 section along with its buttons.
        app.getSettingsEditor().putBoolean("networkRadar", false).putBoolean("networkCoverage", false)
                .putBoolean("networkDisruptions", false).putBoolean("networkMaintenance", false).commit();
        NetworkIndexTab index = Robolectric.buildActivity(NetworkIndexTab.class).setup().get();

        assertFalse(shown(index, R.id.tab4));
        assertFalse(shown(index, R.id.buttonRadar) || shown(index, R.id.containerDisruption));
    }

    @Test
    public void visibleButtonsMoveUpToFillTheFirstRow() throws Exception {
        registered();
        // With radar and coverage off, only disruption and maintenance are left. Both move up into
        // line2, and line3 is hidden.
        app.getSettingsEditor().putBoolean("networkRadar", false).putBoolean("networkCoverage", false).commit();
        NetworkIndexTab index = Robolectric.buildActivity(NetworkIndexTab.class).setup().get();
        assertEquals(R.id.line2, ((View) index.findViewById(R.id.containerDisruption).getParent()).getId());
        assertEquals(R.id.line2, ((View) index.findViewById(R.id.containerMaintenance).getParent()).getId());
        assertFalse(shown(index, R.id.line3));

        // Coverage is switched back on, and the activity is rebuilt because it reads the flags
        // only at setup. With three buttons, disruption stays in line2 and maintenance moves to
        // line3.
        app.getSettingsEditor().putBoolean("networkCoverage", true).commit();
        index = Robolectric.buildActivity(NetworkIndexTab.class).setup().get();
        ViewGroup line3 = index.findViewById(R.id.line3);
        assertEquals(R.id.line2, ((View) index.findViewById(R.id.containerDisruption).getParent()).getId());
        assertEquals(R.id.containerMaintenance, line3.getChildAt(0).getId());
        assertEquals(2, line3.getChildCount());
        assertTrue(shown(index, R.id.line3));
        // Line3 holds maintenance plus one more child of the same nonzero width, so the lone
        // button gets measured alongside a second child rather than on its own.
        assertTrue(line3.getChildAt(0).getWidth() > 0);
        assertEquals(line3.getChildAt(0).getWidth(), line3.getChildAt(1).getWidth());
    }
}
