/*
 * Builds and signs requests for the app's web API. Each request method fills a JSONObject with
 * fields such as user id, network code and language, plus its own fields. It then calls
 * getJsonObject, which sends three form fields: data, t (current Unix seconds) and h (a SHA-256
 * hex digest). The target URL is the api_base string resource formatted with the endpoint name,
 * and the parsed JSON reply is returned. The two map URL methods sign the same way but return a
 * URL instead of calling out. parseError turns a reply carrying an error key into an alert dialog.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.tools.StringTools;
import nl.elmeno.tools.net.URLTools;
import nl.elmeno.tools.ui.Dialogs;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiCall
{
	/**
	 * Formats scan creation times using the default locale and time zone.
	 */
	protected static final SimpleDateFormat	df	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static JSONObject getNews(Context context,int userId,LatLng location,String netcode) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());
		
		// Without a location, lat and lng are each sent as 1.
		if (location!=null)
		{
			data.put("lat",location.getLat());
			data.put("lng",location.getLng());
		}
		else
		{
			data.put("lat",1);
			data.put("lng",1);
		}
		
		return getJsonObject(context,"news",data);
	}

	/**
	 * Same request body as getNews; only the endpoint differs.
	 */
	public static JSONObject getDisruptions(Context context,int userId,LatLng location,String netcode) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());
		
		if (location!=null)
		{
			data.put("lat",location.getLat());
			data.put("lng",location.getLng());
		}
		else
		{
			data.put("lat",1);
			data.put("lng",1);
		}
		
		return getJsonObject(context,"disruptions",data);
	}

	/**
	 * Same body as getNews, sent to the maintenance endpoint.
	 */
	public static JSONObject getMaintenances(Context context,int userId,LatLng location,String netcode) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());
		
		if (location!=null)
		{
			data.put("lat",location.getLat());
			data.put("lng",location.getLng());
		}
		else
		{
			data.put("lat",1);
			data.put("lng",1);
		}
		
		return getJsonObject(context,"maintenance",data);
	}

	/**
	 * Uses the same maintenance endpoint as getMaintenances, but sends a zipcode field and no
	 * coordinates.
	 */
	public static JSONObject getMaintenancesPostalSearch(Context context,int userId,String netcode,String postalCode) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());

		data.put("zipcode",postalCode);
		
		return getJsonObject(context,"maintenance",data);
	}
	
	public static JSONObject getSettings(Context context,int userId,String netcode,String appversion) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());
		data.put("app",appversion);
		
		return getJsonObject(context,"settings",data);
	}

	public static JSONObject getReport(Context context,int userId,int scanId) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("lang",Language.getLanguage());
		data.put("scanId",scanId);
		
		return getJsonObject(context,"scan/report",data);
	}

	public static JSONObject getUserEmailExport(Context context,int userId,String email) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		// The hash is the OpenUDID, or "unknown" before OpenUDID_manager is initialized.
		data.put("hash",getDeviceId());
		data.put("email",email);
		data.put("lang",Language.getLanguage());

		return getJsonObject(context,"user/overview",data);
	}

	public static JSONObject getScansSend(Context context,int userId,String version,String app,ArrayList<Scan> scans) throws Exception
	{
		// The cast works only when the context passed in is the ApplicationModel itself, such as
		// the application context. An Activity here throws ClassCastException.
		ApplicationModel appmodel=(ApplicationModel)context;
		
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("hash",getDeviceId());
		data.put("lang",Language.getLanguage());

		JSONArray scanlist=new JSONArray();

		// Each scan becomes one JSON object, and all of them go in a single scan/save request.
		for (int i=0;i<scans.size();i++)
		{
			Scan scan=scans.get(i);

			JSONObject jsscan=new JSONObject();
			jsscan.put("id",scan.getId());

			JSONObject software=new JSONObject();
			software.put("version",version);
			software.put("app",app);
			jsscan.put("software",software);

			// The creation time is formatted as epoch milliseconds into yyyy-MM-dd HH:mm:ss.
			jsscan.put("date",df.format(Long.valueOf(scan.getDateCreated())));

			JSONObject location=new JSONObject();
			location.put("lat",scan.getLat());
			location.put("lng",scan.getLng());
			// Accuracy is truncated to an int, so 12.8 is sent as 12.
			location.put("acc",(int)scan.getAccuracy());

			jsscan.put("location",location);

			jsscan.put("connection",scan.getNetworkDescription());

			// WiFi scans send ssid and bssid with netcode 0. Every other connection type sends
			// cell id, lac and signal strength, with the provider id as netcode.
			if (scan.getNetworkDescriptionId()==Network.WIFI)
			{
				JSONObject wifi=new JSONObject();
				wifi.put("ssid",scan.getSsid());
				wifi.put("bssid",scan.getBssid());
				jsscan.put("wifi",wifi);
				jsscan.put("netcode",0);
			}
			else
			{
				JSONObject cell=new JSONObject();
				cell.put("cid",scan.getCid());
				cell.put("lac",scan.getLac());
				cell.put("rssi",scan.getSignalStrength());
				jsscan.put("cell",cell);
				jsscan.put("netcode",scan.getProviderId());
			}
			
			jsscan.put("pings",scan.getPingsAsJSONArray());

			jsscan.put("downloads",scan.getDownloadsAsJSONArray());

			jsscan.put("uploads",scan.getUploadsAsJSONArray());

			// Surroundings are always sent as the English description, whatever language the
			// request carries.
			jsscan.put("surrounding",appmodel.getSurroundingsDescriptionEnglish(scan.getSurroundings()));

			jsscan.put("background",scan.isBackgroundScan()?1:0);

			jsscan.put("satisfaction",scan.getRating());

			scanlist.put(jsscan);
		}

		data.put("scans",scanlist);
		
		return getJsonObject(context,"scan/save",data);
	}

	public static JSONObject getScanUpdate(Context context,int userId,int scanId,String surrounding,int rating) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("userId",userId);
		data.put("hash",getDeviceId());
		data.put("scanId",scanId);
		data.put("surrounding",surrounding);
		data.put("satisfaction",rating);
		data.put("lang",Language.getLanguage());

		return getJsonObject(context,"scan/update",data);
	}

	public static JSONObject getUserRegister(Context context,String msidn,String handset,String os,String version,String app,String netcode) throws Exception
	{
		JSONObject data=new JSONObject();
		data.put("hash",getDeviceId());
		
		// The imei field is added only when the telephony service exists and returns an id;
		// otherwise the field is absent.
		TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (manager!=null&&manager.getDeviceId()!=null)
		{
			data.put("imei",manager.getDeviceId());
		}
		
		data.put("msisdn",msidn);
		data.put("handset",handset);
		data.put("os",os);
		data.put("version",version);
		data.put("app",app);
		data.put("netcode",netcode);
		data.put("lang",Language.getLanguage());

		return getJsonObject(context,"user/register",data);
	}
	
	public static String getMapUrl(Context context,String netcode) throws Exception
	{
		// Integer division truncates to whole hours before Math.round, so the time rounds down to
		// the hour. For example, 7,250,000 ms gives 7250 s, then 2 h, then 7200. The URL and its
		// hash stay the same for the whole hour.
		long timestamp=Math.round(System.currentTimeMillis()/1000/3600)*3600;

		JSONObject data=new JSONObject();
		data.put("netcode",netcode);
		data.put("hires",true);
		data.put("lang",Language.getLanguage());
		
		String time=""+timestamp;
		String hash=getHash(context,timestamp,data.toString());

		// h is computed over exactly the JSON text and the t value that appear in the URL.
		return context.getString(R.string.api_base,"radar")+"?data="+data.toString()+"&h="+hash+"&t="+time;
	}
	
	/**
	 * Same as getMapUrl, but for the coverage endpoint.
	 */
	public static String getCoverageMapUrl(Context context,String netcode) throws Exception
	{
		long timestamp=Math.round(System.currentTimeMillis()/1000/3600)*3600;

		JSONObject data=new JSONObject();
		data.put("netcode",netcode);
		data.put("hires",true);
		data.put("lang",Language.getLanguage());
		
		String time=""+timestamp;
		String hash=getHash(context,timestamp,data.toString());

		return context.getString(R.string.api_base,"coverage")+"?data="+data.toString()+"&h="+hash+"&t="+time;
	}

	public static JSONObject getJsonObject(Context context,String url,JSONObject data) throws Exception
	{
		List<NameValuePair> values=new ArrayList<NameValuePair>();
		
		// The time is in whole seconds, unlike the hour-rounded time used for the map URLs.
		long time=System.currentTimeMillis()/1000;
		
		values.add(new BasicNameValuePair("data",data.toString()));
		values.add(new BasicNameValuePair("t",""+time));
		// The hash uses the same time value and the same data text that are sent, so the three
		// fields stay consistent.
		values.add(new BasicNameValuePair("h",getHash(context,time,data.toString())));

		JSONObject result=URLTools.getJsonFromURL(context.getString(R.string.api_base,url),values,10000);

		return result;
	}
	
	public static String getHash(Context context,long time,String data)
	{
		// The input is time, then the api_secret resource, then the data. With time 7200 and data
		// {"a":1}, the string is "7200", the secret, then {"a":1}. getBytes uses the platform
		// default charset.
		String toparse=time+context.getString(R.string.api_secret)+data;
		
		String hash=null;
		
		try
		{
			MessageDigest digest=MessageDigest.getInstance("SHA-256");
			digest.reset();
			// The digest bytes are converted to hex and lowercased with the English locale, so the
			// result does not depend on the device language.
			hash=StringTools.bin2hex(digest.digest(toparse.getBytes())).toLowerCase(Locale.ENGLISH);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		// Returns null only when SHA-256 is unavailable.
		return hash;
	}
	
	/**
	 * Returns true and shows an alert only when the reply has an "error" key; otherwise returns
	 * false and shows nothing. The title is errorMessage, or "Fout" when that is absent.
	 */
	public static boolean parseError(Context context,JSONObject error)
	{
		boolean result=false;
		
		if (error.has("error"))
		{
			String message="";
			
			if (error.has("reasons"))
			{
				JSONArray reason=error.optJSONArray("reasons");
				
				for (int i=0;i<reason.length();i++)
				{
					// Each reason is followed by a newline, and trim drops the last one, so
					// ["a","b"] becomes "a\nb".
					message+=reason.opt(i).toString()+"\n";
				}
				
				message=message.trim();
			}
			
			Dialogs.showAlert(context,error.optString("errorMessage","Fout"),message,android.R.string.ok);
			
			result=true;
		}
		
		return result;
	}
	
	private static String getDeviceId()
	{
		String deviceid="unknown";
		
		// Stays "unknown" until OpenUDID_manager reports it is initialized.
		if (OpenUDID_manager.isInitialized()) deviceid=OpenUDID_manager.getOpenUDID();
		
		return deviceid;
	}
}
