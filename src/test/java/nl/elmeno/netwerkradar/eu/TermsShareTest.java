/*
 * Walks through the second consent screen. ScanTab sends a user who has agreed only to the first
 * terms here, and the text shown depends on the network operator. Declining only warns, while
 * agreeing stores the choice and opens ScanTab.
 */
package nl.elmeno.netwerkradar.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import nl.elmeno.netwerkradar.eu.tab.ScanTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TermsShareTest extends AppTestBase {

    @Test
    public void operatorTextDeclineAlertAndAgreeLeadsToScanTab() {
        app.setTermsAgreed(true);
        ScanTab tab = Robolectric.buildActivity(ScanTab.class).setup().get();
        assertEquals(TermsShare.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        TermsShare share = Robolectric.buildActivity(TermsShare.class).setup().get();
        // With no operator code set, the generic share text is shown.
        assertEquals(app.getString(R.string.terms_share_text), text(share, R.id.termsText));

        // An operator code that has its own title and text resources; the screen is built again so
        // that it reads the new code.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
        share = Robolectric.buildActivity(TermsShare.class).setup().get();
        // The title is compared ignoring case, so only its letters have to match the resource.
        assertTrue(app.getString(R.string.termsShare26201Title).equalsIgnoreCase(text(share, R.id.termsTitle)));
        assertEquals(app.getString(R.string.termsShare26201Text), text(share, R.id.termsText));

        share.findViewById(R.id.butNoAgree).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.termsNotAgreedTitle), shadowOf(alert).getTitle());
        assertFalse(app.isTermsShareAgreed());
        // Declining leaves both the stored choice and the screen as they were.
        assertFalse(share.isFinishing());

        // Agreeing is pressed while the alert is still open, and it still goes through.
        share.findViewById(R.id.butAgree).performClick();
        assertTrue(app.isTermsShareAgreed());
        assertEquals(ScanTab.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
