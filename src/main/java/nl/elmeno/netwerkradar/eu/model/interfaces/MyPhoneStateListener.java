package nl.elmeno.netwerkradar.eu.model.interfaces;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import nl.elmeno.netwerkradar.eu.model.NetModel;

/**
 * Keeps the latest signal strengths in NetModel, where each scan reads them.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		NetModel.setSignalStrength(signalStrength);
	}
}
