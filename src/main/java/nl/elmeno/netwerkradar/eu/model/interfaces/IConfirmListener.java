/*
 * Two callbacks, onOk and onCancel, taking no arguments and returning nothing.
 */
package nl.elmeno.netwerkradar.eu.model.interfaces;

public interface IConfirmListener {

	void onOk();

	void onCancel();
}
