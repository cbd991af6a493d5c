/*
 * Checked exception that only carries a detail message to Exception.
 */
package nl.elmeno.netwerkradar.eu.model;

public class GpsException extends Exception {

  private static final long serialVersionUID = 8809660099635790561L;

  public GpsException(String detailMessage) {
    super(detailMessage);
  }
}
