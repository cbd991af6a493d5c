/*
 * Tests how Network reads the phone's connection state. Robolectric shadows set up each case: the
 * active NetworkInfo, the SIM state, airplane mode and the secure "mobile_data" setting. `getType`
 * and `getSubType` are checked against the resulting codes, along with the telephony listener
 * flags from `register`, the cell description and the mobile-data check. Each call reads the
 * shadows as they stand at that moment, so the order of the steps inside a test matters.
 */
package nl.elmeno.netwerkradar.eu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import nl.elmeno.netwerkradar.eu.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

public class NetworkTest extends AppTestBase {

    /**
     * Installs the new NetworkInfo as the active network and returns the same instance, so a
     * caller can still change it, as the roaming flag set right after shows.
     */
    private NetworkInfo active(int type, int subType, boolean available, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, available,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        return info;
    }

    /**
     * Sets the SIM state on the shadow TelephonyManager that Network reads.
     */
    private void sim(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    @Test
    public void typeTellsMobileWifiAndWhyThereIsNoConnection() {
        // The default Robolectric environment, before any shadow is changed, reads as GSM.
        assertEquals(Network.GSM, Network.getType(app));
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, true).setRoaming(true);
        assertEquals(Network.GSM_ROAMING, Network.getType(app));
        active(ConnectivityManager.TYPE_WIFI, 0, true, true);
        assertEquals(Network.WIFI, Network.getType(app));
        active(ConnectivityManager.TYPE_ETHERNET, 0, true, true);
        // Ethernet is neither mobile nor Wi-Fi and comes out as UNKNOWN.
        assertEquals(Network.UNKNOWN, Network.getType(app));

        // A mobile network that is unavailable but in CONNECTED state gives NONE, and AIRPLANE
        // once airplane mode is on. When it is also DISCONNECTED, the result is GSM even in
        // airplane mode.
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false, true);
        assertEquals(Network.NONE, Network.getType(app));
        ShadowSettings.setAirplaneMode(true);
        assertEquals(Network.AIRPLANE, Network.getType(app));
        active(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false, false);
        assertEquals(Network.GSM, Network.getType(app));

        // With no active network, airplane mode gives AIRPLANE; without it the result depends on
        // the SIM. Absent, PIN, PUK and unknown states give NOSIMPRESENT, while a network-locked
        // SIM gives NONE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Network.AIRPLANE, Network.getType(app));
        ShadowSettings.setAirplaneMode(false);
        assertEquals(Network.NONE, Network.getType(app));
        int[] noSim = { TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_PIN_REQUIRED,
                TelephonyManager.SIM_STATE_PUK_REQUIRED, TelephonyManager.SIM_STATE_UNKNOWN };
        for (int state : noSim) {
            sim(state);
            assertEquals("sim state " + state, Network.NOSIMPRESENT, Network.getType(app));
        }
        sim(TelephonyManager.SIM_STATE_NETWORK_LOCKED);
        assertEquals(Network.NONE, Network.getType(app));
    }

    @Test
    public void subTypeGroupsMobileGenerations() {
        // The default environment reports EDGE as the subtype.
        assertEquals(Network.EDGE, Network.getSubType(app));
        int[] subTypes = { TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_UNKNOWN };
        // Each code pairs with the subtype at the same index: 1xRTT is grouped with EDGE; HSDPA,
        // HSUPA, HSPA and HSPAP with HSPA; CDMA and the three EVDO types with CDMA; LTE and EHRPD
        // with LTE; NR and UNKNOWN with OTHER.
        int[] codes = { Network.GPRS, Network.EDGE, Network.UMTS, Network.HSPA, Network.HSPA, Network.HSPA, Network.HSPA,
                Network.CDMA, Network.CDMA, Network.CDMA, Network.CDMA, Network.LTE, Network.LTE, Network.OTHER, Network.OTHER };
        for (int i = 0; i < subTypes.length; i++) {
            active(ConnectivityManager.TYPE_MOBILE, subTypes[i], true, true);
            assertEquals("subtype " + subTypes[i], codes[i], Network.getSubType(app));
        }
        // On Wi-Fi the subtype is WIFI whatever mobile subtype the NetworkInfo carries, and with
        // no active network it is NONE.
        active(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_LTE, true, true);
        assertEquals(Network.WIFI, Network.getSubType(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Network.NONE, Network.getSubType(app));
    }

    @Test
    public void registerListensToCellLocationAndSignalStrength() {
        Network.register(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // `register` listens for exactly two events, cell location and signal strengths, and for
        // nothing else.
        assertEquals(PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS,
                shadowOf(tm).getEventFlags());
    }

    @Test
    public void cdmaCellAndNoNetworkGiveNoCellAndNoSubtypeName() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A CDMA cell location has no GSM LAC or CID, so both read as 0.
        shadowOf(tm).setCellLocation(new CdmaCellLocation());
        NetworkDescription description = Network.getDescription(app);
        assertEquals(0, description.getLac());
        assertEquals(0, description.getCid());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the subtype name is an empty string.
        assertEquals("", Network.getSubTypeName(app));
    }

    @Test
    public void dataPacketsFollowMobileDataNotAirplaneMode() {
        // The result follows the "mobile_data" setting and is true by default. Airplane mode does
        // not turn it off while "mobile_data" is 1.
        assertTrue(Network.isDataPacketsEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 0);
        assertFalse(Network.isDataPacketsEnabled(app));
        ShadowSettings.setAirplaneMode(true);
        Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 1);
        assertTrue(Network.isDataPacketsEnabled(app));
    }
}
