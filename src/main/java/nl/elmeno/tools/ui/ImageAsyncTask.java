package nl.elmeno.tools.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import nl.elmeno.tools.StringTools;
import nl.elmeno.tools.net.FlushedInputStream;

/**
 * Class for async download and saving an image. It basically allows you to setImage on a ImageView extremely simple. 
 * Keeps both uri-memory-cache and filesystem-cache. 
 * When an image can not be loaded it's not shown and the callback is notified. Also removeFromCache is supported.
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> view;
	private final Context context;
	private ImageAsyncCallback callback;
	private  boolean fadein=false;
	private  boolean setImage=true;
	private  boolean centerFitImage=false;
	/**
	 * Shared by all tasks. Weak keys let an entry vanish once its md5 key string is no longer
	 * strongly held, so a hit is never guaranteed. Synchronized, as background and main threads
	 * both use it.
	 */
	private final static Map<String,Bitmap> map= Collections.synchronizedMap(new WeakHashMap<String,Bitmap>());
	private  int sampleSize=1;
	private  int cachetype=CACHE_NO;
	private String key;
	/**
	 * Static and taken from the first context seen; every task shares this directory.
	 */
	private static File cacheDir;

	private final int IMAGE_MAX_SIZE=24000;

	/**
	 * Compared by equality, not as bit flags; 0 disables caching and purges entries.
	 */
	public final static int CACHE_NO=0; 
	public final static int CACHE_MEMORY_ONLY=1;
	public final static int CACHE_FILE_ONLY=2; 
	public final static int CACHE_BOTH=3;

	/**
	 *Default constructor uses cachetype=CACHE_BOTH 
	 */
	public ImageAsyncTask(final Context context, final ImageView view){
		this(context, view, null , 1,true, true, CACHE_BOTH,false);	
	}

	/**
	 *Default constructor uses cachetype=CACHE_BOTH 
	 */
	public ImageAsyncTask(final Context context, final ImageView view, final ImageAsyncCallback callback){
		this(context, view, callback , 1,true, true, CACHE_BOTH,false);	
	}

	public ImageAsyncTask(final Context context, final ImageView view, final int sampleSize){
		this(context, view, null, sampleSize, true, true, CACHE_BOTH,false);	
	}

	public ImageAsyncTask(final Context context, final ImageView view, final int sampleSize, final boolean fadein, final boolean setImage){
		this(context, view, null, sampleSize, fadein, setImage, CACHE_BOTH,false);	
	}

	public ImageAsyncTask(final Context context, final ImageView view, final ImageAsyncCallback callback, final int sampleSize, final boolean fadein, final boolean setImage, final int cachetype,final boolean centerFitImage){
		super();
		// Held weakly so a pending task does not keep the view alive.
		this.view = new WeakReference<ImageView> (view);
		this.context=context;
		this.sampleSize=sampleSize;
		this.fadein=fadein;
		this.setImage=setImage;
		this.cachetype=cachetype;
		this.centerFitImage=centerFitImage;
		this.callback=callback;
		if (cacheDir==null)
			cacheDir=context.getCacheDir();	
	}

	/**
	 * Completely removes an image from memory- and filecache.
	 * @param url the original url of the image 
	 */
	public static synchronized void removeFromCache(Context context, String url) {
		// Uses the same md5 key as doInBackground, so both caches drop the entry stored for this
		// url.
		final String key=StringTools.md5(url);	
		if ( map.containsKey(key) && map.get(key)!=null){
			map.remove(key);
		}
		if (cacheDir==null)
			cacheDir=context.getCacheDir();
		final File cachefile=new File(cacheDir.getAbsolutePath()+"/"+key);
		if (cachefile.exists())
			cachefile.delete();
	}

	@Override
	protected void onPreExecute() {
		if (fadein){
			final ImageView imageView = view.get();
			if (imageView != null)
				imageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap b=null;
		if (params!=null && params.length>=1){
			final BitmapFactory.Options o = new BitmapFactory.Options();
			o.inTempStorage = new byte[16 * 1024];
			o.inSampleSize=sampleSize;
			key=StringTools.md5(params[0]);
			if ((cachetype==CACHE_BOTH || cachetype==CACHE_MEMORY_ONLY) && map.containsKey(key) && map.get(key)!=null){//get from memory if present
				// A memory hit skips the fade. The view was already hidden in onPreExecute and is
				// shown again in onPostExecute.
				fadein=false;
				Log.e("IMAGEASYNC", "image from cache");
				b=map.get(key);
			} else {
				if (cachetype==CACHE_BOTH || cachetype==CACHE_FILE_ONLY){//get from filesystem if possible, files expire after a day
					final File cachefile=new File(cacheDir.getAbsolutePath()+"/"+key);
					final long diff = System.currentTimeMillis() - cachefile.lastModified();
					// A missing file reports lastModified 0, so exists() is what rejects it. Files
					// expire after 86400000 ms, which is 24 hours.
					if (cachefile.exists() && diff < 86400000L){
						fadein=false;
						Log.e("IMAGEASYNC", "image from filecache");
						// the file holds the bitmap as sampled when it was stored: it is not sampled again
						b=BitmapFactory.decodeFile(cachefile.getAbsolutePath());
						return b;
					}
				} else {
					// With CACHE_NO, any stored copy is purged so a later cached request cannot
					// serve a stale image.
					Log.e("IMAGEASYNC", "removing from cache");//cachetype is 'none' remove any saved cache files
					if ( map.containsKey(key))
						map.remove(key);
					final File cachefile=new File(cacheDir.getAbsolutePath()+"/"+key);
					if (cachefile.exists())
						cachefile.delete();
				}
				//load from the source
				try {
					if (params[0].startsWith("http")) {//remote
						// Spaces are encoded as %20 before the URL is built.
						final URL url = new URL(params[0].replaceAll("\\s", "%20"));
						final URLConnection connection = url.openConnection();
						connection.setUseCaches(true);
						try {
							b = BitmapFactory.decodeStream(new FlushedInputStream(connection.getInputStream()),null,o);
						} finally {
							if (connection != null &&  connection.getInputStream() != null)
								connection.getInputStream().close();
						}
					} else {//local
						final String filesdir=context.getFilesDir().getAbsolutePath()+"/";
						InputStream in=null;
						if (params[0].startsWith(filesdir)){//file in the applications filesdir
							final String filename=params[0].replaceAll(filesdir, "");							
							final FileInputStream fis=context.openFileInput(filename);
							b=BitmapFactory.decodeStream(fis,null,o);
							fis.close();
						} else {
							 in = context.getContentResolver().openInputStream(Uri.parse(params[0]));
							 b=BitmapFactory.decodeStream(in,null,o);  
						}
						if (in != null)
							in.close();
						// scale so that width * height is about IMAGE_MAX_SIZE, keeping the aspect ratio
						final int height = b.getHeight();
						final int width = b.getWidth();
						// Scales local images so width times height is about IMAGE_MAX_SIZE with
						// the same aspect ratio. For 400x300, y = sqrt(24000 / 1.333) ≈ 134 and x
						// = 134 / 300 * 400 ≈ 178, giving 178x134 ≈ 23852 pixels. Remote images
						// are not scaled.
						double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
						double x = (y / height) * width;
						b=Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
					}
				} catch (Exception e) {
					b=null;
				}
			}	
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		// A cancelled result is recycled and reported through loadingError instead of being shown.
		if (isCancelled()){
			Log.e("IMAGEASYNC", "canceled");
			if (b!=null)
				b.recycle();
			b=null;
		}
		if (view==null || b==null){
			if (callback!=null)
				callback.loadingError();
		} else {
			// Any nonzero cachetype stores the bitmap, but only when memory has no live entry for
			// this key yet.
			if (cachetype>CACHE_NO && ( !map.containsKey(key) || map.get(key)==null ) ){ // save to cache
				if ((cachetype==CACHE_BOTH || cachetype==CACHE_MEMORY_ONLY)){
					Log.e("IMAGEASYNC", "image to memorymap");
					map.put(key, b);
				}
				if ((cachetype==CACHE_BOTH || cachetype==CACHE_FILE_ONLY) && key!=null){
					try {
						File cachefile=new File(cacheDir.getAbsolutePath()+"/"+key);
						// An existing file is never overwritten, so its age, and with it the
						// one-day expiry, counts from the first write.
						if (!cachefile.exists()){
							cachefile.createNewFile();
							FileOutputStream out = new FileOutputStream(cacheDir.getAbsolutePath()+"/"+key);
							// PNG is lossless, so the quality value has no effect.
							b.compress(Bitmap.CompressFormat.PNG, 95, out);
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			final ImageView imageView = view.get();
			if (imageView!=null){
				if (setImage){
					Log.e("IMAGEASYNC", "setImageBitmap");
					imageView.setImageBitmap(b);
				} else {
					Log.e("IMAGEASYNC", "setBackgroundD");
					imageView.setBackgroundDrawable(new BitmapDrawable(b));
				}
				imageView.setVisibility(View.VISIBLE);
				if (fadein){
					final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					anim.setDuration(400);
					imageView.setAnimation(anim);
				}
				if (centerFitImage)
					centerFit(imageView,b);
			}
			if (callback!=null)
				callback.loadingDone();
		}		
	}

	private void centerFit(final ImageView view, final Bitmap b){
		if (view!=null){
			final Matrix m = view.getImageMatrix();
			RectF drawableRect = new RectF(0, 0, b.getWidth(), b.getHeight());
			RectF viewRect = new RectF(0, 0, view.getWidth(), view.getHeight());
			// Scales the bitmap to fit the view, keeping its aspect ratio, and centers it.
			m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
			view.setImageMatrix(m);
		}
	}
	
}
