/*
 * Value object describing the handset: model, device id, number, SIM operator name and code, with
 * the OS release read live from Build. create fills it from Build.MODEL and TelephonyManager; an
 * exception stops the filling partway and keeps the values set so far, with every field starting
 * as an empty string.
 */
package nl.elmeno.tools.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Phone {
	private String id = "";
	private String number = "";
	private String provider = "";
	private String providerId = "";
	private String type = "";
	
	public static final Phone create(Context c) {	
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);		
		
		Phone phone = new Phone();
		try {
			// Find the device type
			phone.setType(Build.MODEL);
		
			// Find the device's id
			String deviceId = tm.getDeviceId();
			phone.setId(deviceId);
			
			// When a sim card is in place get the provider
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				// The number is set to empty even when a ready SIM is present.
				phone.setNumber("");
				phone.setProvider(tm.getSimOperatorName());
				phone.setProviderId(tm.getSimOperator());
			} else {
				// Without a ready SIM the provider fields get fixed placeholder values.
				phone.setProvider("Unknown");
				phone.setProviderId("0");
			}
		} catch (Exception ex) {}
		
		// Devices without a device id still need something to identify them
		if (phone.getId() == null) {
			phone.setId("Unknown");
		}
		return phone;
	}	
	
	public static final String getDeviceId(Context c) {
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	@Override
	public String toString() {
		// The provider field is printed under the label providerName, after providerId.
		String info = String.format("Phone: id: %s, " +
								    "number: %s, " +
								    "providerId: %s, " +
								    "providerName: %s, " +
								    "type: %s", id, number, providerId, provider, type);
		return info;
	}
	
	
}
