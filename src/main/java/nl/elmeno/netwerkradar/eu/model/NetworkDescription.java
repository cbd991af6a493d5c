/*
 * Value object for one network reading, filled through its setters by Network.getDescription, with
 * getName turning the subtype code into a localized label from the app's string resources. Type,
 * LAC and CID are stored and returned as is; only getName and toString use the context.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.content.Context;

import nl.elmeno.netwerkradar.eu.R;

public class NetworkDescription {

  protected Context context;

  protected int type;

  protected int subType;

  private int lac;

  protected int cid;

  /**
   * The context serves only string lookup, so getName and toString need it to be non-null.
   */
  public NetworkDescription(Context c) {
    this.context = c;
  }

  public String getName() {
    String trans = "";

    // Only subType decides the name: HSPA maps to the HSDPA string, and NOSIMPRESENT, AIRPLANE,
    // UNKNOWN, OTHER and any other code fall to connection_unknown.
    switch (subType) {
      case Network.NONE:
        trans = context.getString(R.string.connection_none);
        break;
      case Network.WIFI:
        trans = context.getString(R.string.connection_wifi);
        break;
      case Network.CDMA:
        trans = context.getString(R.string.connection_cdma);
        break;
      case Network.GPRS:
        trans = context.getString(R.string.connection_gprs);
        break;
      case Network.EDGE:
        trans = context.getString(R.string.connection_edge);
        break;
      case Network.UMTS:
        trans = context.getString(R.string.connection_umts);
        break;
      case Network.HSPA:
        trans = context.getString(R.string.connection_hsdpa);
        break;
      case Network.LTE:
        trans = context.getString(R.string.connection_lte);
        break;
      default:
        trans = context.getString(R.string.connection_unknown);
        break;
    }

    return trans;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getSubType() {
    return subType;
  }

  public void setSubType(int subType) {
    this.subType = subType;
  }

  public int getCid() {
    return cid;
  }

  public void setCid(int cid) {
    this.cid = cid;
  }

  public int getLac() {
    return lac;
  }

  public void setLac(int lac) {
    this.lac = lac;
  }

  @Override
  public String toString() {
    return String.format("NetworkDescription, name: %s, type: %s, subtype: %s, cid: %s, lac: %s",
        getName(), getType(), getSubType(), getCid(), getLac());
  }
}
