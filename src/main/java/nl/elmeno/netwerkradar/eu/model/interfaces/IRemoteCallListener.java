/*
 * Four result callbacks, taking a String, a JSONObject, an XML Document or an Exception.
 */
package nl.elmeno.netwerkradar.eu.model.interfaces;

import org.json.JSONObject;
import org.w3c.dom.Document;

public interface IRemoteCallListener {
	void onString(String string);

	void onJson(JSONObject jObject);

	void onXml(Document xmlObject);

	void onError(Exception e);
}
