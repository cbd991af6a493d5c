/*
 * Shows the terms screen. Agreeing records consent in the application model and replaces this
 * screen with the sharing-terms screen. Declining only shows an alert and leaves the user on this
 * screen.
 */
package nl.elmeno.netwerkradar.eu;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import nl.elmeno.tools.ui.Dialogs;

public class Terms extends BaseActivity implements OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terms);

		ActivityTools.setOnClickListener(this,this,new int[]{R.id.butAgree,R.id.butNoAgree});

		// The scrollbar stays visible, so readers can see the text continues below the screen.
		findViewById(R.id.scrollbar).setScrollbarFadingEnabled(false);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.butAgree:
			{
				getModel().setTermsAgreed(true);
				
				nextActivity(TermsShare.class);
				
				break;
			}
			
			case R.id.butNoAgree:
			{
				Dialogs.showAlert(this,getString(R.string.termsNotAgreedTitle),getString(R.string.termsNotAgreedText),android.R.string.ok);
				
				break;
			}
		}
	}
}
