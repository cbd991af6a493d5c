/*
 * Fills the detail screen for one saved speed test, looked up in the model through the scanId
 * extra, and offers report, share and delete actions on it. onCreate formats the network name,
 * time, coordinates, surroundings, connection type, the speeds with their comparison icons, and
 * the rating. For a scan that has a server id it then sends an update in the background. Report
 * starts ReportTask, which asks the API for a URL and opens it in the browser; share fills in a
 * text template; delete asks for confirmation, removes the scan and closes. The source extra picks
 * the highlighted tab and what back does.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.Network;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.interfaces.IConfirmListener;
import nl.elmeno.netwerkradar.eu.model.values.ScanResult;
import nl.elmeno.netwerkradar.eu.view.Loading;
import nl.elmeno.tools.phone.Phone;
import nl.elmeno.tools.ui.Dialogs;

/**
 * Show the details of certain speed test.
 * 
 *  All values of the speed test can be reported, deleted and shared.
 */
public class ScanDetailsTab extends BaseActivity {

	/**
	 * Full date with a short time for the header; df (short date and time) feeds the scanDate
	 * field.
	 */
	protected SimpleDateFormat output;
	protected SimpleDateFormat df;	
	protected Scan scan;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Output date formats */
        output = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.SHORT);
        df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

        setContentView(R.layout.tab_scandetails);

        ActivityTools.setOnClickListener(this, this, new int[] { R.id.reportScan, R.id.sharescan, R.id.deletescan,
        			R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 });
        
        ActivityTools.setVisibility(this, R.id.buttonStartMytmobile, View.GONE);
        
        /* In case sharing is disabled */
        if(!getModel().isShare()){
        	ActivityTools.setVisibility(this, R.id.sharescan, View.GONE);
        }
        
        /* In case the user wants to be asked */
        if(getModel().isSatisfaction()){
        	// When a scan is loaded, the rating block further down overrides this and hides the
        	// bar unless the scan has a rating.
        	ActivityTools.setVisibility(this, R.id.scandetails_rating, View.VISIBLE);	//Set star rating
        }
        
        // The source extra marks arrival from the first tab; onBackPressed checks the same extra.
        if(getIntent().hasExtra("source")) {
        	findViewById(R.id.tab1).setSelected(true);
        } else {
       		findViewById(R.id.tab2).setSelected(true);
        }
        
        /* First load the scan */
        final int scanId = getIntent().getIntExtra("scanId", 0);		

        // A missing extra defaults to 0, which skips all loading and leaves scan null, so the
        // fields keep their layout values and the report button stays hidden.
        if(scanId>0) {
        	/* Load specific scan */
            scan = getModel().getScan(scanId);
    		if (scan != null) {
    			// Wifi shows the SSID instead of the provider name. The same test picks the
    			// connection text, hides the report button and chooses the share hashtag.
    			if (scan.getNetworkDescriptionId() == Network.WIFI) {
    				setText(R.id.scandetails_network, scan.getSsid());
    			} else {
    				setText(R.id.scandetails_network, scan.getProviderName());
    			}
    			setText(R.id.scandetails_time, output.format(new Date(scan.getDateCreated())));
    			
    			
    			// Location.convert with FORMAT_SECONDS gives "DDD:MM:SS.SSSSS". The first
    			// colon becomes ° and the second becomes a single quote (minutes); a double quote
    			// follows the seconds.
    			String latitude = Location.convert(scan.getLat(),Location.FORMAT_SECONDS).replaceFirst(":", "°").replaceFirst(":", "'");
    			String longitude = Location.convert(scan.getLng(),Location.FORMAT_SECONDS).replaceFirst(":", "°").replaceFirst(":", "'");
    			setText(R.id.scandetails_location, "(" + latitude + "\"N, " + longitude +"\"E" + ")");
    			setText(R.id.scandetails_surroundings, getModel().getSurroundingsDescription(scan.getSurroundings()));

    			if (scan.getNetworkDescriptionId() == Network.WIFI) {
    				setText(R.id.scandetails_connection, scan.getNetworkDescription());
    			} else {
    				setText(R.id.scandetails_connection, 
    					getModel().getNetworkGeneration(scan.getNetworkDescriptionId()) + " (" + scan.getNetworkDescription() + ")");
    			}
    			
    			
    			/* Split formatted speed into value and unit */
    			float download = scan.getDownloadSpeed(getModel().getDownloadResult());
    			String downloadFormatted = getModel().calculateSpeed(download);
    			String downloadValue = downloadFormatted;
    			String downloadMetric = "";
    			// A value such as 12.5 Mbit/s splits into 12.5 and Mbit/s; a string with no space,
    			// or one that starts with a space, stays whole as the value with an empty unit.
    			if (downloadFormatted != null && downloadFormatted.indexOf(' ') > 0) {
    				downloadValue = downloadFormatted.substring(0, downloadFormatted.indexOf(' '));
    				downloadMetric = downloadFormatted.substring(downloadFormatted.indexOf(' ')+1);
    			}
    			
    			
    			float upload = scan.getUploadSpeed(getModel().getUploadResult());
    			String uploadFormatted = getModel().calculateSpeed(upload);
    			String uploadValue = uploadFormatted;
    			String uploadMetric = "";
    			if (uploadFormatted != null && uploadFormatted.indexOf(' ') > 0) {
    				uploadValue = uploadFormatted.substring(0, uploadFormatted.indexOf(' '));
    				uploadMetric = uploadFormatted.substring(uploadFormatted.indexOf(' ')+1);
    			}
    			
    			
    			String pingFormatted = "--";
    			String pingMetric = "";
    			// An average of 0 or below shows -- with no unit.
    			if (scan.getPingResult().getAverage(getModel().getPingResult()) > 0) {
    				pingFormatted = scan.getPingResult().getAverage(getModel().getPingResult())+"";	
    				pingMetric = getString(R.string.speedping);
    			}
    			
    			setText(R.id.scandetails_download, downloadValue);
    			setText(R.id.scandetails_download_unit, downloadMetric);
    			setText(R.id.scandetails_upload, uploadValue);
    			setText(R.id.scandetails_upload_unit, uploadMetric);
    			setText(R.id.scandetails_ping, pingFormatted);
    			setText(R.id.scandetails_ping_unit, pingMetric);
    			
    			
    			// Negative result: below average, positive result: above average
    			TextView tv = (TextView)findViewById(R.id.scandetails_download);
    			int dl = getModel().getResultDownload(download, scan.getNetworkDescriptionId());
    			// No icon is shown when there is no speed or the comparison returns 0.
    			if(download<=0 || dl==0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    			} else if(dl<0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
    			}else {
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
    			}
    			
    			tv = (TextView)findViewById(R.id.scandetails_upload);
    			int ul = getModel().getResultUpload(upload, scan.getNetworkDescriptionId());
    			if(upload<=0 || ul==0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    			} else if(ul<0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
    			}else {
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
    			}	
    			
    			// For ping a lower value is better, so the icons are swapped
    			tv = (TextView)findViewById(R.id.scandetails_ping);
    			int p = getModel().getResultPing(scan.getPingResult().getAverage(getModel().getPingResult()), scan.getNetworkDescriptionId());
    			if(scan.getPingResult().getAverage(getModel().getPingResult())<=0 || p==0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    			} else if(p<0){
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
    			}else {
    				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
    			}
    			
    			ActivityTools.setText(this, R.id.scanDate, df.format(new Date(scan.getDateCreated())));
    			
    			// The bar is shown only when the setting is on and the scan's stored rating is
    			// above 0; in every other case it is hidden.
    			if(getModel().isSatisfaction() && scan.getRating()>0){
    				
    				ActivityTools.setVisibility(this, new int[] {R.id.scandetails_rating}, View.VISIBLE);
    				
    				// Set rating from previous scan
    				RatingBar ratingBar = (RatingBar) findViewById(R.id.scandetails_rating); 
    				if(ratingBar!=null){
    					ratingBar.setRating(scan.getRating());
    				}
    				
    			}else
    				// Not containing any value or setting is off
    				ActivityTools.setVisibility(this, R.id.scandetails_rating, View.GONE);
    			
    			
    			/* Update server if needed */
    			if (scan.getServerId() != 0) {
		           new AsyncTask<Void, Void, Void>() {

		                @Override
		                protected Void doInBackground(Void... params) {
		                	try {
		                        getModel().apiScanUpdate(scanId);
		                    } catch (Exception e) {
		                        // ignore
		                    }
							return null;
		                }
		            }.execute();
    			}
    		}
        }

        // Report needs the setting, a loaded scan and a network other than wifi, so wifi scans
        // keep the button hidden.
        if(getModel().isReport() && scan != null && scan.getNetworkDescriptionId() != Network.WIFI) {
        	ActivityTools.setVisibility(this, R.id.reportScan, View.VISIBLE);
        }
    }
    
    /**
     * Fetches the report URL for a server id off the UI thread and opens it, or shows an error
     * toast when the model returns an empty string.
     */
    private class ReportTask extends AsyncTask<Integer, Void, String> {
    	private View loading;
    	
    	@Override
    	protected void onPreExecute() {
			loading=Loading.showLoading(ScanDetailsTab.this, loading);
    		super.onPreExecute();
    	}

		@Override
		protected String doInBackground(Integer... params) {
			 // params[0] is the scan's server id, passed in from onClick.
			 return getModel().apiGetReportUrl(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
	    	if (!"".equalsIgnoreCase(result)) {
		    	showBrowser(result);
	    	} else {
				Toast.makeText(ScanDetailsTab.this, R.string.error_report, Toast.LENGTH_LONG).show();
	    	}	
			Loading.removeLoading(ScanDetailsTab.this, loading, true);
			super.onPostExecute(result);
		}
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reportScan:
	        // Uses the server id, not the local id; after the task starts, the click also goes on
	        // to BaseActivity.
	        new ReportTask().execute(scan.getServerId());
	        super.onClick(v);
            break;


		case R.id.sharescan:
			shareScan();
        	break;

        case R.id.buttonStartMytmobile:
	        // Launches the installed app that has this package name; onCreate hides this button.
	        Intent intent = getPackageManager().getLaunchIntentForPackage("nl.elmeno.tmobile.my");
	        startActivity(intent);
        	break;
        	
        case R.id.deletescan:
        	// Deletion needs a loaded scan with a positive local id; otherwise nothing happens.
        	if(scan!=null && scan.getId()>0) {
				String title = getString(R.string.scandetails_delete);
				String message = getString(R.string.scandetails_delete_msg);
				Dialogs.showConfirm(this, title, message, new IConfirmListener() {

					@Override
					public void onOk() {
						// Removes the scan by its local id and closes this screen, since the scan
						// no longer exists.
						getModel().removeScan(scan.getId());
						finish();
					}

					@Override
					public void onCancel() {
					}
				});	        		
        	}
        	break;
        
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Expects scan to be loaded, and sends the filled-in share template through the system
	 * chooser.
	 */
	public void shareScan() {

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
    	i.setType("text/plain");

    	i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_scan_subject));

    	// The product of download, upload and ping average, cut down to an int. It is below zero
    	// only when an odd number of the factors are negative: -1 × 5 × 20 = -100 picks the failed
    	// text, while a 0 factor gives 0 and the normal text.
    	int speed = (int) (scan.getDownloadSpeed(getModel().getDownloadResult())*
    			scan.getUploadSpeed(getModel().getUploadResult())*
    			scan.getPingResult().getAverage(getModel().getNumberOfPings()));
    	
		String shareText;
    	
        // A failed result is checked first and takes priority over the speed check.
        if (scan.getResultId()==ScanResult.FAIL) {
        	shareText = getString(R.string.shareTextNoConnection);
        } else if (speed<0) {
        	shareText = getString(R.string.shareTextFailed);
        } else {
        	shareText = getString(R.string.shareText);
        }

        String hashTag = "";
        
		if (scan.getNetworkDescriptionId() == Network.WIFI) {
			// quoteReplacement keeps any $ or backslash in the SSID literal in the result.
			shareText = shareText.replaceAll("\\{carrier\\}", Matcher.quoteReplacement(scan.getSsid()+" ("+getString(R.string.connection_wifi)+")"));
			hashTag = getModel().getHashTagWifi();
		} else {
			shareText = shareText.replaceAll("\\{carrier\\}", Matcher.quoteReplacement(scan.getProviderName()));
			hashTag = getModel().getHashTag();
		}

		String downloadFormatted = getModel().calculateSpeed(scan.getDownloadSpeed(getModel().getDownloadResult()));
		// The download speed is formatted by calculateSpeed, the same way as on screen.
		shareText = shareText.replaceAll("\\{download\\}", downloadFormatted);
		shareText = shareText.replaceAll("\\{device\\}", Phone.create(this).getType());
    	shareText = shareText.replaceAll("\\{hashtag\\}", hashTag);

    	i.putExtra(Intent.EXTRA_TEXT, shareText);
        
        startActivity(Intent.createChooser(i, "Share scan"));		
	}

	public void showBrowser(String url) {
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// When the user came from the first tab, back calls cleanActivityStack with ScanTab
		// instead of just finishing.
		if(getIntent().hasExtra("source")) {
			cleanActivityStack(ScanTab.class);
		} else {
			finish();
		}
	}
	
}
