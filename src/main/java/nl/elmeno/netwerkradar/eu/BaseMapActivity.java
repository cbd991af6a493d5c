/*
 * Shared base for the app's map screens. On creation it sets the window's pixel format and
 * dithering, and it locks phones to portrait. It gives subclasses three ways to navigate: replace
 * the current screen, stack a new one on top, or clear the stack and start a tab screen. Stack
 * clearing uses the static BaseActivity.finishAll flag, which onResume checks. The application
 * model is fetched lazily and cached in a static field shared with BaseActivity. The tab buttons
 * tab1 to tab5 lead to their screens through onClick.
 */
package nl.elmeno.netwerkradar.eu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.google.android.maps.MapActivity;

import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.tab.NetworkIndexTab;
import nl.elmeno.netwerkradar.eu.tab.NewsListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanListTab;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.tab.SettingsTab;

public class BaseMapActivity extends MapActivity implements OnClickListener
{
	/**
	 * Refreshed from the current configuration on every resume, so it holds the orientation the
	 * screen was last resumed in.
	 */
	protected int	currentOrientation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// full smooth images
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// The flag value and the mask are the same constant, so only the dither bit is changed and
		// other window flags stay as they are.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

		// Tablets keep the sensor orientation here, and onConfigurationChanged restarts them
		// instead.
		if (!getModel().isTablet())
		{
			// keep portrait mode on phones
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.e("BASEACTIVITY", "isTaskRoot 3: "+isTaskRoot()+" : "+BaseActivity.finishAll);
		
		// The fourth tab is shown only when at least one of the coverage, disruptions, maintenance
		// or radar features is on; otherwise it is GONE and takes no space.
		ActivityTools.setVisibility(this,new int[]{R.id.tab4},(getModel().isCoverage()||getModel().isDisruptions()||getModel().isMaintenance()||getModel().isRadar()?View.VISIBLE:View.GONE));
		
		currentOrientation=getResources().getConfiguration().orientation;
		
		// While the flag is set, a non-root activity of this class finishes itself; the task root
		// clears the flag so later resumes are unaffected.
		if (BaseActivity.finishAll)
		{
			if (isTaskRoot()) BaseActivity.finishAll=false;
			else finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Phones re-request portrait. Tablets finish and restart with the same intent, so the
		// layout is rebuilt for the new orientation.
		if (!getModel().isTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			// restart activity on orientation change for tablet
			Intent intent=getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		ActivityTools.hideKeyboard(this);

		// Clearing focus on pause means no field still holds focus when the screen is paused.
		if (getCurrentFocus()!=null) getCurrentFocus().clearFocus();
	}

	/**
	 * Both return false, so the map reports neither a route nor a location as displayed.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	protected boolean isLocationDisplayed()
	{
		return false;
	}

	/**
	 * The first call casts the application context to ApplicationModel, which throws
	 * ClassCastException unless the application class is ApplicationModel. Later calls return the
	 * cached static instance.
	 */
	public ApplicationModel getModel()
	{
		if (BaseActivity.applicationModel==null) BaseActivity.applicationModel=(ApplicationModel)getApplicationContext();

		return BaseActivity.applicationModel;
	}

	/**
	 * The nextActivity overloads default to no animation. The last one starts the intent and
	 * finishes this screen, so the new screen replaces it, and (0,0) suppresses the transition.
	 */
	public void nextActivity(Class<?> startClass)
	{
		nextActivity(startClass,false);
	}

	public void nextActivity(Class<?> startClass,boolean animation)
	{
		nextActivity(new Intent(this,startClass),animation);
	}

	public void nextActivity(Intent intent)
	{
		nextActivity(intent,false);
	}

	public void nextActivity(Intent intent,boolean animation)
	{
		startActivity(intent);
		finish();

		if (!animation)
		{
			this.overridePendingTransition(0,0);
		}
	}

	/**
	 * The pushActivity overloads default to animated and keep this screen on the stack beneath the
	 * new one.
	 */
	public void pushActivity(Class<?> startClass)
	{
		pushActivity(new Intent(this,startClass),true);
	}

	public void pushActivity(Class<?> startClass,boolean animation)
	{
		pushActivity(new Intent(this,startClass),animation);
	}

	public void pushActivity(Intent intent)
	{
		pushActivity(intent,true);
	}

	public void pushActivity(Intent intent,boolean animation)
	{
		startActivity(intent);

		if (!animation)
		{
			this.overridePendingTransition(0,0);
		}
	}

	/**
	 * Sets finishAll, finishes this screen, resets the flag, then opens startClass without a
	 * transition.
	 */
	public void cleanActivityStack(Class<?> startClass)
	{
		BaseActivity.finishAll=true;
		finish();
		BaseActivity.finishAll=false;
		
		Intent intent=new Intent(this,startClass);
		startActivity(intent);
		this.overridePendingTransition(0,0);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean result;
		
		// Below ECLAIR_MR1 the first, non-repeated Back key press is routed to onBackPressed and
		// consumed. Every other key, and every key on later versions, goes to the default
		// handling.
		if (Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.ECLAIR_MR1&&keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			onBackPressed();
			result=true;
		}
		else
		{
			result=super.onKeyDown(keyCode,event);
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back on a root screen other than ScanTab opens ScanTab instead of leaving. On ScanTab,
		// or on a screen that is not the root, Back behaves normally.
		if (isTaskRoot()&&!(this.getClass().equals(ScanTab.class)))
		{
			cleanActivityStack(ScanTab.class);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view)
	{
		// Each tab id clears the stack and opens its tab screen; any other id is ignored.
		switch (view.getId())
		{
			case R.id.tab1:
			{
				cleanActivityStack(ScanTab.class);
				break;
			}

			case R.id.tab2:
			{
				cleanActivityStack(ScanListTab.class);
				break;
			}

			case R.id.tab3:
			{
				cleanActivityStack(NewsListTab.class);
				break;
			}
			case R.id.tab4:
			{
				cleanActivityStack(NetworkIndexTab.class);
				break;
			}

			case R.id.tab5:
			{
				cleanActivityStack(SettingsTab.class);
				break;
			}
		}
	}
}
