/*
 * Tests the settings screen of a registered user: the number and carrier shown, the background
 * scan checkbox and panel, and where two buttons lead. Opening the background settings keeps the
 * screen open, while opening the info screen finishes it. The second test blanks the carrier and
 * turns background scanning off through the settings editor before the screen opens.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTabScreenTest extends AppTestBase {

    @Test
    public void settingsShowNumberAndCarrierAndOpenInfoAndBackgroundSettings() throws Exception {
        registered();
        app.startBackgroundScan();
        SettingsTab settings = Robolectric.buildActivity(SettingsTab.class).setup().get();
        assertEquals("0612345678", text(settings, R.id.numberValue));
        assertEquals("Local Mobile", text(settings, R.id.carrierValue));
        assertTrue(shown(settings, R.id.panelBackgroundscan));
        assertTrue(((CheckBox) settings.findViewById(R.id.checkboxBackgroundscan)).isChecked());
        assertTrue(shown(settings, R.id.tabs));

        settings.findViewById(R.id.buttonBackgroundscanSettings).performClick();
        assertEquals(SettingsBackgroundPopup.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.buttonInfo).performClick();
        assertEquals(AboutTab.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void noCarrierShowsDashesAndNoBackgroundHidesItsPanel() throws Exception {
        registered();
        // An empty carrier is shown as "---". Background set to false hides the background panel
        // and leaves its checkbox unchecked.
        app.getSettingsEditor().putString("networkCarrier", "").putBoolean("background", false).commit();
        SettingsTab settings = Robolectric.buildActivity(SettingsTab.class).setup().get();
        assertEquals("---", text(settings, R.id.carrierValue));
        assertFalse(shown(settings, R.id.panelBackgroundscan));
        assertFalse(((CheckBox) settings.findViewById(R.id.checkboxBackgroundscan)).isChecked());
    }
}
