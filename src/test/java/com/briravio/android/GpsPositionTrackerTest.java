package com.briravio.android;

import static org.junit.Assert.assertEquals;
import app.location2.LocationTrackerTest;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import app.geo.SphericalMercatorTransformer;
import app.location2.LocationTracker;
import geo.shape.Box;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's position tracker: its update thread tells each subscriber the position, the
 * heading and whether it is inside the map's bounds (5), outside (-5) or stale (0).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsPositionTrackerTest {

    LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    final BlockingQueue<float[]> updates = new LinkedBlockingQueue<float[]>();

    void fix(double longitude, double latitude) {
        LocationTrackerTest.fix(device, LocationManager.GPS_PROVIDER, longitude, latitude);
    }

    /** The first update (x, y, heading, status) that matches, within 5 s. */
    float[] update(Predicate<float[]> matching) throws InterruptedException {
        for (float[] u; (u = updates.poll(5, TimeUnit.SECONDS)) != null; )
            if (matching.test(u)) return u;
        return null;
    }

    @Test
    public void subscribersAndBoundsGivenBeforeTheStartGetPositionHeadingAndStatus() throws Exception {
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SphericalMercatorTransformer mercator = new SphericalMercatorTransformer();
        GpsPositionTracker tracker = new GpsPositionTracker() {
            @Override
            public GeoTransformers createGeoTransformers() {
                return null;
            }
        };
        tracker.poller = new LocationTracker(mercator, null, device);
        tracker.poller.update(mercator, 275000, 6307000, 10, null, 30000);
        tracker.setLocationListener(new LocationHost.LocationListener2() {
            @Override
            public void setSubscriptionCanceler(LocationListenerRegistrar remover) {
            }

            @Override
            public void updateLocation(float x, float y, float z, float heading, float speed, int status) {
                updates.add(new float[] {x, y, heading, status});
            }
        });
        Box bounds = new Box();
        bounds.setCoordinates(new float[] {274000, 276000}, new float[] {6306000, 6308000}, new float[] {0, 0});
        tracker.setLocationUpdateListener(bounds);
        tracker.startUpdateThread();
        try {
            // walking north from the lavoir, inside the map
            fix(2.4702, 49.1903);
            fix(2.4702, 49.1908);
            fix(2.4702, 49.1913);
            float[] north = update(u -> u[1] > 6307350);
            assertNotNull(north);
            assertEquals(274981, north[0], 2);
            assertEquals(0, north[2], 0.5);
            assertEquals(5, north[3], 0);
            // far east of the map
            fix(2.5200, 49.1913);
            assertNotNull(update(u -> u[0] > 276000 && u[3] == -5));
            // no fix for over a minute
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertNotNull(update(u -> u[3] == 0));
        } finally {
            tracker.stop();
        }
    }
}
