/*
 * Finishes itself during creation, before super.onCreate runs, so it never shows anything.
 */
package nl.elmeno.netwerkradar.eu;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		finish();
		
		super.onCreate(savedInstanceState);
	}
}
