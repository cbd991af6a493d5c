/*
 * Turns the state reported by ConnectivityManager, TelephonyManager and system settings into the
 * integer codes declared here. getType classifies the connection itself (airplane, missing SIM,
 * none, mobile, roaming, Wi-Fi), getSubType the mobile technology, and the cell-location methods
 * supply the GSM LAC and CID; getDescription gathers all four into one NetworkDescription. Each
 * method looks up its system services again on every call and keeps no state, while register hands
 * cell-location and signal-strength events to a MyPhoneStateListener.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import nl.elmeno.netwerkradar.eu.model.interfaces.MyPhoneStateListener;

public class Network {

  /**
   * getType returns these negative codes and 0 to 4; getSubType returns NONE, WIFI or one of the
   * codes from 100 up.
   */
  public static final int AIRPLANE = -2;

  public static final int NOSIMPRESENT = -3;

  public static final int UNKNOWN = -1;

  public static final int NONE = 0;

  public static final int GSM = 3;

  public static final int WIFI = 4;

  public static final int GSM_ROAMING = 2;

  public static final int GPRS = 100;

  public static final int CDMA = 150;

  public static final int EDGE = 200;

  public static final int UMTS = 300;

  public static final int HSPA = 400;

  public static final int LTE = 500;

  public static final int OTHER = 900;

  /**
   * Each call creates and registers a new listener and keeps no reference to it, so nothing in
   * this class unregisters it.
   */
  public static final void register(Context context) {
    MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // One call with both events: a second listen call would replace the first one's events.
    telephonyManager.listen(phoneStateListener,
        PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  }

  /**
   * Each value comes from a separate system query, so type, subtype and cell data may reflect
   * slightly different moments.
   */
  public static final NetworkDescription getDescription(Context context) {
    NetworkDescription description = new NetworkDescription(context);

    description.setType(getType(context));
    description.setSubType(getSubType(context));
    description.setLac(getCellLocationLac(context));
    description.setCid(getCellLocationCid(context));

    return description;
  }

  public static final int getType(Context context) {
    int type = Network.UNKNOWN;

    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    // With no active network, airplane mode takes precedence; then a SIM that is absent, locked by
    // PIN or PUK, or in unknown state gives NOSIMPRESENT, and anything else gives NONE.
    if (activeNetwork == null) {
      if (isAirplaneModeOn(context)) {
        type = Network.AIRPLANE;

      } else {
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED
            || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
            || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN
            || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) {

          type = Network.NOSIMPRESENT;
        } else {
          type = Network.NONE;
        }
      }
    } else {

      int connectionType = activeNetwork.getType();

      // Taken only for a network that reports connected while not available; it is classified like
      // the no-network case but without the SIM check.
      if (!activeNetwork.isAvailable() && activeNetwork.isConnected()) {
        if (isAirplaneModeOn(context)) {
          type = Network.AIRPLANE;
        } else {
          type = Network.NONE;
        }
      } else {
        // Network types other than mobile and Wi-Fi, for example Ethernet, match no case and leave
        // UNKNOWN.
        switch (connectionType) {
          case ConnectivityManager.TYPE_MOBILE:
            type = activeNetwork.isRoaming() ? Network.GSM_ROAMING : Network.GSM;
            break;

          case ConnectivityManager.TYPE_WIFI:
            type = Network.WIFI;
            break;
        }
      }
    }

    return type;
  }

  public static final int getSubType(Context context) {
    int subType = Network.UNKNOWN;

    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    if (activeNetwork != null) {
      int connectionType = activeNetwork.getType();

      // Wi-Fi reuses the WIFI code as its subtype, so type and subtype are both 4 for Wi-Fi.
      if (connectionType == ConnectivityManager.TYPE_WIFI) {
        subType = Network.WIFI;
      } else {
        int subtype = activeNetwork.getSubtype();

        // Groups mobile technologies: 1xRTT counts as EDGE, the EVDO family as CDMA and EHRPD as
        // LTE; any subtype not listed becomes OTHER (900).
        switch (subtype) {

          case TelephonyManager.NETWORK_TYPE_GPRS:
            subType = Network.GPRS;
            break;

          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
            subType = Network.EDGE;
            break;

          case TelephonyManager.NETWORK_TYPE_UMTS:
            subType = Network.UMTS;
            break;

          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
            subType = Network.HSPA;
            break;

          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
            subType = Network.CDMA;
            break;

          case TelephonyManager.NETWORK_TYPE_LTE:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
            subType = Network.LTE;
            break;

          default:
            subType = Network.OTHER;
            break;
        }
      }
    } else {
      // No active network gives NONE, so every path replaces the UNKNOWN starting value.
      subType = Network.NONE;
    }

    return subType;
  }

  public static final String getSubTypeName(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    // Without an active network the name is empty.
    return activeNetwork != null ? activeNetwork.getSubtypeName() : "";
  }

  public static final GsmCellLocation getCellLocation(Context context) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // Only a GSM cell location has a LAC and CID; any other CellLocation type (CDMA) gives null.
    CellLocation cellLocation = telephonyManager.getCellLocation();

    return cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
  }

  public static final int getCellLocationCid(Context context) {
    GsmCellLocation cellLocation = getCellLocation(context);

    // Keeps the low 16 bits of the CID: 0x01A2B3C4 gives 0xB3C4 (46020) and -1 gives 65535;
    // without a GSM location the result is 0.
    return cellLocation != null ? (cellLocation.getCid() & 0xffff) : 0;
  }

  public static final int getCellLocationLac(Context context) {
    GsmCellLocation cellLocation = getCellLocation(context);

    // Returns 0 when there is no GSM cell location.
    return cellLocation != null ? cellLocation.getLac() : 0;
  }

  /**
   * Reads the airplane-mode flag with 0 as the default when it is absent, so only a nonzero value
   * counts as on.
   */
  public static final boolean isAirplaneModeOn(Context context) {
    return Settings.System.getInt(context.getContentResolver(),
        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  public static final boolean isDataPacketsEnabled(Context context) {
    // Reads the mobile-data flag, defaulting to on when the setting is absent. Settings.Secure
    // also finds it where Android 4.2 and later keep it, in the global table.
    return Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) != 0;
  }
}
