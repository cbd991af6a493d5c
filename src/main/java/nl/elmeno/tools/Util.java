/*
 * Static helpers with no shared state: a long-to-int narrowing that refuses out-of-range values, a
 * reflective read of the platform API level with a string fallback, a trim of one repeated
 * character from both ends of a StringBuilder, and a package-installed check through the
 * PackageManager.
 */
package nl.elmeno.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

public class Util {
	public static int safeLongToInt(long l) {
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}
	
	public static int getPlatformVersion() {
	  Field field;
	  int result;

	  try {
	      field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
	      // SDK_INT is static, so the object passed to getInt is ignored.
	      result = field.getInt(field);
	  } catch (Exception e) {
	      // Fall back to the older string field
	      try {
	          field = Class.forName("android.os.Build$VERSION").getField("SDK");
	          String stringValue = (String) field.get(field);
	          result = Integer.parseInt(stringValue);
	      } catch (Exception e1) {
	          // -1 means neither field could be read or parsed.
	          result = -1;
	      }
	  }

	  return result;
	}
	
	public static String trim(StringBuilder s, char toTrim) {
		int originalLen = s.length();
	    int len = s.length();
	    int st = 0;
	 
	    while (st < len && s.charAt(st) == toTrim) {
	        st++;
	    }
	    while (st < len && s.charAt(len - 1) == toTrim) {
	        len--;
	    }
	    // Example: "xxabx" with 'x' ends with st=2 and len=4, giving "ab"; an all-'x' builder ends
	    // with st equal to len and gives an empty string.
	    return st > 0 || len < originalLen ? s.substring(st, len) : s.toString();
	}
	
	public static boolean isAppInstalled(Activity activity, String uri) {
	    PackageManager pm = activity.getPackageManager();
	    
	    boolean app_installed = false;
	    
	    try {
	        // getPackageInfo throws NameNotFoundException when the package is absent, so the flag
	        // stays false.
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES );
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {}
	    return app_installed;
	}
	
	
}
