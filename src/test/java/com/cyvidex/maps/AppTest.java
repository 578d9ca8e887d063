/*
 * Base class for the Robolectric app tests. It starts a new site before each test and stops it
 * afterwards. It also gives subclasses the application, a way to drain queued AsyncTasks, and a
 * way to grant location permissions with a last known GPS fix.
 */
package com.cyvidex.maps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.cyvidex.maps.site.SiteStandIn;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh stand-in site, and lets the app's AsyncTasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SiteStandIn site;

    @Before
    public void startSite() throws Exception {
        site = new SiteStandIn().start();
    }

    @After
    public void stopSite() {
        // site stays null if start threw, so there is nothing to stop.
        if (site != null) {
            site.stop();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for every queued AsyncTask, then runs what they posted to the main thread. */
    protected static void settle() throws InterruptedException {
        // The serial executor runs tasks in order, so the countdown runs only after every task
        // queued before it. Idling then runs their onPostExecute. Four rounds also let tasks
        // started from those results finish. Each wait lasts at most 30 seconds and then carries
        // on.
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Grants both location permissions and gives GPS a last known fix there. */
    protected Location locateAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The current time makes the fix look recent.
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The returned location can also be passed to simulateLocation, as the tests do.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }
}
