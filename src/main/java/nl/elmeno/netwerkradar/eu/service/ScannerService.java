package nl.elmeno.netwerkradar.eu.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.SignalStrength;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.model.Data;
import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.model.LatLng;
import nl.elmeno.netwerkradar.eu.model.NetModel;
import nl.elmeno.netwerkradar.eu.model.Network;
import nl.elmeno.netwerkradar.eu.model.NetworkDescription;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.values.ScanResult;
import nl.elmeno.tools.net.URLTools;
import nl.elmeno.tools.phone.Phone;

/**
   Service that does the scanning itself, it finds it's location,
   the network connection, provider and other connection settings and 
   performs the ping, download and upload test.
*/
public class ScannerService extends Service implements LocationListener {
	private final int MAX_DOWNLOAD_BUFFER_SIZE      = 128;
	private final int MAX_UPLOAD_BUFFER_SIZE        = 128;
	private final int MAX_UPLOAD_CHUNK_SIZE         = 1024;
	private boolean   isScanning                    = false;
	private boolean   isWaitingForGps               = true;
	private boolean   isBackgroundScan              = false;
 	private ApplicationModel appmodel;
	private Scan scan;
	private NetworkDescription connection;
	private PowerManager.WakeLock lock;
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("SERVICE", "onCreate");
        Notification notification = new Notification();
        // Running in the foreground keeps the service alive for the length of a scan.
        startForeground(1, notification);
		// get application
		this.appmodel = (ApplicationModel) this.getApplicationContext();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start by the screen-off action marks a background scan, which suppresses UI
		// broadcasts.
		isBackgroundScan = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		// when setting changes to not-turbo, stop turbo mode, commence background scan
		if(isBackgroundScan && appmodel.isTurboMode() && !appmodel.isTurboModeActive()) {
			appmodel.stopTurboMode();
			appmodel.startBackgroundScan();
		}
		
		// if screen gets turned off, check if we need to do a background scan
		boolean turnedOff = false;
		// turnedOff stays true only when a background scan should go ahead.
		if(isBackgroundScan) {
			turnedOff = true;
			if(appmodel.isBackgroundscan() && !appmodel.isTurboMode()) {
				// check for do not disturb
				if(appmodel.isBackgroundscanDoNotDisturb()) {
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(appmodel.getBackgroundscanDNDStartTime());
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(appmodel.getBackgroundscanDNDEndTime());

					// convert it to minutes after 0 for easy calculations
					int startminutes = ((start.get(Calendar.HOUR_OF_DAY) * 60) + start.get(Calendar.MINUTE));
					int endminutes = ((end.get(Calendar.HOUR_OF_DAY) * 60) + (end.get(Calendar.MINUTE)));
					Calendar now = Calendar.getInstance();
					int currentminutes = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE); 
					// Times are compared as minutes after midnight. A window with start below end
					// lies within one day; otherwise it wraps past midnight, e.g. 22:00 to 07:00
					// gives 1320 and 420, so 23:30 (1410) is inside. The bounds are strict, so the
					// exact start and end minutes count as outside. With start equal to end, every
					// minute but that one is inside.
					if(startminutes < endminutes)
					{
						if(currentminutes > startminutes && currentminutes < endminutes) {
							stopSelf();
							// Clearing turnedOff means no scan starts for this screen-off inside
							// the do-not-disturb window.
							turnedOff = false;
						}
					}
					else
					{
						if(currentminutes > startminutes || currentminutes < endminutes) {
							stopSelf();
							turnedOff = false;
						}
					}
				}
			}
		}
		
		// only do this when the actively asked to do so when screen is turned off
		if(!isBackgroundScan || turnedOff) {
			// wake lock
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // one lock for the service's life: a later start keeps it, onDestroy releases it
	        if(this.lock == null) {
	        	this.lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "networkradar.eu");
	        	this.lock.acquire();
	        }
			this.sendBroadcastAction("scan_start");
			this.connection = Network.getDescription(this.appmodel);
			// set cached network connection
			NetModel.setNetworkConnection(this.connection);
	
			if(!isScanning && ((connection.getType() == Network.NONE) ||
					(connection.getType() == Network.GSM) ||
					((connection.getType() == Network.WIFI) && appmodel.isWifiAllowed())
					)) {
				// init
				GeoModel.initialize(this);
				// register for location stuff
				GeoModel.register(this, this, "network");
				GeoModel.register(this, this, LocationManager.GPS_PROVIDER);
			} else {
				Log.e("SERVICE", "stopSelf NO GSM");
				stopSelf();
				// no scan for this connection, not even from a cached location
				return START_NOT_STICKY;
			}
			// one timer thread for the service's life, cancelled in onDestroy
			if(timer == null) {
				timer = new Timer();
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This runs on the timer thread after maxgpslength milliseconds. Only a start
					// that never got a location fix gives up here.
					if(isWaitingForGps) {
						sendBroadcastAction("gpstimeout");
						stopSelf();
					}
					
				};
			}, getResources().getInteger(R.integer.maxgpslength));
			// A cached location starts the scan right away instead of waiting for a new fix.
			if(GeoModel.getLocation() != null) {
				onLocationChanged(GeoModel.getLocation());
			}
		}

		// The system does not recreate this service if it is killed while started.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		GeoModel.unregister(this);
		if(timer != null) {
			timer.cancel();
		}
		if(lock != null)
		{
			lock.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Send a broadcast with the given action.
	 * @param action
	 */
	private void sendBroadcastAction(String action) {
		sendBroadcastProgress(action, -1);
	}

	/**
	 * Sends a broadcast message with the given action,
	 * if a value of 0-100 is set as progress, this will
	 * be added as key 'progress' to the broadcast
	 * @param action
	 * @param progress
	 */
	private void sendBroadcastProgress(String action, int progress) {
		// Background scans send no progress broadcasts. A progress of -1 means no progress extra.
		if(!isBackgroundScan) {
			Intent startIntent = createIntent(action);
			if(progress > -1) {
				startIntent.putExtra("progress", progress);
			}
			sendBroadcast(startIntent);
		}
	}

	/**
	 * Creates an intent with the given scan action
	 * @param action action
	 * @return Intent
	 */
	private Intent createIntent(String action) {
		Intent startIntent = new Intent();
		startIntent.setAction("NETWORKRADAR_SCAN");
		startIntent.putExtra("action", action);
		return startIntent;
	}

	/**
	 * Fire the test pings and broadcast the results the UI.
	 */
	public boolean doPingTest() {
		boolean returnValue = true;
		int numberOfPings = this.appmodel.getNumberOfPings();
		// The total ping timeout is split over the pings, e.g. 5000 ms over 5 pings gives 1000 ms
		// each. numberOfPings must be positive, since zero throws ArithmeticException.
		int pingTimeout = this.appmodel.getPingTimeout() / numberOfPings;
		String host = this.appmodel.getPingHost();
		this.sendBroadcastAction("ping_start");
		for (int i = 0; i < numberOfPings; i++) {
			try {
				int ping = URLTools.getPing(host, pingTimeout);
				// For example, the 2nd of 4 pings reports 50.
				int progress = (int) Math.round((((i + 1) / (double) numberOfPings) * 100));
				this.sendBroadcastProgress("ping", progress);
				// add it to ping result
				scan.getPingResult().add(ping);
			} catch (Exception e) {
				// The first failed ping ends the series. Earlier results stay in the scan.
				returnValue = false;
				break;
			}
		}
		if(!isBackgroundScan) {
			Intent broadcastIntent = createIntent("ping_end");
			broadcastIntent.putExtra("result", this.scan.getPingResult());
			this.sendBroadcast(broadcastIntent);
		}
		return returnValue;
	}

	/**
	 * Fire the test download and broadcast the results the the UI.
	 */
	@SuppressWarnings("deprecation")
	public boolean doDownloadTest() {
		boolean returnValue = true;
		// disable keep-alive on platform versions below 8
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false"); 
		}
		HttpURLConnection conn = null;
		BufferedReader in = null;
		char[] buffer;
		int read = 0;
		int[] timeouts = this.appmodel.getDownloadTimeouts();
		long[] timeoutDownloads = new long[timeouts.length];
		int timeoutIndex = 0;
		try {
			URL downloadUrl = new URL(this.appmodel.getDownloadUrl(this.connection.getSubType()));
			conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setConnectTimeout(appmodel.getGlobalTimeout()); 
			conn.setReadTimeout(appmodel.getGlobalTimeout());
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			//  connect
			conn.connect();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			long fileSize = conn.getContentLength();
			long totalRead = 0;
			this.sendBroadcastAction("download_start");
			long start = System.currentTimeMillis();
			do {
				// stop when the whole file has been read; a length of -1 (not sent) reads on to the end
				if (fileSize > -1 && totalRead >= fileSize) break;

				// Read max MAX_DOWNLOAD_BUFFER_SIZE bytes.
				if (fileSize < 0 || fileSize - totalRead > MAX_DOWNLOAD_BUFFER_SIZE) {
					buffer = new char[MAX_DOWNLOAD_BUFFER_SIZE];
				} else {
					buffer = new char[(int) (fileSize - totalRead)];
				}
				read = in.read(buffer);
				long elapsedTime = System.currentTimeMillis() - start;

				if (read == -1) break;

				totalRead += read;

				// Each entry of timeouts is a threshold in milliseconds, taken as ascending. Each
				// is sampled once, on the first read after it has passed. A single read records at
				// most one sample, so a later threshold waits for the next read.
				if(timeoutDownloads[timeoutIndex] == 0 && elapsedTime >= timeouts[timeoutIndex]) {
					this.scan.addDownload(elapsedTime, totalRead);
					timeoutDownloads[timeoutIndex] = totalRead;
					timeoutIndex++;
				}

				// continue with next timeout
			} while (timeoutIndex != timeouts.length);
		} catch (Exception e) {
			Log.e("SERVICE", "doDownloadTest", e);
			returnValue = false;
			// A failed download is stored as zero so the scan still has a value.
			this.scan.setDownload(0, 0);
		} finally {
			try {
				if(in != null) { 
					in.close(); 
				}
				if(conn != null) {
					conn.disconnect();
				}
			} catch (Exception oops) {
			}
		}
		// fill in network description
		connection = Network.getDescription(this.appmodel);
		if(connection != null) {
			this.scan.setNetworkDescriptionId(connection.getSubType());
			this.scan.setNetworkDescription(connection.getName());
		}
		if(!isBackgroundScan) {
			Intent networkIntent = createIntent("networkDescription");
			networkIntent.putExtra("result", this.scan.getNetworkDescriptionId());
			networkIntent.putExtra("description", this.scan.getNetworkDescription());
			sendBroadcast(networkIntent);

			Intent broadcastIntent = createIntent("download_end");
			broadcastIntent.putExtra("result", this.scan.getDownloadSpeed(this.appmodel.getDownloadResult()));
			this.sendBroadcast(broadcastIntent);
		}
		return returnValue;
	}

	/**
	 * Fire the test upload and broadcast the results the UI.
	 */
	public boolean doUploadTest() {
		boolean returnValue = true;
		byte[] buffer = new byte[MAX_UPLOAD_BUFFER_SIZE];
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		long totalUpload = 0;
		int[] timeouts = this.appmodel.getUploadTimeouts();
		long[] timeoutUploads = new long[timeouts.length];
		int timeoutIndex = 0;
		try {
			in = new ByteArrayInputStream(Data.createData(10*1024).getBytes("UTF-8"));
			URL uploadUrl = new URL(this.appmodel.getUploadUrl(this.connection.getSubType()));

			conn = (HttpURLConnection) uploadUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(appmodel.getGlobalTimeout());
			conn.setConnectTimeout(appmodel.getGlobalTimeout());
			// Chunked streaming sends each write as it comes instead of buffering the whole body,
			// so the timings reflect bytes actually sent. It also means the body length need not
			// be known up front.
			conn.setChunkedStreamingMode(MAX_UPLOAD_CHUNK_SIZE);
			conn.setUseCaches(false);

			out = conn.getOutputStream();
			this.sendBroadcastAction("upload_start");
			long start = System.currentTimeMillis();

			while (in.available() > 0) {
				totalUpload += in.read(buffer);
				out.write(buffer);
				out.flush();

				long elapsedTime = System.currentTimeMillis() - start;

				if(timeoutUploads[timeoutIndex] == 0 && elapsedTime >= timeouts[timeoutIndex]) {
					this.scan.addUpload(elapsedTime, totalUpload);
					timeoutUploads[timeoutIndex] = totalUpload;
					timeoutIndex++;
				}

				// check if we need to restart
				if(in.available() < MAX_UPLOAD_BUFFER_SIZE) {
					// ByteArrayInputStream's mark defaults to position 0, so reset rewinds to the
					// start. The payload repeats until every upload threshold is sampled, not
					// until the data is used up.
					in.reset();
				}
				if(timeoutIndex == timeouts.length) {
					break;
				}
			}
			in.close();

			if(out != null) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.e("SERVICE", "upload exception", e);
			returnValue = false;
			this.scan.setUpload(0, 0);
		} finally {
			try {
				if(conn != null) { 
					conn.disconnect(); 
				}
			} catch (Exception fuck) {
			}
		}
		if(!isBackgroundScan) {
			Intent broadcastIntent = createIntent("upload_end");
			broadcastIntent.putExtra("result", this.scan.getUploadSpeed(this.appmodel.getUploadResult()));
			this.sendBroadcast(broadcastIntent);
		}
		return returnValue;
	}

	@Override
	public void onLocationChanged(Location location) {

		// set location
		GeoModel.setLocation(location);

		// check if we're not scanning yet
		if(!isScanning) {
			// send to ui
			sendBroadcastAction("gps");
			// set scanning
			isScanning = true;
			// cancel waiting to wait for gps
			isWaitingForGps = false;
			new ScanTask().execute();
			
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	class ScanTask extends AsyncTask<Void, Void, Void> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// create scan
			ScannerService.this.scan = new Scan();
			ScannerService.this.scan.setNetworkDescriptionId(connection.getSubType());
			ScannerService.this.scan.setNetworkDescription(connection.getName());
			ScannerService.this.scan.setLac(connection.getLac());
			ScannerService.this.scan.setCid(connection.getCid());
			ScannerService.this.scan.setBackgroundScan(isBackgroundScan);
			if(GeoModel.getLocation() != null) {
				ScannerService.this.scan.setAccuracy(GeoModel.getLocation().getAccuracy());
			}
			if(ScannerService.this.scan.getNetworkDescriptionId() == Network.WIFI) {
				WifiManager wifiManager = (WifiManager)ScannerService.this.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				ScannerService.this.scan.setSsid(wifiInfo.getSSID());
				ScannerService.this.scan.setBssid(wifiInfo.getBSSID());
			}
			if(!isBackgroundScan) {
				Intent networkIntent = createIntent("networkDescription");
				networkIntent.putExtra("result", ScannerService.this.scan.getNetworkDescriptionId());
				networkIntent.putExtra("description", ScannerService.this.scan.getNetworkDescription());
				sendBroadcast(networkIntent);
			}
			SignalStrength s = NetModel.getSignalStrength();
			if(s != null) {
				ScannerService.this.scan.setSignalStrength(s.getGsmSignalStrength());
			} else {
				// -1 marks a missing signal reading.
				ScannerService.this.scan.setSignalStrength(-1);
			}
		
			// Tests run download, upload, then ping, and each runs only if the one before
			// succeeded.
			boolean testsPassed = ScannerService.this.doDownloadTest();
			// only continue when the previous test succeeded
			if(testsPassed) {
				// DO THE UPLOAD
				testsPassed  = ScannerService.this.doUploadTest();
			} else {
				// A skipped test still sends its end action so listeners move past it. That action
				// carries no result extra.
				ScannerService.this.sendBroadcastAction("upload_end");
			}
			// only continue when the previous test succeeded
			if(testsPassed) {
				testsPassed = ScannerService.this.doPingTest();
			} else {
				ScannerService.this.sendBroadcastAction("ping_end");
			}
			// fill in network description
			ScannerService.this.connection = Network.getDescription(appmodel);
			if(ScannerService.this.connection != null) {
				ScannerService.this.scan.setNetworkDescriptionId(ScannerService.this.connection.getSubType());
				ScannerService.this.scan.setNetworkDescription(ScannerService.this.connection.getName());
			}
			// ADD THIS SCAN TO LOCATION
			LatLng loc = GeoModel.getLatLng();
			// The scan is stored only when a position is known; otherwise only the "done"
			// broadcast follows.
			if(loc != null) {
				// get phone information
				Phone p = Phone.create(ScannerService.this);
				ScannerService.this.scan.setDateCreated(System.currentTimeMillis());
				ScannerService.this.scan.setDateSynced(0L);
				ScannerService.this.scan.setLat(loc.lat);
				ScannerService.this.scan.setLng(loc.lng);
				if(GeoModel.getLocation() != null) {
					ScannerService.this.scan.setAccuracy(GeoModel.getLocation().getAccuracy());
				}
				
				ScannerService.this.scan.setProviderId(p.getProviderId());
				if(appmodel.getCarrier() == null || "".equals(appmodel.getCarrier())) {
					ScannerService.this.scan.setProviderName("---");
				} else {
					ScannerService.this.scan.setProviderName(appmodel.getCarrier());

				}
				
				if(GeoModel.getLocation() != null) {
					ScannerService.this.scan.setAccuracy(GeoModel.getLocation().getAccuracy());
				}
				
				
				int connectionResult = ScanResult.GOOD;
				scan.setType(p.getType());
				scan.setSynced(false);
				scan.setResultId(connectionResult);
				scan.setServerId(0);
				scan.setSynced(false);

				// add to appmodel
				ScannerService.this.scan.setId(ScannerService.this.appmodel.addScan(ScannerService.this.scan));
				// send the scans to the api
				if(testsPassed) {
					try {
						// Scans are sent only when all three tests succeeded. Send errors are
						// ignored so the "done" broadcast still goes out.
						appmodel.apiScanSend();
					} catch(Exception e) {
						// supress it
					}
				}
			}
			// send results
			Intent broadcastIntent = createIntent("done");
			broadcastIntent.putExtra("id", ScannerService.this.scan.getId());
			broadcastIntent.putExtra("isBackground", isBackgroundScan);
			broadcastIntent.putExtra("connection", testsPassed);
			ScannerService.this.sendBroadcast(broadcastIntent);

			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// stop myself
			ScannerService.this.stopSelf();
		}
	} // class
}
