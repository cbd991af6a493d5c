/*
 * Displays the version layout; all other behaviour comes from BaseActivity.
 */
package nl.elmeno.netwerkradar.eu;

import android.os.Bundle;

public class VersionActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.version);
	}
}
