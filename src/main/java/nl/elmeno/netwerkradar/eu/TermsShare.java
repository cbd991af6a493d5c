/*
 * Shows the second consent screen. Its title and text are replaced when the network operator code
 * from the telephony service matches a key in a local map, which holds one entry here. Agreeing
 * stores share consent, opens ScanTab and finishes this screen. Declining only shows an alert.
 */
package nl.elmeno.netwerkradar.eu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;
import java.util.Map;

import nl.elmeno.netwerkradar.eu.model.ShareText;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.tools.ui.Dialogs;

public class TermsShare extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terms_share);
		
		Map<String,ShareText> overwriteText=new HashMap<String,ShareText>();
		
		overwriteText.put("26201",new ShareText(getString(R.string.termsShare26201Title),getString(R.string.termsShare26201Text)));
		
		final TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm!=null)
		{
			// When the code has no entry, the title and text from the layout stay.
			String networkId=tm.getNetworkOperator();
			
			if (overwriteText.containsKey(networkId))
			{
				ActivityTools.setText(this,R.id.termsTitle,overwriteText.get(networkId).getTitle());
				ActivityTools.setText(this,R.id.termsText,overwriteText.get(networkId).getText());
			}
		}

		findViewById(R.id.scrollbar).setScrollbarFadingEnabled(false);
		
		findViewById(R.id.butAgree).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getModel().setTermsShareAgreed(true);

				// Starting ScanTab before finish() removes this screen, so Back from ScanTab does
				// not return here.
				Intent appmainIntent=new Intent(TermsShare.this,ScanTab.class);
				startActivity(appmainIntent);
				finish();
			}
		});

		findViewById(R.id.butNoAgree).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Dialogs.showAlert(TermsShare.this,getString(R.string.termsNotAgreedTitle),getString(R.string.termsNotAgreedText),android.R.string.ok);
			}
		});
	}
}
