/*
 * Empty implementation of IConfirmListener: onOk and onCancel both do nothing.
 */
package nl.elmeno.netwerkradar.eu.model.interfaces;

public class ConfirmListener implements IConfirmListener {

	@Override
	public void onOk() {

	}

	@Override
	public void onCancel() {

	}

}
