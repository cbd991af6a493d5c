/*
 * Holds process-wide static state: the current network description, signal strength, scan and
 * user, each replaced wholesale by its setter and null until set. Code in this package and
 * subclasses can reach the fields, the shared date format and the scan label translation directly.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.telephony.SignalStrength;

import java.text.SimpleDateFormat;

import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;

public class NetModel {

  protected static NetworkDescription networkConnection = null;

  protected static SignalStrength signalStrength = null;

  /**
   * Produces text of the form year-month-day hour:minute:second on a 24-hour clock.
   */
  protected static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  protected static Scan currentScan;

  protected static User currentUser;
  
  public static NetworkDescription getNetworkConnection() {
    return networkConnection;
  }

  public static void setNetworkConnection(NetworkDescription networkConnection) {
    NetModel.networkConnection = networkConnection;
  }

  public static SignalStrength getSignalStrength() {
    return signalStrength;
  }

  public static void setSignalStrength(SignalStrength signalStrength) {
    NetModel.signalStrength = signalStrength;
  }

  public static final Scan getCurrentScan() {
    return currentScan;
  }

  public static final void setCurrentScan(Scan scan) {
    currentScan = scan;
  }
  
  public static final User getCurrentUser() {
    return currentUser;
  }

  public static final void setCurrentUser(User user) {
    currentUser = user;
  }

  /**
   * Maps a scan's network id to a fixed English label: NONE gives None, HSPA gives HSDPA, and
   * NOSIMPRESENT, UNKNOWN and any code not listed, such as WIFI, give Unknown.
   */
  protected static final String translateNetworkDescription(Scan scan) {
    switch (scan.getNetworkDescriptionId()) {
      case Network.NONE:
        return "None";
      case Network.NOSIMPRESENT:
        return "Unknown";
      case Network.UNKNOWN:
        return "Unknown";
      case Network.CDMA:
        return "CDMA";
      case Network.GPRS:
        return "GPRS";
      case Network.EDGE:
        return "EDGE";
      case Network.UMTS:
        return "UMTS";
      case Network.HSPA:
        return "HSDPA";
      case Network.LTE:
        return "LTE";
    }

    return "Unknown";
  }
}
