/*
 * Lists network maintenance items, first from the model's saved list and then refreshed or
 * searched in the background. onCreate draws the saved list at once through init(). onStart,
 * deleteSearch and an empty search reply start a MaintenanceTask with an empty query, while a
 * non-empty reply starts one with that text as a postal search. The task's onPostExecute redraws
 * the list from the search result, or from the saved list when the result is null. Only saved
 * items get a tap handler, which opens NetworkDetailsTab with the item's id.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiException;
import nl.elmeno.netwerkradar.eu.model.entity.Maintenance;
import nl.elmeno.netwerkradar.eu.view.Loading;
import nl.elmeno.tools.ui.Dialogs;
import nl.elmeno.tools.ui.PromptListener;

/**
 * Show maintenance using API. It loads all items from server and it is also possible
 * to search through the backend.
 */
public class NetworkMaintenanceTab extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_network_maintenance_list);
		// The tab buttons use this activity as their listener; onClick passes any view without a
		// tag on to BaseActivity.
		ActivityTools.setOnClickListener(this, this, new int[] {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5});

		findViewById(R.id.tab4).setSelected(true);
		
		ActivityTools.setText(this, R.id.maintenanceInfo, getString(R.string.maintenance_title_at)+"  "+ getString(R.string.maintenance_title_location));
		
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Load all the items
		new MaintenanceTask().execute("");
		// This runs on every start, so coming back to the screen drops an active search: the full
		// load replaces the list and the clear-search button is hidden.
		findViewById(R.id.deleteSearch).setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * Initialise the list with maintenance from the locally saved items. 
	 */
	private void init(){
		ActivityTools.setText(this, R.id.maintenanceInfo, getString(R.string.maintenance_title_at)+"  "+ getString(R.string.maintenance_title_location));
		
		ArrayList<Maintenance> list = getModel().getMaintenances();
		// Items from the model's saved list are passed as stored, so each row becomes tappable.
		init(list, true);
	}
	
	/**
	 * Initialise the list with all items.
	 *  
	 * @param list
	 * @param stored true for locally saved items, which open their details when tapped
	 */
	private void init(ArrayList<Maintenance> list, boolean stored){
		// For a null or empty list the container is cleared and a single filler view takes its
		// place, so old rows never remain.
		if(list==null || list.size()<=0 ){
			LinearLayout container = (LinearLayout) findViewById(R.id.disruptionContainer);
			container.removeAllViews();
			
	        LinearLayout emptytext = (LinearLayout) getLayoutInflater().inflate(R.layout.empty_maintenance_filler, null);
	        container.addView(emptytext);			
			return;			
		}
		
		LinearLayout container = (LinearLayout) findViewById(R.id.disruptionContainer);
		// Old rows are removed first, so each call fully replaces the list rather than appending
		// to it.
		container.removeAllViews();
		
		LayoutInflater inflater = getLayoutInflater();
		for(int i=0; i< list.size(); i++) 
		{
			Maintenance maintenance = list.get(i);

			View itemView = inflater.inflate(R.layout.inner_maintenance_item, null);
			// The six placeholders are, in order, the duration, the numberOfHours, between and and
			// strings, the start and the end, joined by single spaces; %d needs getDuration() to
			// return an integral type, or String.format throws IllegalFormatConversionException.
			String timeFormat = "%d %s %s %s %s %s";
			// Both dates use a medium date with a short time in the device's default locale.
			String start=DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(maintenance.getStartDate());
			String end=DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(maintenance.getEndDate());
			String time=String.format(timeFormat,maintenance.getDuration(),getString(R.string.numberOfHours),getString(R.string.between),start,getString(R.string.and),end);
			ActivityTools.setText(itemView, R.id.maintenance_title, maintenance.getTitle() + " (" + maintenance.getLocation()+ ")");
			ActivityTools.setText(itemView, R.id.maintenance_date, time);	
			// Search results (stored false) get no tag or listener, so tapping them does nothing.
			// Saved items carry their id as an Integer tag, which onClick reads back.
			if(stored){
				itemView.setTag(maintenance.getId());
				itemView.setOnClickListener(this);
			}

			container.addView(itemView);
		}
		
	}
	
	/**
	 * Search for specific maintenance in certain region.
	 * 
	 * @param v
	 */
	public void searchMaintenance(View v){		
		// The reply decides the query: non-empty text starts a postal search and shows the clear
		// button; an empty reply reloads the full list and leaves the button as it is.
		Dialogs.showPrompt(this, R.string.maintenance_search_title, R.string.maintenance_search_message,R.string.maintenance_search_hint, new PromptListener() {
			
			@Override
			public void onOk(String reply) {
		    	if(reply.length()>0){
		    		try {
			    		// Search
						new MaintenanceTask().execute(reply);
						findViewById(R.id.deleteSearch).setVisibility(View.VISIBLE);
						
						// Change title
						ActivityTools.setText(NetworkMaintenanceTab.this, R.id.maintenanceInfo, getString(R.string.maintenance_title_at)+"  "+ reply);
						
					} catch (Exception e) {
					}
		    	}else{
		    		new MaintenanceTask().execute("");
		    	}
			}
		});				
	}
	

	/**
	 * Delete previous search made.
	 * 
	 * @param v
	 */
	public void deleteSearch(View v){
		// Resets to the unfiltered load, the same path that onStart takes.
		new MaintenanceTask().execute("");
		findViewById(R.id.deleteSearch).setVisibility(View.INVISIBLE);		
	}
	
	/**
	 * Find details of certain maintenance item.
	 */
	@Override
	public void onClick(View view) {
		// Only stored rows carry a tag, so a non-null tag means a maintenance row, and the Integer
		// cast matches the id set in init.
		if(view.getTag()!=null){
			Intent i = new Intent(this, NetworkDetailsTab.class);
			// The receiving screen has to read the extra under this exact key spelling.
			i.putExtra("maintanenceId", (Integer)view.getTag());
			pushActivity(i, false);
		}else{
			switch (view.getId()) {
			
			default:
				super.onClick(view);
				break;
			}
		}		
	}
	
	/**
	 * Background process for retrieving all or certain maintenance items.
	 *
	 */
	private class MaintenanceTask extends AsyncTask<String, Void, ArrayList<Maintenance>>{
		
		/**
		 * Starts as null and then holds the view returned by showLoading, so onPostExecute can
		 * remove that same view.
		 */
		private View loading;
		/**
		 * This is set on the background thread when the API call throws; AsyncTask makes the value
		 * visible to onPostExecute on the UI thread.
		 */
		private boolean failed;
		
	     @Override
	     protected void onPreExecute() {
				loading=Loading.showLoading(NetworkMaintenanceTab.this, loading);	     } 
	   
	     @Override
	     protected void onPostExecute(ArrayList<Maintenance> result) {
				Loading.removeLoading(NetworkMaintenanceTab.this, loading, true);
				
				// Toasts must be shown on the UI thread
				if(failed){
					Toast.makeText(NetworkMaintenanceTab.this, R.string.description_none, Toast.LENGTH_LONG).show();
				}
				
				// A null result comes from the full-load branch, which never assigns list, or from
				// a failed call; both redraw the saved list through init().
				if(result!=null){
					init(result, false);
				}
				else{
					init();
				}
				
	    	 super.onPostExecute(result);
	     }

		@Override
	     protected ArrayList<Maintenance> doInBackground(String...params) {
	    	ArrayList<Maintenance> list = null;
	    	try {
				// params[0] must not be null; every caller passes either an empty string or a
				// non-empty reply.
				if(params[0].length()>0){
					list = getModel().apiMaintenanceItemsSearchPostal(params[0]);
				}else{
					// This branch leaves list null, so onPostExecute falls back to reading
					// getModel().getMaintenances().
					getModel().apiMaintenanceItems();
				}
			} catch (ApiException e) {
				failed = true;
			}
	         
	        return list;
	     }
	     
	}
	
}
