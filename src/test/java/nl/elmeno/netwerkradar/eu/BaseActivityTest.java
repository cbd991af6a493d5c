/*
 * Checks the tab bar and the back button on four screens. Each tab either starts its target screen
 * and finishes the current one, or does nothing when the screen is already that target. Back on
 * the task root goes to ScanTab, and elsewhere it only finishes.
 */
package nl.elmeno.netwerkradar.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;


import nl.elmeno.netwerkradar.eu.tab.AboutTab;
import nl.elmeno.netwerkradar.eu.tab.NetworkIndexTab;
import nl.elmeno.netwerkradar.eu.tab.NewsListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListMapTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListMapV2Tab;
import nl.elmeno.netwerkradar.eu.tab.ScanListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.tab.SettingsTab;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestBase {

    @Test
    public void tabBarOnEveryKindOfScreenAndBackOnTheTaskRoot() throws Exception {
        // tabs and targets are matched by index: tabs[i] must lead to targets[i].
        int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
        Class<?>[] targets = { ScanTab.class, ScanListTab.class, NewsListTab.class, NetworkIndexTab.class, SettingsTab.class };
        Class<?>[] screens = { AboutTab.class, ScanListTab.class, ScanListMapV2Tab.class, ScanListMapTab.class };
        for (Class<?> screen : screens) {
            for (int i = 0; i < tabs.length; i++) {
                // A fresh activity is built for each click, because a tab that leaves finishes the
                // activity it was pressed on.
                Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
                a.findViewById(tabs[i]).performClick();
                // ScanListTab is the only class that is both a screen and a target, so only its
                // second tab is expected to start nothing.
                if (screen == targets[i]) {
                    assertNull(shadowOf(a).getNextStartedActivity());
                } else {
                    assertEquals(screen + " tab" + (i + 1), targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                    assertTrue(a.isFinishing());
                }
            }
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // A freshly built activity counts as the task root, so back must open ScanTab instead
            // of just closing.
            a.onBackPressed();
            assertEquals(ScanTab.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

            a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            shadowOf(a).setIsTaskRoot(false);
            a.onBackPressed();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(a.isFinishing());
        }
        // EmptyActivity is expected to be finishing as soon as it has been created.
        assertTrue(Robolectric.buildActivity(EmptyActivity.class).create().get().isFinishing());
    }
}
