/*
 * Shows up to fifteen of the latest news items, fetched from the API each time the screen starts.
 * NewsTask fetches the list in the background. Its onPostExecute passes any exception to
 * ExceptionHandler, and otherwise hands the list to buildNewsList, which rebuilds the container
 * with rows that fade in. Rows that have a link are tagged with it and sent through onClick, which
 * opens http links in the browser.
 */
package nl.elmeno.netwerkradar.eu.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.elmeno.netwerkradar.eu.ActivityTools;
import nl.elmeno.netwerkradar.eu.BaseActivity;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.entity.News;
import nl.elmeno.netwerkradar.eu.view.ExceptionHandler;
import nl.elmeno.netwerkradar.eu.view.Loading;

/**
 * Show all the latest news messages.
 */
public class NewsListTab extends BaseActivity {

	/**
	 * Medium date with a short time. It is created in onCreate, before any row is built, because
	 * buildNewsList reads it.
	 */
	protected DateFormat output;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        
        setContentView(R.layout.tab_news);
        ActivityTools.setOnClickListener(this, this, new int[] {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5});
        findViewById(R.id.tab3).setSelected(true);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// The list is fetched again on each start, so returning to the screen refreshes it.
    	new NewsTask().execute();
    }

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		
		// The news tab is the current screen, so tapping it does nothing.
		case R.id.tab3:
			break;
		
		default:
			String link = (String) v.getTag();
			// Only tags that start with http open the browser; every other view, including one
			// tagged with other text, goes on to BaseActivity.
			if (link != null && link.startsWith("http")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				startActivity(browserIntent);
				break;
			}
			super.onClick(v);
			break;
		}

	}

	/**
	 * Background process for retrieving last news messages.
	 *
	 */
	private class NewsTask extends AsyncTask<Void, Void, ArrayList<News>>{
		
		private View loading;
		/**
		 * Set on the background thread and read in onPostExecute, where an error takes precedence
		 * over the list.
		 */
		private Exception e;

		@Override
		protected void onPreExecute() {
			loading = Loading.showLoading(NewsListTab.this, loading);
		}

		@Override
		protected ArrayList<News> doInBackground(Void... params) {
			ArrayList<News> list = null;
			try {
				e=null;
				list = getModel().apiNewsItems();
			} catch (Exception e) {
				// The catch variable shadows the field, which is why the field is reached through
				// this.e.
				this.e = e;
			}
	         
	        return list;
		}

		@Override
		protected void onPostExecute(ArrayList<News> list) {
			Loading.removeLoading(NewsListTab.this, loading, true);
			
			// On an error no list is drawn, and the old rows stay, because the container is
			// cleared only in buildNewsList.
			if(e != null)
			{
				ExceptionHandler.handle(NewsListTab.this, e);
			}
			else if (list != null){
				buildNewsList(list);
			}
		}
	}

	private void buildNewsList(ArrayList<News> list)
	{
		LinearLayout newscontent = (LinearLayout) findViewById(R.id.newscontent);
		newscontent.removeAllViews();

		// With no items the container is left empty, and no filler view is added.
		if (list==null || list.size()<=0)
		{
			return;
		}
		
		// At most 15 rows are drawn, whatever the size of the list.
		for (int i=0; i<list.size() && i<15; i++) {
            News item = list.get(i);
			
            View v = getLayoutInflater().inflate(R.layout.inner_map_newsblock, null);

            // Only rows with a non-empty link become clickable.
            if (item.getLink() != null && item.getLink().length() > 0) {
                v.setTag(item.getLink());
                v.setOnClickListener(this);
            }
            
			// Without a date, the date view keeps whatever the layout gives it.
			if (item.getDate() != null) {
				TextView tv = (TextView) v.findViewById(R.id.date);
				tv.setText(output.format(item.getDate()));	
			}
			
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(item.getTitle());

			tv = (TextView) v.findViewById(R.id.body);
			tv.setText(item.getText());
			
			newscontent.addView(v);
			
			Animation animation = AnimationUtils.loadAnimation(NewsListTab.this, R.anim.fade_in);
			// Each row starts 50 ms after the one before it: row 0 starts at once and row 14 after
			// 700 ms, giving a staggered fade-in.
			animation.setStartOffset(50*i);
			v.startAnimation(animation);
		}
	}

}
