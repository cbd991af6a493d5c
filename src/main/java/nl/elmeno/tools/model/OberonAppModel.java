/*
 * Application subclass that answers device questions from system services and resources: whether a
 * network is connected or connecting, whether the device counts as a tablet, and the display's
 * short and long sides in pixels. isNetworkAvailable and isTablet catch every failure and then
 * report false.
 */
package nl.elmeno.tools.model;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class OberonAppModel extends Application {
	public boolean isNetworkAvailable() {
		boolean connected = false;
		try {
			ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network getActiveNetworkInfo returns null; the exception from calling
			// on it is caught and false is returned.
			connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {}
		return connected;
	}
	
	public boolean isTablet() {
		boolean tablet = false;
		try {
		  // Extra large screen layout, or a physical diagonal of at least 6 inches
		  if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    tablet = true;
		  } else {
	          DisplayMetrics dm = getResources().getDisplayMetrics();
	          float screenWidth  = dm.widthPixels / dm.xdpi;
	          float screenHeight = dm.heightPixels / dm.ydpi;
	          // Example: 1080x1920 pixels at 480 dpi gives 2.25 by 4 inches, a diagonal of about
	          // 4.59 inches, so not a tablet.
	          double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	          if (size >= 6) tablet = true;
	      }
		} catch (Throwable t) {}
		return tablet;
    }
	
	public int getDisplayWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Taking the min here and the max below makes both values independent of orientation: the
		// width is always the shorter side.
		return Math.min(display.getWidth(), display.getHeight());
	}
	
	public int getDisplayHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return Math.max(display.getWidth(), display.getHeight());
	}
}
