/*
 * Blocking and asynchronous helpers for fetching text or JSON over HTTP, plus a reachability
 * timer. The blocking GET and POST methods each build a fresh DefaultHttpClient, optionally set a
 * connect timeout, read the whole body as UTF-8 and shut the client down in a finally block; the
 * JSON variants parse that string into a JSONObject. The async methods pass the URL and listener
 * to HttpTask, JsonHttpTask or JsonHttpPostTask, so results arrive through IRemoteCallListener.
 * getPing strips the scheme, path and a single port from the URL before resolving and probing the
 * host.
 */
package nl.elmeno.tools.net;

import java.net.InetAddress;
import java.util.List;

import nl.elmeno.netwerkradar.eu.model.HttpTask;
import nl.elmeno.netwerkradar.eu.model.JsonHttpPostTask;
import nl.elmeno.netwerkradar.eu.model.JsonHttpTask;
import nl.elmeno.netwerkradar.eu.model.interfaces.IRemoteCallListener;
import nl.elmeno.tools.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class URLTools {
	
	public static String getStringFromURL(String url) throws Exception {
		return getStringFromURL(url, 0);
	}
	
	public static final String getStringFromURL(String url, int timeout) throws Exception {			
		// Create a new HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// A timeout of zero or below keeps the client's defaults; a positive value in milliseconds
		// limits only connecting, not reading the response.
		if (timeout > 0) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			httpClient.setParams(httpParameters);
		}
		
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);

			// Get the response
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			return result;
		} finally {
			// Shutting down in finally releases the connection even when execute or reading
			// throws; on success the body has already been read into a string.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static final String getStringFromPostURL(String url, List<NameValuePair> data, int timeout) throws Exception {			
		// Create a new HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (timeout > 0) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			httpClient.setParams(httpParameters);
		}
		
		HttpPost request = new HttpPost(url);
		// The pairs are sent as an application/x-www-form-urlencoded body.
		request.setEntity(new UrlEncodedFormEntity(data));
		try {
			HttpResponse response = httpClient.execute(request);

			// Get the response
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			return result;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static final JSONObject getJsonFromURL(String url) throws Exception {
		return getJsonFromURL(url, 0);
	}
	
	public static final JSONObject getJsonFromURL(String url, int timeout) throws Exception {
		// Parse the json string
		return new JSONObject(getStringFromURL(url, timeout));
	}
	
	public static final JSONObject getJsonFromURL(String url, List<NameValuePair> data, int timeout) throws Exception {
		// Parse the json string
		return new JSONObject(getStringFromPostURL(url, data, timeout));
	}
	
	public static final void getStringFromUrlAsync(String url, IRemoteCallListener listener) throws Exception {
		new HttpTask(listener).execute(url);
	}
	
	public static final void getJsonFromUrlAsync(String url, IRemoteCallListener listener) throws Exception {
		getJsonFromUrlAsync(url, listener, 0);
	}
	
	public static final void getJsonFromUrlAsync(String url, IRemoteCallListener listener, int timeout) throws Exception {
		new JsonHttpTask(listener, timeout).execute(url);
	}
	
	public static final void getJsonFromPostUrlAsync(String url, IRemoteCallListener listener, List<NameValuePair> data, int timeout) throws Exception {
		new JsonHttpPostTask(listener, data, timeout).execute(url);
	}
	
	// Time in ms to reach the URL's host, -1 when it is not reachable
    public static final int getPing(String url, int timeout) throws Exception {
    	int ping = -1;
    	
    	url = url.replaceAll("http://", "").replaceAll("https://", "");
    	if (url.indexOf('/') > -1) {
    		url = url.substring(0, url.indexOf('/'));
    	}
    	// a port after the host name (one colon; an IPv6 address has more) is no part of the lookup
    	if (url.indexOf(':') > -1 && url.indexOf(':') == url.lastIndexOf(':')) {
    		url = url.substring(0, url.indexOf(':'));
    	}
    	
    	// The clock starts before getByName, so the measured time includes the name lookup as well
    	// as the probe.
    	long startTime = System.currentTimeMillis();
        InetAddress address = InetAddress.getByName(url);
        if (address.isReachable(timeout)) {
            // Integer.MAX_VALUE is kept if the elapsed time does not fit an int, since
            // safeLongToInt then throws.
            ping = Integer.MAX_VALUE;
            try {
            	ping = Util.safeLongToInt(System.currentTimeMillis() - startTime);
            } catch (Exception e) {}
        }
        
        return ping;
    }
}
