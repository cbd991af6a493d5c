package nl.elmeno.netwerkradar.eu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import nl.elmeno.netwerkradar.eu.model.ApplicationModel;
import nl.elmeno.netwerkradar.eu.model.DataProvider;
import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.model.NetModel;
import nl.elmeno.netwerkradar.eu.tab.ScanTab;
import nl.elmeno.netwerkradar.eu.view.Loading;
import nl.elmeno.tools.ui.Dialogs;
import nl.elmeno.tools.ui.ImageAsyncTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test is a new start of the app: the server stand-in runs in this JVM on the port of the
 * app's own URLs, and the static state of an earlier test that a new process would not have is
 * cleared (what the Application's onCreate sets up stays).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static LocalServer server;
    protected ApplicationModel app;

    @Before
    public final void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] { BaseActivity.class, BaseGMapFragmentActivity.class, GeoModel.class,
                NetModel.class, ScanTab.class, Dialogs.class, Loading.class, ImageAsyncTask.class,
                DataProvider.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        app = (ApplicationModel) RuntimeEnvironment.getApplication();
        if (server == null) {
            int port = Uri.parse(app.getString(R.string.download_url)).getPort();
            server = LocalServer.start(port, new File("stubs/server/data.json"), new File("target/localserver"));
        }
    }

    /** Agrees to both terms screens and registers this device at the server, as SettingsTab does. */
    protected void registered() throws Exception {
        app.setTermsAgreed(true);
        app.setTermsShareAgreed(true);
        app.setPhoneNumber("0612345678");
        app.apiUserRegister();
        app.apiSettings();
    }

    /** The phone's position, as the location providers report it. */
    protected void located(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, location);
        }
    }

    /**
     * Runs the main looper, and so the app's clock, 50 ms a step while real time passes too (the
     * app's background threads), until the condition holds; at most 2000 steps.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step == 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
