/*
 * Walks through the first terms screen. ScanTab redirects here while nothing has been agreed,
 * declining shows an alert and keeps the screen, and agreeing stores the flag and moves on to the
 * share terms.
 */
package nl.elmeno.netwerkradar.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import nl.elmeno.netwerkradar.eu.tab.ScanTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TermsTest extends AppTestBase {

    @Test
    public void declineAlertsAndAgreeLeadsToShareTerms() {
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        // With no terms agreed yet, ScanTab starts Terms first.
        assertEquals(Terms.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        terms.findViewById(R.id.butNoAgree).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.termsNotAgreedTitle), shadowOf(alert).getTitle());
        assertEquals(app.getString(R.string.termsNotAgreedText), shadowOf(alert).getMessage());
        assertFalse(app.isTermsAgreed());
        assertFalse(terms.isFinishing());

        // The alert is closed with its positive button before agreeing, as a user would do.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        terms.findViewById(R.id.butAgree).performClick();
        assertTrue(app.isTermsAgreed());
        // After the first terms the share consent screen comes next, not ScanTab.
        assertEquals(TermsShare.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }
}
