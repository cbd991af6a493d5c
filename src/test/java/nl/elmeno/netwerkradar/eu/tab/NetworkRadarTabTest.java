/*
 * Checks the radar and coverage screens, which show a map image in R.id.radarmap and keep a copy
 * in the cache directory. The cache file is named by StringTools.md5 of the map URL for the
 * phone's provider. Each test replaces the cached file with a 600×60 image, so the shape of the
 * image shown tells whether it came from the cache or from a new download.
 */
package nl.elmeno.netwerkradar.eu.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import nl.elmeno.netwerkradar.eu.AppTestBase;
import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiCall;
import nl.elmeno.tools.StringTools;
import nl.elmeno.tools.phone.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkRadarTabTest extends AppTestBase {

    @Test
    public void radarMapShownAndServedFromFileCache() throws Exception {
        registered();
        Bitmap map = loaded(Robolectric.buildActivity(NetworkRadarTab.class).setup().get());
        // An image fetched from the server is square.
        assertEquals(map.getWidth(), map.getHeight());
        File cached = new File(app.getCacheDir(), StringTools.md5(ApiCall.getMapUrl(app, Phone.create(app).getProviderId())));
        assertTrue(cached.exists());

        // A 600×60 image written over the cache file must be shown as is: width equals ten times
        // the height.
        ImageIO.write(new BufferedImage(600, 60, BufferedImage.TYPE_INT_RGB), "png", cached);
        map = loaded(Robolectric.buildActivity(NetworkRadarTab.class).setup().get());
        assertEquals(map.getWidth(), 10 * map.getHeight());
        // the cached image was sampled when stored: it is not sampled again
        assertEquals(600, map.getWidth());
    }

    @Test
    public void coverageMapShownAndRefetchedWhenCacheIsOlderThanADay() throws Exception {
        registered();
        loaded(Robolectric.buildActivity(NetworkCoverageTab.class).setup().get());
        File cached = new File(app.getCacheDir(), StringTools.md5(ApiCall.getCoverageMapUrl(app, Phone.create(app).getProviderId())));
        assertTrue(cached.exists());

        // The same 600×60 image is aged to 25 hours, past the one-day limit. The coverage screen
        // must then download the map again, and the square result proves it did not use the cached
        // copy.
        ImageIO.write(new BufferedImage(600, 60, BufferedImage.TYPE_INT_RGB), "png", cached);
        cached.setLastModified(System.currentTimeMillis() - 25 * 3600000L);
        Bitmap map = loaded(Robolectric.buildActivity(NetworkCoverageTab.class).setup().get());
        assertEquals(map.getWidth(), map.getHeight());
    }

    /**
     * Waits until the view has a drawable, checks the view is visible and returns its bitmap. It
     * assumes the drawable is a BitmapDrawable.
     */
    private static Bitmap loaded(Activity screen) throws InterruptedException {
        ImageView view = screen.findViewById(R.id.radarmap);
        waitFor(() -> view.getDrawable() != null);
        assertTrue(shown(screen, R.id.radarmap));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
