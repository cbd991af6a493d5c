/*
 * Lists stored scans, one row per scan, showing its date, connection, download, upload and ping,
 * with icons marking results above or below average. LoadScansTask does the loading on a
 * background thread. It runs on every resume, after a broadcast with action NETWORKRADAR_SCAN
 * whose "action" extra is "done", and after all scans are deleted. On the UI thread it then shows
 * or hides the delete button and the empty label and installs a fresh ScanAdapter. The buttons
 * open the map, delete all scans after a confirmation, or prompt for an email address and export
 * the scans there. Tapping a row opens ScanDetailsTab with that scan's id.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseListActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.Network;
import nl.elmeno.netwerkradar.eu.model.entity.Scan;
import nl.elmeno.netwerkradar.eu.model.interfaces.ConfirmListener;
import nl.elmeno.tools.ui.Dialogs;
import nl.elmeno.tools.ui.PromptListener;

public class ScanListTab extends BaseListActivity {
	/**
	 * Set to true by LoadScansTask when at least one loaded scan is not synced; it is written on
	 * the background thread.
	 */
	protected boolean unsynced = false;

	protected ListView lv;
	protected View mapView;
	/**
	 * Replaced by each load on the worker thread; the adapter keeps its own reference to the list
	 * it was given.
	 */
	protected ArrayList<Scan> scans;
	protected SimpleDateFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Short date and short time style in the default locale, used per row on getDateCreated,
		// which new Date(long) reads as milliseconds since the epoch.
		df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		setContentView(R.layout.tab_scanlist);

		ActivityTools.setOnClickListener(this, this, new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5,
				R.id.butMap, R.id.deleteallscans, R.id.sendmail });

		findViewById(R.id.tab2).setSelected(true);

		lv = getListView();
		lv.setTextFilterEnabled(true);
		// Rows are drawn without separators between them.
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScanListTab.this, ScanDetailsTab.class);
				// The item comes from the adapter currently shown, so the position matches the
				// visible row even while a newer load is still replacing scans.
				intent.putExtra("scanId", ((Scan) getListAdapter().getItem(position)).getId());
				pushActivity(intent, false);
			}
		});
	}

	public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			// Comparing on the literal means a missing extra (null) or any other value is simply
			// ignored.
			if ("done".equals(action)) {
				new LoadScansTask().execute();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter scanFilter = new IntentFilter();
		scanFilter.addAction("NETWORKRADAR_SCAN");
		// The receiver is registered here and unregistered in onPause, so it listens only while
		// the tab is in the foreground. These two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(scanReceiver, scanFilter);

		// Reloading on every resume picks up changes made in other screens, such as the details
		// tab.
		new LoadScansTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(scanReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tab2 is the tab marked selected here, so its click stops here and never reaches the base
		// handler.
		case R.id.tab2:
			break;
		case R.id.butMap:
			// The map opens only when servicesOk approves for this activity.
			if (getModel().servicesOk(this)) {
				pushActivity(ScanListMapV2Tab.class, false);
			}
			break;
		case R.id.deleteallscans:
			Dialogs.showConfirm(this, getString(R.string.deleteAllScansTitle), getString(R.string.deleteAllScansDescription), new ConfirmListener() {
				@Override
				public void onOk() {
					getModel().removeScans();
					// The reload starts after removeScans returns, so the list and the empty label
					// reflect the deletion.
					new LoadScansTask().execute();
					Dialogs.clearNotification(getModel());
				}
			});
			break;
		case R.id.sendmail:
			Dialogs.showPrompt(this, R.string.sendmailTitle, R.string.sendmailDescription, R.string.sendmailEmail, new PromptListener() {
				@Override
				public void onOk(String value) {
					try {
						// value is the text typed into the prompt, passed as the single address
						// for the export.
						new EmailExportTask().execute(value);
					} catch (Exception ex) {

					}
				}
			});
			break;
		default:
			super.onClick(v);
		}
	}

	private class EmailExportTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... emails) {
			// Only the first address is used, and the returned string becomes the alert text in
			// onPostExecute.
			return getModel().apiUserEmailExportCsv(emails[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			Dialogs.showAlert(ScanListTab.this, "", result, android.R.string.ok);
			super.onPostExecute(result);
		}
	}

	private class LoadScansTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			scans = getModel().getScans(false, 50, null, null);

			unsynced = false;
			// The loop stops at the first unsynced scan, because one is enough to set the flag.
			for (int i = 0; i < scans.size(); i++) {
				if (!scans.get(i).getSynced()) {
					unsynced = true;
					break;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (scans != null) {
				// The delete button turns INVISIBLE and keeps its space, while the empty label
				// uses GONE and frees its space.
				findViewById(R.id.deleteallscans).setVisibility(scans.size() > 0 ? View.VISIBLE : View.INVISIBLE);

				findViewById(R.id.noitems).setVisibility(scans.size() > 0 ? View.GONE : View.VISIBLE);

				setListAdapter(new ScanAdapter(ScanListTab.this, R.layout.inner_scan_item, scans));
			} else {
				findViewById(R.id.deleteallscans).setVisibility(View.INVISIBLE);
				findViewById(R.id.noitems).setVisibility(View.VISIBLE);
			}
		}
	}

	private class ScanAdapter extends ArrayAdapter<Scan> {
		private ArrayList<Scan> items;

		public ScanAdapter(Context context, int textViewResourceId, ArrayList<Scan> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused, and inner_scan_item is inflated only when the list has
			// none to offer.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.inner_scan_item, null);
			}

			// A recycled row may carry a rating bar hidden by an earlier scan, so it is shown
			// again here when satisfaction is on; the branch below hides it again for unrated
			// scans.
			if (getModel().isSatisfaction()) {
				ActivityTools.setVisibility(v, R.id.scandetails_rating, View.VISIBLE);
			}

			final Scan o = items.get(position);
			if (o != null) {

				// A rating of zero or below hides the bar.
				if (o.getRating() > 0) {
					RatingBar rating = (RatingBar) v.findViewById(R.id.scandetails_rating);
					rating.setRating(o.getRating());
				} else {
					ActivityTools.setVisibility(v, R.id.scandetails_rating, View.GONE);
				}

				ActivityTools.setText(v, R.id.scanDate, df.format(new Date(o.getDateCreated())));

				// Wifi shows the description alone. Every other id shows it after the network
				// generation, as "generation (description)".
				if (o.getNetworkDescriptionId() == Network.WIFI) {
					ActivityTools.setText(v, R.id.scandetails_connection, o.getNetworkDescription());
				} else {
					ActivityTools.setText(v, R.id.scandetails_connection, getModel().getNetworkGeneration(o.getNetworkDescriptionId()) + " ("
							+ o.getNetworkDescription() + ")");
				}

				// download speed
				float downloadMbits = o.getDownloadSpeed(getModel().getDownloadResult());
				// calculateSpeed returns text that is split at its first space into a number and a
				// unit. For example, "12.5 Mbit/s" gives "12.5" and "Mbit/s". Text with no space,
				// or with the space at index 0, is shown whole with an empty unit.
				final String downloadSpeed = getModel().calculateSpeed(downloadMbits);

				String downloadMeasure = "";
				String downloadTxt = downloadSpeed;
				if (downloadSpeed != null && downloadSpeed.indexOf(' ') > 0) {
					downloadTxt = downloadSpeed.substring(0, downloadSpeed.indexOf(' '));
					downloadMeasure = downloadSpeed.substring(downloadSpeed.indexOf(' ') + 1);
				}

				// upload speed
				float uploadMbits = o.getUploadSpeed(getModel().getUploadResult());
				final String uploadSpeed = getModel().calculateSpeed(uploadMbits);

				String uploadMeasure = "";
				String uploadTxt = uploadSpeed;
				if (uploadSpeed != null && uploadSpeed.indexOf(' ') > 0) {
					uploadTxt = uploadSpeed.substring(0, uploadSpeed.indexOf(' '));
					uploadMeasure = uploadSpeed.substring(uploadSpeed.indexOf(' ') + 1);
				}

				int pingResultSpeed = o.getPingResult().getAverage(getModel().getPingResult());

				// An average of zero or below shows "--" with no unit.
				String pingTxt = "--";
				String pingMeasure = "";
				if (pingResultSpeed > 0) {
					pingTxt = o.getPingResult().getAverage(getModel().getPingResult()) + "";
					pingMeasure = getString(R.string.speedping);
				}

				ActivityTools.setText(v, R.id.scandetails_download, downloadTxt);
				ActivityTools.setText(v, R.id.scandetails_download_unit, downloadMeasure);

				ActivityTools.setText(v, R.id.scandetails_upload, uploadTxt);
				ActivityTools.setText(v, R.id.scandetails_upload_unit, uploadMeasure);

				ActivityTools.setText(v, R.id.scandetails_ping, pingTxt);
				ActivityTools.setText(v, R.id.scandetails_ping_unit, pingMeasure);

				TextView txState = null;
				int result = 0;

				txState = (TextView) v.findViewById(R.id.scandetails_download);
				result = getModel().getResultDownload(downloadMbits, o.getNetworkDescriptionId());
				// The icon is cleared for a non-positive speed or a zero comparison, which also
				// removes any icon left on a recycled row. A negative result marks below average,
				// a positive one above.
				if (downloadMbits <= 0 || result == 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (result < 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
				} else {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
				}

				txState = (TextView) v.findViewById(R.id.scandetails_upload);
				result = getModel().getResultUpload(uploadMbits, o.getNetworkDescriptionId());
				if (uploadMbits <= 0 || result == 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (result < 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
				} else {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
				}

				// a lower ping than average is better, so the icons are reversed
				txState = (TextView) v.findViewById(R.id.scandetails_ping);
				result = getModel().getResultPing(pingResultSpeed, o.getNetworkDescriptionId());
				if (pingResultSpeed <= 0 || result == 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (result < 0) {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_above_average, 0, 0, 0);
				} else {
					txState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_below_average, 0, 0, 0);
				}

				// fill networktype
				TextView networktype = (TextView) v.findViewById(R.id.scandetails_connection);
				// The background-scan icon goes on the right of the connection text and is cleared
				// otherwise, because rows are reused.
				if (o.isBackgroundScan()) {
					networktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_backgroundscan, 0);
				} else {
					networktype.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

			}
			return v;
		}
	}
}
