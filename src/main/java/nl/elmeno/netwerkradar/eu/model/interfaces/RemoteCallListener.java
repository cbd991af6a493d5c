/*
 * Abstract base in which all four IRemoteCallListener callbacks are empty, so a subclass overrides
 * only the ones it needs; an onError left as is discards the exception.
 */
package nl.elmeno.netwerkradar.eu.model.interfaces;

import org.json.JSONObject;
import org.w3c.dom.Document;

public abstract class RemoteCallListener implements IRemoteCallListener {

	@Override
	public void onString(String string) {
	}

	@Override
	public void onJson(JSONObject jObject) {
	}

	@Override
	public void onXml(Document xmlObject) {
	}

	@Override
	public void onError(Exception e) {
	}
}
