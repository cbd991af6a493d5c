/*
 * A single callback, sendScansDone, taking no arguments and returning nothing.
 */
package nl.elmeno.netwerkradar.eu.model.interfaces;

public interface SendScanInterface {
    void sendScansDone();
}
