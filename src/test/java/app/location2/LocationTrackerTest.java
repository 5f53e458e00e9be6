package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import app.geo.SphericalMercatorTransformer;
import com.briravio.portal.userlocator.IPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's position poller over the device's GPS and network providers. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    /** A fix of that provider at the given place, as the device reports it. */
    public static void fix(LocationManager device, String provider, double longitude, double latitude) {
        Location fix = new Location(provider);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(device).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(String provider, double longitude, double latitude) {
        fix(device, provider, longitude, latitude);
    }

    @Test
    public void gpsFixesBecomeMapPositionsAndOutweighNetworkFixes() {
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SphericalMercatorTransformer mercator = new SphericalMercatorTransformer();
        LocationTracker tracker = new LocationTracker(mercator, null, device);
        // seeded with the map's initial centre, which is no fix
        tracker.update(mercator, 275000, 6307000, 10, null, 30000);
        assertFalse(tracker.isFresh());
        assertEquals(275000, tracker.getTrack(1).getCurrentPosition().getCenterX(), 0);

        fix(LocationManager.GPS_PROVIDER, 2.4702, 49.1903);
        assertTrue(tracker.isFresh());
        IPosition lavoir = tracker.getTrack(1).getCurrentPosition();
        assertEquals(274981, lavoir.getCenterX(), 2);
        assertEquals(6307213, lavoir.getCenterY(), 2);
        // a network fix while the GPS one is fresh is dropped
        fix(LocationManager.NETWORK_PROVIDER, 2.4790, 49.1940);
        assertEquals(2, tracker.getTrack(1).size());
        assertEquals(274981, tracker.getTrack(1).getCurrentPosition().getCenterX(), 2);
    }
}
