package nl.elmeno.netwerkradar.eu.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.Disruption;
import nl.elmeno.netwerkradar.eu.model.entity.Maintenance;
import nl.elmeno.netwerkradar.eu.model.entity.News;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;
import nl.elmeno.netwerkradar.eu.model.values.ScanSurroundings;
import nl.elmeno.netwerkradar.eu.service.ScannerService;
import nl.elmeno.tools.Util;
import nl.elmeno.tools.model.OberonAppModel;
import nl.elmeno.tools.phone.Phone;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModel extends OberonAppModel {

	private final int TURBOMODE_INTERVAL = 5; // 5 minutes
	private final int TURBOMODE_DURATION = 60; // 60 minutes
	private static final int GPS_ERROR_REQUEST = 0;
	private DataProvider db;
	private SharedPreferences settings;
	public static Context CONTEXT;
	public boolean showSplashscreen = true;

	public ApplicationModel() {
		// The static CONTEXT is set during construction so other classes can reach the application
		// context.
		CONTEXT = this;
		try {
			db = new DataProvider(this);
		} catch (Exception e) {
			// If DataProvider creation fails, only a log entry is written and db stays null. Every
			// db call below then throws.
			Log.e("APPMODEL", "oncreate db:", e);
		}
	}

	/**
	 * ApplicationModel oncreate
	 */
	@Override
	public void onCreate() {

		// first generate device id
		OpenUDID_manager.sync(this);

		Log.e("APPMODEL", "BUILD: " + Build.PRODUCT);

		Network.register(this);
	}

	/**
	 * Indoor, outdoor, car and train get their own text. Any other value gives the unknown text.
	 */
	public String getSurroundingsDescription(int surroundings) {
		String type = getString(R.string.scanoptions_unknown);
		switch (surroundings) {
		case ScanSurroundings.INDOOR:
			type = getString(R.string.scanoptions_indoor);
			break;
		case ScanSurroundings.OUTDOOR:
			type = getString(R.string.scanoptions_outdoor);
			break;
		case ScanSurroundings.CAR:
			type = getString(R.string.scanoptions_car);
			break;
		case ScanSurroundings.TRAIN:
			type = getString(R.string.scanoptions_train);
			break;
		}
		return type;
	}

	/**
	 * Same mapping as getSurroundingsDescription, but with fixed English words for the server.
	 */
	public String getSurroundingsDescriptionEnglish(int surroundings) {
		String type = "Unknown";
		switch (surroundings) {
		case ScanSurroundings.INDOOR:
			type = "Indoor";
			break;
		case ScanSurroundings.OUTDOOR:
			type = "Outdoor";
			break;
		case ScanSurroundings.CAR:
			type = "Car";
			break;
		case ScanSurroundings.TRAIN:
			type = "Train";
			break;
		}
		return type;
	}

	/**
	 * get timeout in milliseconds for a ping (max time for waiting respons)
	 * 
	 * @return timeout in milliseconds
	 */
	public int getPingTimeout() {
		return 10000;
	}

	/**
	 * get global timeout in milliseconds for waiting on a response
	 * 
	 * @return timeout in milliseconds
	 */
	public int getGlobalTimeout() {
		return getSettings().getInt("globalTimeout", 10000);
	}

	/**
	 * get array of timeouts in milliseconds for big files to be downloaded
	 * (multiple steps)
	 * 
	 * @return array of int's with milliseconds timeouts
	 */
	public int[] getDownloadTimeouts() {
		return jsonStringToIntegerArray(
				getSettings().getString("downloadTimes", "[4000,8000]"), new int[] { 4000, 8000 });
	}

	/**
	 * get array of timeouts in milliseconds for big files to be uploaded
	 * (multiple steps)
	 * 
	 * @return array of int's with milliseconds timeouts
	 */
	public int[] getUploadTimeouts() {
		return jsonStringToIntegerArray(
				getSettings().getString("uploadTimes", "[4000,8000]"), new int[] { 4000, 8000 });
	}

	/**
	 * get array of sizes in bytes for big files to be downloaded (multiple
	 * steps)
	 * 
	 * @return array of int's with bytes sizes
	 */
	public int[] getDownloadResult() {
		return jsonStringToIntegerArray(
				getSettings().getString("downloadResult", "[4000,8000]"), new int[] { 4000, 8000 });
	}

	/**
	 * get array of sizes in bytes for big files to be uploaded (multiple steps)
	 * 
	 * @return array of int's with bytes sizes
	 */
	public int[] getUploadResult() {
		return jsonStringToIntegerArray(
				getSettings().getString("uploadResult", "[4000,8000]"), new int[] { 4000, 8000 });
	}

	public int getPingResult() {
		return getSettings().getInt("pingResult", 8);
	}

	/**
	 * get number of ping calls to determine successrate
	 * 
	 * @return number of pings to be send
	 */
	public int getNumberOfPings() {
		return 10;
	}

	/**
	 * get host for sending pings to as base url (e.g. google.com)
	 * 
	 * @return base url host
	 */
	public String getPingHost() {
		return getSettings().getString("pingHost", getString(R.string.ping_host));
	}

	/**
	 * get url for downloading speedtest
	 * 
	 * @return base url host
	 */
	public String getDownloadUrl(int networkSubtype) {
		JSONObject downloadUrl = null;
		try {
			// If the stored string does not parse, downloadUrl stays null and the resource URL is
			// used. For wifi, a missing "wifi" key also falls back to the resource. Other subtypes
			// use "cellular" when present.
			downloadUrl = new JSONObject(getSettings().getString("downloadUrl", ""));
			if (networkSubtype == Network.WIFI) {
				return downloadUrl.optString("wifi", getString(R.string.download_url));
			}
		} catch (Exception e) {
		}
		if (downloadUrl != null && downloadUrl.has("cellular")) {
			return downloadUrl.optString("cellular", getString(R.string.download_url));
		} else {
			return getString(R.string.download_url);
		}
	}

	/**
	 * get url for uploading speedtest
	 * 
	 * @return base url host
	 */
	public String getUploadUrl(int networkSubtype) {
		JSONObject uploadUrl = null;
		try {
			// Same lookup rules as getDownloadUrl, using the upload keys and resource.
			uploadUrl = new JSONObject(getSettings().getString("uploadUrl", ""));
			if (networkSubtype == Network.WIFI) {
				return uploadUrl.optString("wifi", getString(R.string.upload_url));
			}
		} catch (Exception e) {
		}
		if (uploadUrl != null && uploadUrl.has("cellular")) {
			return uploadUrl.optString("cellular", getString(R.string.upload_url));
		} else {
			return getString(R.string.upload_url);
		}
	}

	/**
	 * get average ping time required
	 * 
	 * @return average ping time required
	 */
	public int getPingAverage(int networkType) {
		int pingAverage = 100;

		try {
			JSONObject json = new JSONObject(getSettings().getString("pingAverages", ""));
			// The default of 100 stays when the stored string does not parse or lacks this
			// generation's key.
			pingAverage = json.optInt(getNetworkGeneration(networkType), pingAverage);
		} catch (Exception e) {
		}
		return pingAverage;
	}

	/**
	 * get average download speed required in KiB/s
	 * 
	 * @return average download speed required in KiB/s
	 */
	public int getDownloadAverage(int networkType) {
		int downloadAverage = 3000000 / 1024;

		try {
			JSONObject json = new JSONObject(getSettings().getString("downloadAverages", ""));
			downloadAverage = json.optInt(getNetworkGeneration(networkType), downloadAverage);
		} catch (Exception e) {
		}
		return downloadAverage;
	}

	/**
	 * get average upload speed required in KiB/s
	 * 
	 * @return average upload speed required in KiB/s
	 */
	public int getUploadAverage(int networkType) {
		int uploadAverage = 500000 / 1024;

		try {
			JSONObject json = new JSONObject(getSettings().getString("uploadAverages", ""));
			uploadAverage = json.optInt(getNetworkGeneration(networkType), uploadAverage);
		} catch (Exception e) {
		}
		return uploadAverage;
	}

	/**
	 * calculate the result based on the bandwidth and the given averages
	 * 
	 * @param downloadSpeed
	 *            bandwidth in bytes/second
	 * @param networkType
	 *            network type to look up the average for
	 * @return 0 on average, -1 below average, +1 above average
	 */
	public int getResultDownload(float downloadSpeed, int networkType) {
		// convert bytes to kilobytes
		float kbps = downloadSpeed / 1024;
		// Divides by 1024 before comparing, so the stored averages must be in KiB/s. 3,000,000 B/s
		// becomes about 2929.7.
		int average = getDownloadAverage(networkType);
		int deviation = getSettings().getInt("downloadDeviation", 10);
		return calculateAverages(kbps, average, deviation);
	}

	/**
	 * calculate the result based on the bandwidth and the given averages
	 * 
	 * @param uploadSpeed
	 *            bandwidth in bytes/second
	 * @param networkType
	 *            network type to look up the average for
	 */
	public int getResultUpload(float uploadSpeed, int networkType) {
		// convert bytes to kilobytes
		float kbps = uploadSpeed / 1024;
		int average = getUploadAverage(networkType);
		int deviation = getSettings().getInt("uploadDeviation", 10);
		return calculateAverages(kbps, average, deviation);
	}

	/**
	 * calculate the result based on the ping time and the given averages
	 * 
	 * @param pingTime
	 *            ping time in ms
	 * @param networkType
	 *            network type to look up the average for
	 * @return 0 on average, -1 below average, +1 above average
	 */
	public int getResultPing(int pingTime, int networkType) {
		int average = getPingAverage(networkType);
		int deviation = getSettings().getInt("pingDeviation", 25);
		return calculateAverages(pingTime, average, deviation);
	}

	public String getAboutTitle() {
		return getSettings().getString("aboutTitle", getString(R.string.aboutTitle));
	}

	public String getAboutText() {
		return getSettings().getString("aboutText", getString(R.string.aboutBody));
	}

	public String getHashTag() {
		return getSettings().getString("hashTag", "hashtag");
	}

	public ArrayList<News> apiNewsItems() throws ApiException {
		ArrayList<News> news = new ArrayList<News>();
		JSONArray newsArray = null;

		// check if we have news stored in a shared preference and check the
		// time, if this is within 1 hour, use a stored version
		if (System.currentTimeMillis() < getSettings().getLong("newsUpdate", 0)) {
			// While the expiry saved by setNewsItems lies in the future, the stored copy is used
			// and no server call is made. Any failure leaves newsArray null, so the caller gets an
			// empty list, never null.
			try {
				Log.w("Karl", "Getting news from settings");
				newsArray = new JSONArray(getSettings().getString("newsItems", ""));
			} catch (JSONException e) {
			}
		} else {
			// else try to fetch some news
			try {
				Log.w("Karl", "Getting news from server");
				LatLng location = GeoModel.getLatLng();
				User u = getStoredUser();
				Phone p = Phone.create(this);

				JSONObject json = ApiCall.getNews(this, u.getUserId(), location, p.getProviderId());

				if (json != null) {
					if (json.optInt("errorCode") != 0) {
						throw new ApiException(getErrorCode(json), getErrorMessage(json));
					} else if (json.has("news")) {
						newsArray = json.optJSONArray("news");
						setNewsItems(newsArray);
					}
				}
			} catch (Exception e) {
			}
		}

		// if we have news, parse it
		if (newsArray != null && newsArray.length() > 0) {
			for (int i = 0; i < newsArray.length(); i++) {
				news.add(new News(newsArray.optJSONObject(i)));
			}
			return news;
		} else {
			return news;
		}
	}

	public void apiDisruptionItems() throws ApiException {
		JSONArray disruptionArray = null;

		// try to fetch the disruptions from the server
		try {
			LatLng location = GeoModel.getLatLng();
			User u = getStoredUser();
			Phone p = Phone.create(this);

			JSONObject json = ApiCall.getDisruptions(this, u.getUserId(), location, p.getProviderId());
			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				} else if (json.has("disruptions")) {
					disruptionArray = json.optJSONArray("disruptions");
				}
			}
		} catch (Exception e) {
		}

		// Stored disruptions are cleared before the new ones are added, even when the fetch
		// produced nothing. The table then holds only what the latest response delivered.
		db.removeDisruptions();

		// if we have disruptions, store them
		if (disruptionArray != null && disruptionArray.length() > 0) {
			for (int i = 0; i < disruptionArray.length(); i++) {
				try {
					db.addDisruption(new Disruption(disruptionArray.getJSONObject(i)));
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	public void apiMaintenanceItems() throws ApiException {
		JSONArray maintenanceArray = null;

		// try to fetch the maintenances from the server
		try {
			LatLng location = GeoModel.getLatLng();
			User u = getStoredUser();
			Phone p = Phone.create(this);

			JSONObject json = ApiCall.getMaintenances(this, u.getUserId(), location, p.getProviderId());
			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				} else if (json.has("disruptions")) {
					maintenanceArray = json.optJSONArray("disruptions");
				}
			}
		} catch (Exception e) {
		}

		// Same replace-all rule as for disruptions: the maintenance table is emptied before the
		// new entries are added.
		db.removeMaintenances();

		// if we have maintenances, store them
		if (maintenanceArray != null && maintenanceArray.length() > 0) {
			for (int i = 0; i < maintenanceArray.length(); i++) {
				try {
					db.addMaintenance(new Maintenance(maintenanceArray.getJSONObject(i)));
				} catch (Exception e) {
				}
			}
		}
	}

	public ArrayList<Maintenance> apiMaintenanceItemsSearchPostal(String postal) {
		ArrayList<Maintenance> maintenances = new ArrayList<Maintenance>();
		JSONArray maintenanceArray = null;

		// try to fetch the maintenances for the postal code from the server
		try {
			User u = getStoredUser();
			Phone p = Phone.create(this);

			JSONObject json = ApiCall.getMaintenancesPostalSearch(this, u.getUserId(), p.getProviderId(), postal);
			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				} else if (json.has("disruptions")) {
					maintenanceArray = json.optJSONArray("disruptions");
				}
			}
		} catch (Exception e) {
		}

		// if we have maintenances, parse them
		if (maintenanceArray != null && maintenanceArray.length() > 0) {
			for (int i = 0; i < maintenanceArray.length(); i++) {
				try {
					maintenances.add(new Maintenance(maintenanceArray.getJSONObject(i)));
				} catch (Exception e) {
				}
			}
		}

		return maintenances;
	}

	private void setNewsItems(JSONArray newsItems) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putString("newsItems", newsItems.toString());
		// Stores an expiry time, not the fetch time: now plus 3,600,000 ms. apiNewsItems serves
		// the cached copy until then.
		edit.putLong("newsUpdate", System.currentTimeMillis() + 1000 * 60 * 60);
		edit.commit();
	}

	/**
	 * api call to get settings from oberon
	 * 
	 * @throws ApiException
	 */
	public void apiSettings() throws ApiException {
		// get user data
		User u = getStoredUser();
		Phone p = Phone.create(this);

		try {
			JSONObject json = ApiCall.getSettings(this, u.getUserId(), p.getProviderId(), getAppVersion());
			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				}
				Log.e("MODEL", "json from settings: " + json.toString());

				if (json.has("settings")) {
					JSONObject settings = json.optJSONObject("settings");
					// Every key below is overwritten on each call. A field the server omits is
					// stored as "", 0 or false, and the getter defaults elsewhere in this class no
					// longer apply. A missing deviation stores 0, so that result always comes out
					// 0. A missing timeout makes getGlobalTimeout return 0.
					SharedPreferences.Editor edit = getSettingsEditor();

					// get oberon url
					edit.putString("oberonUrl", settings.optString("oberonURL"));
					edit.putBoolean("wifiAllowed", settings.optBoolean("wifi"));

					edit.putBoolean("sslAllowed", settings.optBoolean("ssl"));

					edit.putString("networkCarrier", settings.optString("carrier"));
					edit.putBoolean("networkSatisfaction", settings.optBoolean("satisfaction", false));
					edit.putBoolean("networkShare", settings.optBoolean("share", false));
					edit.putBoolean("networkRadar", settings.optBoolean("radar", false));
					edit.putBoolean("networkCoverage", settings.optBoolean("coverage", false));
					edit.putBoolean("networkDisruptions", settings.optBoolean("disruptions", false));
					edit.putBoolean("networkMaintenance", settings.optBoolean("maintenance", false));

					edit.putBoolean("report", settings.optBoolean("report", false));

					// host to ping for pingtest
					edit.putString("pingHost", settings.optString("pingHost"));
					edit.putInt("pingResult", settings.optInt("pingResult"));

					// average value to ping for pingtest
					edit.putString("pingAverages", settings.optString("pingAverages"));

					// deviations from average value for pingtest
					edit.putInt("pingDeviation", settings.optInt("pingDeviation"));

					// server host to use for download test
					edit.putString("downloadUrl", settings.optString("downloadURL"));

					// times to compare bandwidth result with
					edit.putString("downloadTimes", settings.optString("downloadTimes"));

					// groesse der download dateien
					edit.putString("downloadResult", settings.optString("downloadResult"));

					// average values to compare bandwidth result with, for
					// several networks
					edit.putString("downloadAverages", settings.optString("downloadAverages"));

					// deviation of the download test to compare with the
					// average
					edit.putInt("downloadDeviation", settings.optInt("downloadDeviation"));

					// server host to use for upload test
					edit.putString("uploadUrl", settings.optString("uploadURL"));

					// times to compare bandwidth result with
					edit.putString("uploadTimes", settings.optString("uploadTimes"));

					// groesse der upload dateien
					edit.putString("uploadResult", settings.optString("uploadResult"));

					// average values to compare bandwidth result with, for
					// several networks
					edit.putString("uploadAverages", settings.optString("uploadAverages"));

					// deviation of the upload test to compare with the average
					edit.putInt("uploadDeviation", settings.optInt("uploadDeviation"));

					// global timeout for waiting on server
					edit.putInt("globalTimeout", settings.optInt("timeout"));

					edit.putString("aboutTitle", settings.optString("aboutTitle"));
					edit.putString("aboutText", settings.optString("aboutText"));
					edit.putString("hashTag", settings.optString("hashtag"));
					edit.putString("hashtagWifi", settings.optString("hashtagWifi"));

					edit.putString("wms", settings.optString("wms"));

					edit.putBoolean("background", settings.optBoolean("background", true));

					edit.commit();
				}
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * api call to register user
	 * 
	 * @throws ApiException
	 */
	public void apiUserRegister() throws ApiException {
		// check if user already exists in database
		boolean addToDb = false;
		User u = db.getUser();

		if (u == null || u.getUserId() == null) {
			addToDb = true;
		}

		try {
			Phone p = Phone.create(this);

			JSONObject json = ApiCall.getUserRegister(this, getPhoneNumber(), p.getType(), "Android",
					p.getOsVersion(), getAppVersion(), p.getProviderId());

			if (json != null && json.optInt("errorCode") != 0) {
				throw new ApiException(getErrorCode(json), getErrorMessage(json));
			}

			// # TODO check if we save a valid user id!!! or a dummy like
			// zero!!
			// A stored user is updated in place, so a zero id from the server keeps its user id.
			if (u == null)
				u = new User();
			// getInt throws if "userId" is absent or json is null. The catch below turns that into
			// the 1000 error.
			if (json.getInt("userId") != 0) {
				u.setUserId(json.getInt("userId"));
			} else if (u.getUserId() == null) {
				u.setUserId(0);
			}
			u.setPhoneNr(getPhoneNumber());
			u.setProviderId(p.getProviderId());
			u.setType(p.getType());
			u.setUserHash(p.getId());
			u.setLastLogin(System.currentTimeMillis());

			if (addToDb) {
				// save or update userentity in db
				u.setId(db.addUser(u));
			} else {
				// The update path always writes row 1, so a single stored user row with id 1 is
				// assumed.
				u.setId(1);
				db.updateUser(u);
			}

			NetModel.setCurrentUser(u);
		} catch (Exception e) {
			// Every failure, including a server error already wrapped in ApiException, is reported
			// as code 1000 with the cantRegister message. The server's own code and text are lost.
			throw new ApiException(1000, getString(R.string.cantRegister));
		}
	}

	/**
	 * api call to send measurements
	 * 
	 * @throws ApiException
	 */
	public void apiScanSend() throws ApiException {
		// get user data
		User u = getStoredUser();

		try {
			Phone p = Phone.create(this);

			ArrayList<Scan> scans = db.getScans();

			JSONObject json = ApiCall.getScansSend(this, u.getUserId(), p.getOsVersion(), getAppVersion(), scans);

			if (json != null) {

				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				} else {
					if (json.has("scans")) {
						JSONArray scanlist = json.optJSONArray("scans");
						for (int i = 0; i < scanlist.length(); i++) {
							JSONObject jso = scanlist.optJSONObject(i);
							// Each returned entry pairs "id" with "scanId". apiScanUpdate later
							// sends the stored server id back.
							db.setScanServerId(jso.optInt("id"), jso.optInt("scanId"));
						}
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * api call to update a scan
	 * 
	 * @throws ApiException
	 */
	public void apiScanUpdate(int scanKey) throws ApiException {
		// get user data
		User u = getStoredUser();
		Scan s = db.getScan(scanKey);

		try {
			// Surroundings are sent as the fixed English word, whatever the device language.
			JSONObject json = ApiCall.getScanUpdate(this, u.getUserId(), s.getServerId(),
					getSurroundingsDescriptionEnglish(s.getSurroundings()), s.getRating());

			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				}
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * api call to export scans to email address
	 * 
	 * @throws ApiException
	 */
	public void apiUserEmailExport(String emailaddress) throws ApiException {

		// get user data
		User u = getStoredUser();

		try {
			JSONObject json = ApiCall.getUserEmailExport(this, u.getUserId(), emailaddress);

			if (json != null) {
				if (json.optInt("errorCode") != 0) {
					throw new ApiException(getErrorCode(json), getErrorMessage(json));
				}
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * api call to get the report url of a scan
	 * 
	 * @return report url, or an empty string on failure
	 */
	public String apiGetReportUrl(int scanServerId) {
		// Returns "" on any failure, never null.
		String url = "";
		try {
			JSONObject json = ApiCall.getReport(this, getStoredUser().getUserId(), scanServerId);
			url = json.optString("url");
		} catch (Exception e) {
			// do nothing
		}
		return url;
	}

	/**
	 * api call to export scans to email address
	 * 
	 * @return message to show to the user
	 */
	public String apiUserEmailExportCsv(String emailaddress) {
		// get user data
		User u = getStoredUser();

		String result = getResources().getString(R.string.email_not_sent);
		try {
			JSONObject json = ApiCall.getUserEmailExport(this, u.getUserId(), emailaddress);

			if (json != null) {
				// A server error returns the server's message. Success returns the server's
				// "message" if present. Otherwise, or on any exception, the email_not_sent text is
				// returned.
				if (json.optInt("errorCode") != 0) {
					result = getErrorMessage(json);
				} else if (json != null && json.has("message")) {
					result = json.optString("message");
				}
			}
		} catch (Exception e) {
			// do nothing
			result = getResources().getString(R.string.email_not_sent);
		}

		return result;
	}

	/**
	 * add a scan to db
	 * 
	 * @param s
	 */
	public int addScan(Scan s) {
		return db.addScan(s);
	}

	public Scan getScan(int id) {
		return db.getScan(id);
	}

	public void updateScan(Scan s) {
		db.updateScan(s);
	}

	public void removeScan(int id) {
		db.removeScan(id);
	}

	public ArrayList<Scan> getScans(boolean onlyUnSynced, int limit, GeoPoint topleft, GeoPoint bottomright) {
		return db.getScans(onlyUnSynced, limit, topleft, bottomright);
	}

	public ArrayList<Disruption> getDisruptions() {
		return db.getDisruptions();
	}

	/**
	 * get maintenance
	 * 
	 * @return list of maintenances
	 */
	public ArrayList<Maintenance> getMaintenances() {
		return db.getMaintenances();
	}

	/**
	 * get disruption for a specific id
	 * 
	 * @param id
	 *            id of the disruption
	 * @return disruption
	 */
	public Disruption getDisruption(int id) {
		return db.getDisruption(id);
	}

	public Maintenance getMaintenance(int id) {
		return db.getMaintenance(id);
	}

	public void removeScans() {
		db.removeScans();
	}

	public void startTurboMode() {
		SharedPreferences.Editor editor = getSettingsEditor();
		// 60 minutes is 3,600,000 ms, which still fits in an int before it is added to the long
		// time.
		editor.putLong("backgroundscanTurboModeEndTime", System.currentTimeMillis() + TURBOMODE_DURATION * 60 * 1000);
		editor.putBoolean("backgroundscanTurboMode", true);
		editor.commit();

		Intent intent = new Intent(this, ScannerService.class);
		intent.setAction(Intent.ACTION_SCREEN_OFF);

		// Every alarm method builds this same PendingIntent: same service, the ACTION_SCREEN_OFF
		// action and request code 192837. That is why cancel in one method removes an alarm set by
		// another. Turbo mode and background scan therefore share one alarm slot, and starting
		// either replaces the other.
		PendingIntent pintent = PendingIntent.getService(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
		// The first run is one interval from now, not immediately. With TURBOMODE_INTERVAL = 5 the
		// service fires every 300,000 ms. The long literal keeps the multiplication in long
		// arithmetic.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000l * 60 * TURBOMODE_INTERVAL, 1000l * 60 * TURBOMODE_INTERVAL,
				pintent);
	}

	public void stopTurboMode() {
		SharedPreferences.Editor editor = getSettingsEditor();
		// The end time is set to now, so isTurboModeActive reports false from this point on.
		editor.putLong("backgroundscanTurboModeEndTime", System.currentTimeMillis());
		editor.putBoolean("backgroundscanTurboMode", false);
		editor.commit();

		Intent intent = new Intent(this, ScannerService.class);
		intent.setAction(Intent.ACTION_SCREEN_OFF);

		PendingIntent pintent = PendingIntent.getService(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Only cancels. The regular background-scan alarm is not rescheduled here, even if
		// backgroundscan is still true.
		alarm.cancel(pintent);
	}

	public void startBackgroundScan() {
		SharedPreferences.Editor editor = getSettingsEditor();
		editor.putBoolean("backgroundscan", true);
		editor.commit();

		// Computed as an int constant and then widened. The multiplication by the interval happens
		// in long arithmetic, so 2 hours gives 7,200,000 ms.
		long checkintime = 1000 * 60 * 60; // every hour

		checkintime *= getBackgroundscanInterval();

		Intent intent = new Intent(this, ScannerService.class);
		intent.setAction(Intent.ACTION_SCREEN_OFF);

		PendingIntent pintent = PendingIntent.getService(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + checkintime, checkintime, pintent);
	}

	public void stopBackgroundScan() {
		SharedPreferences.Editor editor = getSettingsEditor();
		editor.putBoolean("backgroundscanTurboMode", false);
		editor.putBoolean("backgroundscan", false);
		editor.commit();

		Intent intent = new Intent(this, ScannerService.class);
		intent.setAction(Intent.ACTION_SCREEN_OFF);

		PendingIntent pintent = PendingIntent.getService(this, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
	}

	public SharedPreferences getSettings() {
		// Lazily opens the private "netwerksettings" file once and reuses it.
		if (settings == null) {
			settings = getSharedPreferences("netwerksettings", MODE_PRIVATE);
		}
		return settings;
	}

	/**
	 * Each call returns a new editor. Changes only persist through commit, which every caller in
	 * this class invokes.
	 */
	public SharedPreferences.Editor getSettingsEditor() {
		if (settings == null) {
			settings = getSharedPreferences("netwerksettings", MODE_PRIVATE);
		}
		return settings.edit();
	}

	public String calculateSpeed(float bytesPerSecond) {
		String speedtext = "";
		// Zero or negative speeds are shown as "--".
		if (bytesPerSecond <= 0) {
			speedtext = "--";
		} else {
			if (bytesPerSecond > (1024 * 1024)) {
				// Strictly above 1 MiB/s the value is shown in MiB with one decimal, so 1,572,864
				// B/s gives "1.5". Exactly 1,048,576 falls through to the kilobyte branch.
				double bytesPerSecondMb = bytesPerSecond / 1024 / 1024;
				DecimalFormat df = new DecimalFormat("#.0");
				speedtext = df.format(bytesPerSecondMb) + " " + getString(R.string.speedmbps);
			} else {
				// Rounded to whole KiB: 512,000 B/s gives 500.
				speedtext = Math.round(bytesPerSecond / 1024) + " " + getString(R.string.speedkbps);
			}
		}
		return speedtext;
	}

	public boolean isTurboMode() {
		return getSettings().getBoolean("backgroundscanTurboMode", false);
	}

	public boolean isBackgroundscan() {
		return getSettings().getBoolean("backgroundscan", false);
	}

	public boolean isBackground() {
		return getSettings().getBoolean("background", true);
	}

	public boolean isTurboModeActive() {
		// Calling this has a side effect: once the end time has passed it clears the
		// backgroundscanTurboMode flag. The repeating alarm is left in place.
		boolean turboMode = System.currentTimeMillis() < getSettings().getLong("backgroundscanTurboModeEndTime", 0);
		if (!turboMode) {
			SharedPreferences.Editor e = getSettingsEditor();
			e.putBoolean("backgroundscanTurboMode", false);
			e.commit();
		}
		return turboMode;
	}

	public String getPhoneNumber() {
		Phone p = Phone.create(this);
		String nr = p.getNumber();
		// A number saved with setPhoneNumber takes precedence over the one reported by the device.
		return getSettings().getString("phonenumber", nr);
	}

	public void setPhoneNumber(String number) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putString("phonenumber", number);
		edit.commit();
	}

	public String getOberonURL() {
		return getSettings().getString("oberonUrl", getString(R.string.oberonurl));
	}

	public User getStoredUser() {
		return db.getUser();
	}

	public String getCarrier() {
		Phone p = Phone.create(this);

		String provider = p.getProvider();
		if (provider == null || provider.length() <= 0)
			provider = "Unknown";
		// A carrier supplied by the server settings takes precedence. The device provider, or
		// "Unknown" when it is empty, is only the default.
		return getSettings().getString("networkCarrier", provider);
	}

	public boolean isWifiAllowed() {
		return getSettings().getBoolean("wifiAllowed", false);
	}

	public boolean isSatisfaction() {
		return getSettings().getBoolean("networkSatisfaction", false);
	}

	public boolean isShare() {
		return getSettings().getBoolean("networkShare", false);
	}

	public boolean isRadar() {
		return getSettings().getBoolean("networkRadar", false);
	}

	public boolean isCoverage() {
		return getSettings().getBoolean("networkCoverage", false);
	}

	public boolean isDisruptions() {
		return getSettings().getBoolean("networkDisruptions", false);
	}

	public boolean isMaintenance() {
		return getSettings().getBoolean("networkMaintenance", false);
	}

	public boolean isTermsAgreed() {
		return getSettings().getBoolean("agreedwithterms", false);
	}

	public boolean isTermsShareAgreed() {
		return getSettings().getBoolean("agreedwithnetworkterms", false);
	}

	public boolean isReport() {
		return getSettings().getBoolean("report", false);
	}

	public void setTermsAgreed(boolean agreed) {
		SharedPreferences.Editor editor = getSettingsEditor();
		editor.putBoolean("agreedwithterms", agreed);
		editor.commit();
	}

	public void setTermsShareAgreed(boolean agreed) {
		SharedPreferences.Editor editor = getSettingsEditor();
		editor.putBoolean("agreedwithnetworkterms", agreed);
		editor.commit();
	}

	/**
	 * get the errormessage out of the json response
	 * 
	 * @param json
	 * @return
	 */
	private String getErrorMessage(JSONObject json) {
		return json.optString("errorMessage", "error");
	}

	/**
	 * get the errorcode out of the json response
	 * 
	 * @param json
	 * @return
	 */
	private int getErrorCode(JSONObject json) {
		return json.optInt("errorCode", 0);
	}

	/**
	 * get the networkGeneration string for lookup in server arrays
	 * 
	 * @return network generation
	 */
	public String getNetworkGeneration(int networkType) {
		switch (networkType) {
		case Network.WIFI:
			return "wifi";
		case Network.GPRS:
			return "2G";
		case Network.CDMA:
		case Network.UMTS:
		case Network.HSPA:
			return "3G";
		case Network.EDGE:
			return "2.5G";
		case Network.LTE:
			return "4G";
		default:
			// Unknown network type codes are treated as 2G for the average lookups.
			return "2G";
		}
	}

	/**
	 * get version name from app in manifest
	 */
	private String getAppVersion() {

		String version = "1.0";

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;

			version = Util.trim(new StringBuilder(version), '0');
			version = Util.trim(new StringBuilder(version), '.');

			// A version reduced to a single character gets ".0" appended, so "2" becomes "2.0". On
			// any failure "1.0" is returned.
			if (version.length() == 1) {
				version = version + ".0";
			}
		} catch (Exception e) {
			// do nothing
		}

		return version;
	}

	/**
	 * convert a json string to a integer array
	 * 
	 * @param json
	 *            array as string
	 * @return integer array
	 */
	private int[] jsonStringToIntegerArray(String json, int[] fallback) {
		// A string that does not parse, including the "" stored when the server omits the field,
		// yields the fallback. A valid but empty array "[]" yields a zero-length array, not the
		// fallback.
		int[] timeouts = null;
		try {
			JSONArray array = new JSONArray(json);
			timeouts = new int[array.length()];

			for (int i = 0; i < array.length(); i++) {
				// A non-numeric element becomes i * 1000, so ["x","y"] gives {0, 1000}.
				timeouts[i] = array.optInt(i, i * 1000);
			}
		} catch (JSONException e) {
			timeouts = fallback;
		}
		return timeouts;
	}

	/**
	 * Classifies a measurement against a band of plus or minus deviation percent around the
	 * average. It returns -1 below the band, +1 above it and 0 inside it. A deviation of 0 or less
	 * always gives 0. For ping the measurement is a time, so +1 there means slower than average.
	 */
	private int calculateAverages(float measurement, float average, int deviation) {
		int result = 0;
		// a deviation of 0 or less means there is no calculation

		if (deviation > 0) {
			// Worked example with average 100 and deviation 25: below 75 gives -1, above 125 gives
			// +1, and anything from 75 to 125 inclusive gives 0.
			if (measurement < (average * (100 - deviation) / 100)) {
				result = -1;
			} else if (measurement > (average * (100 + deviation) / 100)) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * get interval for background scan in hours
	 * 
	 * @return int interval
	 */
	public int getBackgroundscanInterval() {
		int interval;
		try {

			interval = getSettings().getInt("backgroundscanInterval", 2);
		} catch (ClassCastException e) {
			// A ClassCastException means the key was stored under another type. It is reset to 2
			// hours as an int, and the second read then succeeds.
			setBackgroundscanInterval(2);
			interval = getBackgroundscanInterval();
		}
		return interval;
	}

	/**
	 * set interval for background scan in hours
	 */
	public void setBackgroundscanInterval(int hours) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putInt("backgroundscanInterval", hours);
		edit.commit();
	}

	/**
	 * is the button for autostop of scan checked
	 * 
	 * @return boolean autostop
	 */
	public boolean isBackgroundscanDoNotDisturb() {
		return getSettings().getBoolean("backgroundscanDND", true);
	}

	/**
	 * set the button for autostop of scan checked
	 */
	public void setBackgroundscanDND(boolean dnd) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putBoolean("backgroundscanDND", dnd);
		edit.commit();
	}

	public void setBackgroundScanDNDStartTime(long starttime) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putLong("backgroundscanDNDStart", starttime);
		edit.commit();
	}

	public void setBackgroundScanDNDEndTime(long endtime) {
		SharedPreferences.Editor edit = getSettingsEditor();
		edit.putLong("backgroundscanDNDEnd", endtime);
		edit.commit();
	}

	public long getBackgroundscanDNDStartTime() {
		long stdStartTime = 949438800022L;
		return getSettings().getLong("backgroundscanDNDStart", stdStartTime);
	}

	public long getBackgroundscanDNDEndTime() {
		long stdStopTime = 949388400009L;
		return getSettings().getLong("backgroundscanDNDEnd", stdStopTime);
	}

	public void saveMapCallTime() {
		SharedPreferences.Editor edit = getSettingsEditor();
		// Like newsUpdate, this stores an expiry one hour ahead rather than the time of the call.
		edit.putLong("mapCallTime", System.currentTimeMillis() + 1000 * 60 * 60);
		edit.commit();
	}

	public long getMapCallTime() {
		return getSettings().getLong("mapCallTime", 0);
	}

	private JSONObject getWms() {
		try {
			// The stored "wms" value is parsed on every call. When it was never stored or does not
			// parse, an empty object is returned, which the getters below dereference directly.
			return new JSONObject(getSettings().getString("wms", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	private JSONObject getWmsLegenda() {
		try {
			return new JSONObject(getWms().getJSONObject("legends").toString());
		} catch (JSONException e) {
		}
		return new JSONObject();
	}

	public String[] getWmsLayerNames(String layerName) {

		// Names are returned only when the legend entry is an object. When it is an array or
		// missing, the result is null.
		if (getWmsLegenda().optJSONObject(layerName) != null) {
			JSONArray jsonarray = getWmsLegenda().optJSONObject(layerName).names();

			String[] names = new String[jsonarray.length()];
			for (int i = 0; i < jsonarray.length(); i++) {
				try {
					names[i] = jsonarray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Keys are sorted in natural String order, so the list order does not depend on the
			// JSON key order.
			Arrays.sort(names);

			return names;
		}
		return null;

	}

	public String getWmsLayerColor(String layername, String color) {
		return getWmsLegenda().optJSONObject(layername).optString(color);
	}

	public String getWmsServer() {
		return getWms().optString("server");
	}

	public String[] getWmsLayerNames() {
		JSONArray jsonarray = new JSONArray();
		try {
			jsonarray = getWms().getJSONObject("layers").names();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If reading the layer names failed, jsonarray is still empty at this point.
		String[] names = new String[jsonarray.length()];
		for (int i = 0; i < jsonarray.length(); i++) {
			try {
				names[i] = jsonarray.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return names;
	}

	public String getWmsLayerValue(String layername) {
		try {
			return getWms().getJSONObject("layers").getString(layername);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public double getWmsRegionLatitude() {
		return getWms().optJSONObject("region").optDouble("lat");
	}

	public double getWmsRegionLongitude() {
		return getWms().optJSONObject("region").optDouble("lng");
	}

	public int pxToDp(int px) {
		final float scale = getResources().getDisplayMetrics().density;
		// Multiplies by the display density and rounds half up: 10 at density 1.5 gives 15.
		int dp = (int) (px * scale + 0.5f);
		return dp;
	}

	public String getHashTagWifi() {
		return getSettings().getString("hashtagWifi", "");
	}

	public String getWmsNetworkLogoName() {
		return getWms().optJSONObject("network").optString("logo");
	}

	public String getWmsNetworkName() {
		return getWms().optJSONObject("network").optString("name");
	}

	public boolean servicesOk(Context con) {

		boolean ok = false;

		// On a user-recoverable error, con is cast to Activity to show the dialog, so con must be
		// an Activity in that case. Returns true only on SUCCESS.
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(con);

		if (isAvailable == ConnectionResult.SUCCESS) {
			ok = true;
		} else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
			// show a error dialog if we need a update
			Dialog di = GooglePlayServicesUtil.getErrorDialog(isAvailable, (Activity) con, GPS_ERROR_REQUEST);
			di.show();
		} else {
			// no play services are available, show error
			Toast.makeText(con, R.string.error_google_play, Toast.LENGTH_SHORT).show();
		}

		return ok;
	}

	public int getDisruptionCount() {
		ArrayList<Disruption> disruptions = getDisruptions();
		int count = disruptions.size();

		// Counts only disruptions that are not resolved.
		for (Disruption d : disruptions) {

			if (d.isResolved()) {
				count--;
			}
		}
		return count;
	}
}
