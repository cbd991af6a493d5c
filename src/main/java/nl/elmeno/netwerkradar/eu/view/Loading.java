package nl.elmeno.netwerkradar.eu.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;

import nl.elmeno.netwerkradar.eu.R;

/**
 * This is an util class which you can use in any activity to display a loading box.
 * Remember to always close the loading box again if you've opened it!<br>
 * <br>
 * Also make sure that there is only one loading view opened for every activity!
 * Call <code>removeLoading(this)</code> before calling <code>showLoading(this)</code> again.
 * If you do not do this, the loading box that you opened before will stay opened forever.
 *
 */
public class Loading {
	/**
	 * One static reference shared by all activities. Only the most recently shown loading view is
	 * tracked, weakly, so a closed activity is not kept alive by it.
	 */
	private static WeakReference<View> loadingView;
	
	/**
	 * Removes the tracked view from this activity's content root first, so repeated calls do not
	 * stack loading boxes.
	 */
	public static View showLoading(Activity activity) {
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (loadingView != null) {
			rootView.removeView(loadingView.get());
		}
		return showLoading(activity, rootView, null);
	}
	
	/**
	 * Leaves the tracked loading view in place. Only the passed view is taken out.
	 */
	public static View showLoading(Activity activity, View view) {
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return showLoading(activity, rootView, view);
	}
	
	public static View showLoading(Activity activity, ViewGroup rootView, View view) {
		if (view != null) {
			rootView.removeView(view);
		}
		
		// Inflated without a parent, then added on top of the content root.
		View loading = activity.getLayoutInflater().inflate(R.layout.toast_updating, null);
		loadingView = new WeakReference<View>(loading);
		rootView.addView(loading);
		return loading;
	}
	
	public static void removeLoading(Activity activity, boolean fadeOut) {
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		removeLoading(activity, rootView, fadeOut);
	}
	
	public static void removeLoading(Activity activity, View view) {
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		removeLoading(activity, rootView, view, false);
	}
	
	public static void removeLoading(Activity activity, View view, boolean fadeOut) {
		ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		removeLoading(activity, rootView, view, fadeOut);
	}
	
	public static void removeLoading(Activity activity, final ViewGroup rootView, boolean fadeOut) {
		final View tracked = loadingView != null ? loadingView.get() : null;
		if (tracked != null) {
		 // With fadeOut, removal and clearing wait for onAnimationEnd. Until then loadingView
		 // stays set.
		 if (fadeOut) {
				Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
				fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Removes the view that faded. A loading view shown since then stays
						// tracked.
						rootView.removeView(tracked);
						untrack(tracked);
					}
				});
				tracked.startAnimation(fadeOutAnim);
			} else {
				rootView.removeView(tracked);
				loadingView = null;
			}
		}
	}
	
	/**
	 * Removes the given view rather than the tracked one. The tracked reference is cleared only when
	 * it is that view.
	 */
	public static void removeLoading(Activity activity, final ViewGroup rootView, final View view, boolean fadeOut) {
		if (view != null) {
			if (fadeOut) {
					Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							public void onAnimationEnd(Animation animation) {
									rootView.removeView(view);
									untrack(view);
							}   
					});
					view.startAnimation(fadeOutAnim);      
			} else {
					rootView.removeView(view);
					untrack(view);
			}
	}
	}
	
	/**
	 * Stops tracking view, if it is the tracked loading view.
	 */
	private static void untrack(View view) {
		if (loadingView != null && loadingView.get() == view) {
			loadingView = null;
		}
	}
	
	/**
	 * Removes immediately, without fading.
	 */
	public static void removeLoading(Activity activity) {
		removeLoading(activity, false);
	}
}
