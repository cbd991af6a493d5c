/*
 * Runs the network scan screen: it gates entry on the terms and the stored user, checks the
 * connection, starts ScannerService and draws ping, download and upload results as the service's
 * broadcasts arrive. Control passes from checkConnection to showScanStart, showScan or
 * showMessage; showScan starts the service, and scanReceiver, registered only between onResume and
 * onPause, moves the blocks through their states. After a foreground "done" broadcast, the blocks
 * fade out and onAnimationEnd shows the surroundings and optional experience boxes. Both listeners
 * save into the Scan found by the static scanId, and once both commit flags are true the screen
 * moves to ScanDetailsTab. The static currentProgress lets a recreated instance redraw a finished
 * scan that is not yet rated.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.Terms;
import nl.elmeno.netwerkradar.eu.TermsShare;
import nl.elmeno.netwerkradar.eu.model.Network;
import nl.elmeno.netwerkradar.eu.model.NetworkDescription;
import nl.elmeno.netwerkradar.eu.model.entity.PingResult;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.entity.User;
import nl.elmeno.netwerkradar.eu.model.interfaces.ConfirmListener;
import nl.elmeno.netwerkradar.eu.model.values.ScanSurroundings;
import nl.elmeno.netwerkradar.eu.service.ScannerService;
import nl.elmeno.tools.ui.Dialogs;

public class ScanTab extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * Set by each checkConnection call; its type picks the start, scan or warning branch.
	 */
	private NetworkDescription connection;
	/**
	 * Short date-and-time format used for the scan date, both when a scan starts and when a
	 * finished scan is redrawn.
	 */
	private SimpleDateFormat df;
	
	/**
	 * Only progress1 follows real progress values, from "ping" broadcasts; progress2 and progress3
	 * are filled on a timer by ProgressFiller.
	 */
	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;
	
	/**
	 * Filled from the restored scan or from a "networkDescription" broadcast, and passed to the
	 * model's getResult methods to rank each result; stays 0 until one of these sets it.
	 */
	private int networkDescriptionId; // Edge, 3G, etc.
	
	/**
	 * Static so it survives the activity being recreated; set from the "id" extra of a foreground
	 * "done" broadcast and read by both listeners and switchToDetails.
	 */
	private static int scanId;
	/**
	 * Copied from the model once in onCreate; decides whether the experience (rating) box is shown
	 * after a scan.
	 */
	private boolean isSatisfaction=false;
	
	/**
	 * Static scan state shared across instances: 0 idle, 1 running, 2 finished but not yet rated.
	 * Only 2 is read back, in onCreate and onRestart.
	 */
	private static int currentProgress = 0;
	/**
	 * True from "scan_start" until a foreground "done"; while true, onClick ignores every click.
	 */
	private boolean isScanning = false;

	
	private RadioGroup surroundingsTabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_scan);
		df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
				SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		isSatisfaction = getModel().isSatisfaction();
		
		// Progress bars
		progress1 = (ProgressBar) findViewById(R.id.progressbar1);
		progress2 = (ProgressBar) findViewById(R.id.progressbar2);
		progress3 = (ProgressBar) findViewById(R.id.progressbar3);
		ActivityTools.setOnClickListener(this,this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4,R.id.tab5, R.id.retry,R.id.butStart,R.id.buttonTurbomode});
		
		findViewById(R.id.tab1).setSelected(true);
	
		// Missing terms agreement sends the user to Terms, then missing share agreement to
		// TermsShare; with both agreed, a missing user, user id or userId of 0 opens SettingsTab
		// fullscreen. The rest of onCreate still runs after any of these redirects.
		if (!getModel().isTermsAgreed()) {
			cleanActivityStack(Terms.class);
		} else if (!getModel().isTermsShareAgreed()) {
			cleanActivityStack(TermsShare.class);
		} else {
			User user = getModel().getStoredUser();
			if(user==null || user.getId()==null || user.getUserId()==0){
				Intent intent = new Intent(this,SettingsTab.class);
				intent.putExtra("fullscreen", true);
				nextActivity(intent);	
			}
		}
		if (getModel().isTurboModeActive()){
			findViewById(R.id.buttonTurbomode).setBackgroundResource(R.drawable.ic_button_red);
		}
		
		if(!isScanning){
			// Check connection
			checkConnection(false);
		}
		// Redraws a finished but unrated scan: the start area is hidden, the stored scan is loaded
		// by the static scanId and its values are redrawn. The three step blocks are hidden only
		// when the values layout exists in this layout.
		if (currentProgress==2) {	
			setVisibility(new int[] {R.id.startContainer, R.id.nolocationwarning}, View.GONE);
			setVisibility(new int[] {R.id.valuesContainerLayout, R.id.surroundingsbox}, View.VISIBLE);
			if(findViewById(R.id.valuesContainerLayout)!=null){
				setVisibility(new int[] {R.id.scanblock1, R.id.scanblock2,R.id.scanblock3}, View.GONE);
			}
			if(isSatisfaction){
				setVisibility(new int[] {R.id.experiencebox}, View.VISIBLE);
			}			
			Scan s=getModel().getScan(scanId);
			networkDescriptionId = s.getNetworkDescriptionId();
			// Wifi shows the description on its own; other ids get their generation name with the
			// description in parentheses.
			if (s.getNetworkDescriptionId() == Network.WIFI) {
				setText(R.id.scandetails_connection, s.getNetworkDescription());
			} else {
				setText(R.id.scandetails_connection, getModel().getNetworkGeneration(
						s.getNetworkDescriptionId())
						+ " (" + s.getNetworkDescription() + ")");
			}
			setText(R.id.scanDate,df.format(s.getDateCreated()));			
			showScanDownloadResult(s.getDownloadSpeed(getModel().getDownloadResult()));
			showScanUploadResult(s.getUploadSpeed(getModel().getUploadResult()));
			showScanPingResult(s.getPingResult());			
			// Listeners are attached here because this path does not go through showScan, which
			// normally attaches them.
			surroundingsTabs = (RadioGroup)findViewById(R.id.surroundingOptions);
			surroundingsTabs.setOnCheckedChangeListener(onSurroundingsCheckedListener);
			RatingBar rating = (RatingBar)findViewById(R.id.rating);
			if(rating!=null){
				rating.setOnRatingBarChangeListener(onRatingChangeListener);
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Broadcasts sent while the screen is paused are not received, since the receiver is
		// removed in onPause. On API 33 and up it is registered as not exported, so broadcasts
		// from other apps are not delivered to it.
		IntentFilter scanFilter = new IntentFilter();
		scanFilter.addAction("NETWORKRADAR_SCAN");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(scanReceiver, scanFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(scanReceiver, scanFilter);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// A finished scan that is not yet rated keeps its surroundings and experience boxes.
		if(!isScanning && currentProgress!=2){
			checkConnection(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(scanReceiver);
	}
	/**
	 * Checks the network connection.
	 * 
	 * @param startScanning
	 *            When true, scan starts directly, when false, shows 'Start'
	 *            button.
	 */
	protected void checkConnection(boolean startScanning) {
		// Wifi proceeds only when the model allows wifi; NONE and GSM always proceed; every other
		// type shows a warning. For example GSM with startScanning false shows the Start button,
		// and with true starts the scan.
		connection = Network.getDescription(getModel());
		switch (connection.getType()) {
		case Network.WIFI:
			if (getModel().isWifiAllowed()) {
				// Wifi mode is ok.
				if (!startScanning) {
					showScanStart();
				} else {
					showScan();
				}
			} else {
				// Wifi mode is not accepted.
				showMessage(connection.getType());
			}
			break;
		case Network.NONE:
		case Network.GSM:
			if (!startScanning) {
				showScanStart();
			} else {
				showScan();
			}
			break;
		default:
			showMessage(connection.getType());
			break;
		}
	}

	/**
	 * Change the page so that it shows the 'Start' button.
	 */
	protected synchronized void showScanStart() {
		// Hides the warning, the location notice and every result area so only the Start button
		// remains.
		setVisibility(new int[] { R.id.startContainer }, View.VISIBLE);
		setVisibility(new int[] { R.id.nolocationwarning,
				R.id.warningContainer }, View.GONE);
		setVisibility(new int[] { R.id.valuesContainerLayout, R.id.scanblock1,
				R.id.scanblock2, R.id.scanblock3, R.id.surroundingsbox,R.id.experiencebox }, View.GONE);
	}

	/**
	 * Change the page so that it shows the 'scan' blocks.
	 */
	protected synchronized void showScan() {
		setVisibility(new int[] { R.id.startContainer, R.id.warningContainer },
				View.GONE);
		// The location notice stays up until the "scan_start" broadcast hides it.
		setVisibility(new int[] { R.id.nolocationwarning }, View.VISIBLE);
		setVisibility(new int[] { R.id.scanblock1, R.id.scanblock2,
				R.id.scanblock3, R.id.surroundingsbox,R.id.experiencebox }, View.GONE);
		
		surroundingsTabs = (RadioGroup) findViewById(R.id.surroundingOptions);
		// Each listener is removed before clearCheck and setRating(0), so the reset cannot save
		// into the previous scan or trigger switchToDetails; they are attached again afterwards.
		surroundingsTabs.setOnCheckedChangeListener(null);
		surroundingsTabs.clearCheck();
		surroundingsTabs.setOnCheckedChangeListener(onSurroundingsCheckedListener);
		RatingBar rating = (RatingBar)findViewById(R.id.rating);
		if(rating!=null){
			rating.setOnRatingBarChangeListener(null);
			rating.setRating(0);
			rating.setOnRatingBarChangeListener(onRatingChangeListener);
		}
		// Broadcast receivers registered this way run on the main thread, so resetScanBlocks
		// finishes before any broadcast from the service is handled.
		startService(new Intent(this, ScannerService.class));
		resetScanBlocks();
	}
	
	/**
	 * Shows a specific message when the start should not be possible.
	 * 
	 * @param connectionType
	 *            The type of connection (for warning)
	 */
	protected void showMessage(int connectionType) {
		setVisibility(new int[] { R.id.startContainer, R.id.nolocationwarning },
				View.GONE);
		setVisibility(new int[] { R.id.scanblock1, R.id.scanblock2,
				R.id.scanblock3, R.id.surroundingsbox,R.id.experiencebox,R.id.valuesContainerLayout },
				View.GONE);
		setVisibility(new int[] { R.id.warningContainer }, View.VISIBLE);

		// Any type not listed below keeps these default title and text resources.
		int messageTitle = R.string.scanmsg_title_default;
		int messageText = R.string.scanmsg_default;
		switch (connectionType) {
		case Network.AIRPLANE:
			messageTitle = R.string.scanmsg_title_airplane;
			messageText = R.string.scanmsg_airplane;
			break;
		case Network.GSM_ROAMING:
			messageTitle = R.string.scanmsg_title_roaming;
			messageText = R.string.scanmsg_roaming;
			break;
		case Network.NOSIMPRESENT:
			messageTitle = R.string.scanmsg_title_nosim;
			messageText = R.string.scanmsg_nosim;
			break;
		case Network.WIFI:
			messageTitle = R.string.scanmsg_title_wifi;
			messageText = R.string.scanmsg_wifi;
			break;
		// 666 is not a Network constant; it is what scanReceiver passes on a "gpstimeout"
		// broadcast.
		case 666:
			messageTitle = R.string.scanmsg_title_gpstimeout;
			messageText = R.string.scanmsg_gpstimeout;
			break;
		}
		setText(R.id.messageTitle, messageTitle);
		setText(R.id.messageText, messageText);
	}

	/**
	 * A null result is treated as 0; a negative or zero average shows the failure state with "--".
	 * A positive average is ranked by getResultPing: a negative rank gets the above-average icon
	 * and a positive one the below-average icon, the reverse of the download and upload mapping.
	 */
	private void showScanPingResult(PingResult pingresults) {
		
		findViewById(R.id.scanblock1).setBackgroundResource(R.drawable.panel_step_green);
		setVisibility(new int[] { R.id.wait1, R.id.progressbar1 },View.GONE);
		setVisibility(new int[] { R.id.status1, R.id.resultView1 },View.VISIBLE);
		
		int pingresult = 0;
		if(pingresults!=null){
			pingresult = pingresults.getAverage(getModel().getPingResult());
		}
		if (pingresult < 0) {
			setImage(R.id.resultView1,R.drawable.icon_no_internet);
			setText(R.id.status1, R.string.description_failed);
			setText(R.id.scandetails_ping, "--");
		} else if (pingresult==0){
			setImage(R.id.resultView1,R.drawable.icon_no_internet);
			setText(R.id.status1, R.string.description_failed);
			setText(R.id.scandetails_ping, "--");
		} else {
			setImage(R.id.resultView1,R.drawable.icon_internet);
			setText(R.id.scandetails_ping, pingresult + "");
			setText(R.id.scandetails_ping_unit, getString(R.string.speedping));
			setText(R.id.status1, R.string.scanstatus_title);
			int results = getModel().getResultPing(pingresult, networkDescriptionId);
			TextView pingText = (TextView)findViewById(R.id.scandetails_ping); 
			if(pingText!=null){
				// A rank of 0 removes the icon. Inside this branch pingresult is already above 0,
				// so the rank alone decides the icon.
				if(pingresult <= 0 || results == 0){
					pingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else if (results < 0){
					pingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);				
				}else{
					pingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);				
				}
			}
		}
	}

	/**
	 * The "download_end" broadcast passes -1 when its "result" extra is missing, which lands in
	 * the failure branch here.
	 */
	private void showScanDownloadResult(float download) {
		findViewById(R.id.scanblock2).setBackgroundResource(R.drawable.panel_step_green);
		setVisibility(new int[] { R.id.wait2, R.id.progressbar2 },View.GONE);
		setVisibility(new int[] { R.id.status2, R.id.resultView2 },View.VISIBLE);
		if (download < 0) {
			setText(R.id.status2, R.string.description_failed);
			setText(R.id.scandetails_download, "--");
			setImage(R.id.resultView2,R.drawable.icon_no_internet);
		} else if (download==0){
			setText(R.id.status2, R.string.description_failed);
			setText(R.id.scandetails_download, "--");
			setImage(R.id.resultView2,R.drawable.icon_no_internet);
		} else {
			String downloadFormatted = getModel().calculateSpeed(download);
			String downloadSize=downloadFormatted;
			String downloadUnit="";
			// A formatted value such as "5.2 Mb/s" is split into size "5.2" and unit "Mb/s". With
			// no space, or one at index 0, the whole string is the size and the unit stays empty.
			if(downloadFormatted!=null && downloadFormatted.indexOf(' ')>0){
				downloadSize=downloadFormatted.substring(0,downloadFormatted.indexOf(' '));
				downloadUnit=downloadFormatted.substring(downloadFormatted.indexOf(' ')+1);
			}
			setImage(R.id.resultView2,R.drawable.icon_internet);
			setText(R.id.scandetails_download, downloadSize);
			setText(R.id.scandetails_download_unit, downloadUnit);		
			setText(R.id.status2, R.string.scanstatus_title);
			// Rank sign sets the icon: negative gives below-average, positive above-average, and 0
			// clears it.
			int results = getModel().getResultDownload(download, networkDescriptionId);
			TextView downloadText = (TextView)findViewById(R.id.scandetails_download); 
			if(downloadText!=null){
				if(download <= 0 || results == 0){
					downloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else if (results < 0){
					downloadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
				}else{
					downloadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);

				}
			}
		}
	}

	/**
	 * Same steps as the download result, using the upload ranking and the upload views; a missing
	 * "result" extra arrives as -1 and shows failure.
	 */
	private void showScanUploadResult(float upload) {
		findViewById(R.id.scanblock3).setBackgroundResource(R.drawable.panel_step_green);
		setVisibility(new int[] { R.id.wait3, R.id.progressbar3 },View.GONE);
		setVisibility(new int[] { R.id.status3, R.id.resultView3 },View.VISIBLE);
		
		if (upload < 0) {
			setText(R.id.scandetails_upload, "--");
			setText(R.id.status3, R.string.description_failed);
			setImage(R.id.resultView3,R.drawable.icon_no_internet);
		} else if (upload==0){
			setText(R.id.status3, R.string.description_failed);
			setText(R.id.scandetails_upload, "--");
			setImage(R.id.resultView3,R.drawable.icon_no_internet);
		} else {
			String uploadFormatted = getModel().calculateSpeed(upload);
			String uploadSize=uploadFormatted;
			String uploadUnit="";
			if(uploadFormatted!=null && uploadFormatted.indexOf(' ')>0){
				uploadSize=uploadFormatted.substring(0,uploadFormatted.indexOf(' '));
				uploadUnit=uploadFormatted.substring(uploadFormatted.indexOf(' ')+1);
			}
			setImage(R.id.resultView3,R.drawable.icon_internet);
			setText(R.id.scandetails_upload, uploadSize);
			setText(R.id.scandetails_upload_unit, uploadUnit);		
			setText(R.id.status3, R.string.scanstatus_title);
			int results = getModel().getResultUpload(upload, networkDescriptionId);
			TextView uploadText = (TextView)findViewById(R.id.scandetails_upload); 
			if(uploadText!=null){
				if(upload <= 0 || results == 0){
					uploadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else if (results < 0){
					uploadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);				
				}else{
					uploadText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);				

				}
			}
		}
	}
	/**
	 * Each broadcast names its step in the "action" extra: scan_start, then the ping, download and
	 * upload start, progress and end steps, the network description, and finally done. Unknown
	 * actions are ignored.
	 */
	public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action =intent.getStringExtra("action");
			if("gpstimeout".equals(action)){
				showMessage(666);
				
			}else if("scan_start".equals(action)){
				currentProgress=1;
				// Set while the scan runs and cleared again on "done".
				ScanTab.this.ignoreOrientationChange = true;
				isScanning = true;
				setVisibility(new int[] { R.id.nolocationwarning }, View.GONE);
				setVisibility(new int[] { R.id.scanblock1,R.id.scanblock2,R.id.scanblock3, R.id.valuesContainerLayout,R.id.initialwait2 },View.VISIBLE);
				setText(R.id.scanDate,df.format(new Date()));
			}else if ("ping_start".equals(action)){
				findViewById(R.id.scanblock1).setBackgroundResource(R.drawable.panel_step_green);
				setVisibility(new int[] { R.id.progressbar1, R.id.wait1 },View.VISIBLE);
			}else if("ping".equals(action)){
				int progress =intent.getIntExtra("progress", 0);
				
				progress1.setProgress(progress);
			}else if("ping_end".equals(action)){
				PingResult results = (PingResult)intent.getSerializableExtra("result");		
				showScanPingResult(results);
			}else if("download_start".equals(action)){
				findViewById(R.id.scanblock2).setBackgroundResource(R.drawable.panel_step_green);
				setVisibility(new int[] { R.id.progressbar2, R.id.wait2 },   View.VISIBLE);
				setVisibility(new int[] { R.id.initialwait2 },   View.GONE);
				// The last entry of the download timeouts is the ProgressFiller's total time in
				// milliseconds; for example 20000 gives 100 steps of 200 ms. An empty array would
				// throw here.
				int[] timeout = getModel().getDownloadTimeouts();
				new ProgressFiller(progress2,timeout[timeout.length-1]).execute();

			}else if("download".equals(action)){
				// Progress is shown by the ProgressFiller
			}else if("download_end".equals(action)){
				float result = intent.getFloatExtra("result", -1);
				showScanDownloadResult(result);
			}else if("upload_start".equals(action)){
				findViewById(R.id.scanblock3).setBackgroundResource(R.drawable.panel_step_green);
				setVisibility(new int[] { R.id.progressbar3, R.id.wait3 },   View.VISIBLE);
				int[] timeout = getModel().getUploadTimeouts();
				new ProgressFiller(progress3,timeout[timeout.length-1]).execute();
			}else if("upload".equals(action)){
				// Progress is shown by the ProgressFiller
			}else if("upload_end".equals(action)){
				float result = intent.getFloatExtra("result", -1);
				showScanUploadResult(result);
			}else if("networkDescription".equals(action)){
				// -1 when the extra is missing, which then takes the non-wifi branch with the
				// generation looked up for -1.
				networkDescriptionId = intent.getIntExtra("result", -1);
				if (networkDescriptionId == Network.WIFI) {
					setText(R.id.scandetails_connection, intent.getStringExtra("description"));
				} else {
					setText(R.id.scandetails_connection, getModel().getNetworkGeneration(networkDescriptionId)+
							" (" + intent.getStringExtra("description") + ")");
				}
			}else if("done".equals(action)){
				// Tablets get sensor orientation back on every "done". isScanning, scanId and
				// currentProgress change only when the "isBackground" extra is present and false.
				if(getModel().isTablet()){
					ScanTab.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				ScanTab.this.ignoreOrientationChange = false;
				if(intent.hasExtra("isBackground")){
					boolean backgroundscan = intent.getBooleanExtra("isBackground",false);
					if(!backgroundscan){
					        // With the values layout, the three blocks fade out and onAnimationEnd
					        // runs from the listener; without it, onAnimationEnd is called
					        // directly with null.
					        if(findViewById(R.id.valuesContainerLayout)!=null){
					        	Animation animation = AnimationUtils.loadAnimation(ScanTab.this, R.anim.scan_fade_out);
								animation.setAnimationListener(ScanTab.this);
					        	findViewById(R.id.scanblock1).startAnimation(animation);
								findViewById(R.id.scanblock2).startAnimation(animation);
								findViewById(R.id.scanblock3).startAnimation(animation);
					        }else{			            	
				            	onAnimationEnd(null);
				            }
							isScanning = false;
							// A missing "id" extra gives scanId 0.
							ScanTab.scanId = intent.getIntExtra("id", 0);
							currentProgress=2;
				        }
				}
				
			}

		}
	};

	private RadioGroup.OnCheckedChangeListener onSurroundingsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup tab, int selectedButton) {
			
			// Saves the chosen surroundings to the scan and marks location as committed; when the
			// rating is already committed too, the screen moves to details.
			Scan scan = getModel().getScan(scanId);
			ScanTab.this.locationCommited = true;
			// An unlisted id still saves the scan unchanged and counts as committed.
			switch(selectedButton){
				case R.id.radio_indoor:
						scan.setSurroundings(ScanSurroundings.INDOOR);	
					break;
				case R.id.radio_outdoor:
					scan.setSurroundings(ScanSurroundings.OUTDOOR);	
					break;
				case R.id.radio_train:
					scan.setSurroundings(ScanSurroundings.TRAIN);	
					break;
				case R.id.radio_car:
					scan.setSurroundings(ScanSurroundings.CAR);	
					break;				
				default:
					
			}
			getModel().updateScan(scan);
			if(ScanTab.this.satisfactionCommited){
				switchToDetails();
			}
		}
	};
	
	public RatingBar.OnRatingBarChangeListener onRatingChangeListener = new RatingBar.OnRatingBarChangeListener(){

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {	
			// fromUser is not checked, so any rating change while the listener is attached is
			// saved. The value is truncated to an int, so 3.5 stars is stored as 3.
			ScanTab.this.satisfactionCommited = true;
			Scan scan = getModel().getScan(scanId);	
			scan.setRating((int)ratingBar.getRating());			
			getModel().updateScan(scan);				
			if(ScanTab.this.locationCommited){
				switchToDetails();
			}
		}};
	/**
	 * Reset in resetScanBlocks: true when satisfaction is off, so choosing the surroundings alone
	 * is enough to move to details.
	 */
	private boolean satisfactionCommited = false;
	private boolean locationCommited = false;
	
	@Override
	public void onClick(View v) {
		// While a scan runs, all clicks are dropped, including those BaseActivity would handle.
		if (!isScanning) {
			switch (v.getId()) {
			case R.id.tab1:
				break;
			case R.id.retry:
				showScanStart();
				break;
			case R.id.buttonTurbomode:
				// Enabling turbo mode asks for confirmation first; in onOk any exception from
				// startTurboMode is swallowed, and the button turns red only if the model then
				// reports turbo mode active. Disabling it stops turbo mode, restarts the
				// background scan when that is enabled and turns the button blue.
				if (!getModel().isTurboModeActive()){
					Dialogs.showConfirm(this, R.string.backgroundscan_turbomode_description
					, R.string.backgroundscan_turbomode_title, new ConfirmListener(){

						@Override
						public void onOk() {
							try {
								getModel().startTurboMode();
								if (getModel().isTurboModeActive())
									findViewById(R.id.buttonTurbomode).setBackgroundResource(R.drawable.ic_button_red);
							} catch (Exception e) {
							}
						}
						
					});
				} else if(getModel().isTurboModeActive()){
					getModel().stopTurboMode();
					if(getModel().isBackgroundscan())
						getModel().startBackgroundScan();
					findViewById(R.id.buttonTurbomode).setBackgroundResource(R.drawable.ic_button_bigblue);
				}
				break;
			case R.id.butStart:
				// Rechecks the connection before starting, so a changed connection can still end
				// in a warning instead of a scan.
				checkConnection(true);
				break;
			// tab1 is this screen and does nothing; other ids fall through to BaseActivity.
			default:
				super.onClick(v);
				break;
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs after the fade-out or directly from "done". It hides the step blocks when the
		// values layout exists, then fades in the surroundings box and, when satisfaction is on,
		// the experience box with the same animation.
		if(findViewById(R.id.valuesContainerLayout)!=null){
			setVisibility(new int[] { R.id.scanblock1, R.id.scanblock2,
					R.id.scanblock3 }, View.GONE);
		}
		
		setVisibility(new int[] { R.id.surroundingsbox }, View.VISIBLE);
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		findViewById(R.id.surroundingsbox).startAnimation(animation1);
		if(isSatisfaction){
			setVisibility(new int[] {R.id.experiencebox}, View.VISIBLE);
			View v =findViewById(R.id.experiencebox);
			if(v!=null) v.startAnimation(animation1);
		}
	}
	public void switchToDetails(){				
		// Resetting to 0 stops a later onCreate from redrawing this scan, and lets onRestart run
		// checkConnection again.
		ScanTab.currentProgress = 0;
		Intent intent = new Intent(this,ScanDetailsTab.class);
		intent.putExtra("scanId", ScanTab.scanId);
		intent.putExtra("source", "scan");
		ScanTab.this.overridePendingTransition(0,0);
		startActivity(intent);		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * Puts the three blocks back to their grey, empty state before a new scan. The texts are set
	 * to a single space, and the commit flags are reset so that both choices must be made again.
	 */
	private void resetScanBlocks(){    
		setVisibility(new int[] { R.id.status1,R.id.resultView1, R.id.status2,R.id.resultView2, R.id.status3,R.id.resultView3 }, View.GONE);
		findViewById(R.id.scanblock1).setBackgroundResource(R.drawable.panel_step_grey);
		findViewById(R.id.scanblock2).setBackgroundResource(R.drawable.panel_step_grey);
		findViewById(R.id.scanblock3).setBackgroundResource(R.drawable.panel_step_grey);
		TextView pingText = (TextView)findViewById(R.id.scandetails_ping); 
		if(pingText!=null){
			pingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			pingText.setText(" ");
		}
		TextView downloadText = (TextView)findViewById(R.id.scandetails_download);
		if(downloadText!=null){
			downloadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			downloadText.setText(" ");
		}
		TextView uploadText = (TextView)findViewById(R.id.scandetails_upload);
		if(uploadText!=null){
			uploadText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			uploadText.setText(" ");
		}
		ActivityTools.setText(this, R.id.scandetails_ping_unit, " ");
		ActivityTools.setText(this, R.id.scandetails_download_unit, " ");
		ActivityTools.setText(this, R.id.scandetails_upload_unit, " ");
		if(getModel().isSatisfaction()){
			satisfactionCommited = false;
		}else{
			satisfactionCommited = true;
		}
		this.locationCommited = false;
	}
	/**
	 * Fills a bar on a timer, not from real progress: 100 steps, each publishing an update and
	 * then sleeping timeout/100 ms, so the bar ends at 99 after about the whole timeout.
	 */
	private class ProgressFiller extends AsyncTask<Void,Void,Void>{
		private ProgressBar bar;
		private int progress;
		
		private int timeout;
		ProgressFiller(ProgressBar bar,int timeout){
			this.bar = bar;
			this.progress = 0;
			this.timeout = timeout;

		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			for(int i =0;i<100;i++){
				try {
					publishProgress();
					// Integer division: a timeout of 150 sleeps 1 ms per step, and any timeout
					// under 100 does not sleep at all.
					SystemClock.sleep(timeout/100);
				} catch (Exception e) {
					
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values){			
			// onProgressUpdate runs on the UI thread; the guard keeps the values between 0 and 99.
			if(progress<100){
				bar.setProgress(this.progress++);
			}
		}
		
	}

}
