package com.briravio.chantillyDLFR;

import static com.briravio.chantillyDLFR.PlayerTest.await;
import app.location2.LocationTrackerTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.briravio.android.APlayer;

import app.feedback.FeedbackPlayer;
import finder.GeoTimePOIFinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The started player, where location is allowed, follows the device's GPS fixes: /selectRoute
 * starts the push finder on the route's stages, and walking into a push zone of the selected route
 * opens that item's page, once per count.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    void walkTo(double longitude, double latitude) {
        LocationTrackerTest.fix(device, LocationManager.GPS_PROVIDER, longitude, latitude);
    }

    @After
    public void stop() {
        GeoTimePOIFinder.GeoTimePOIFinderFactory.sharedFinder.stopped = true;
    }

    @Test
    public void walkingIntoAPushZoneOpensItsPageOnceWithThePushSound() throws Exception {
        // location is allowed and on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Player player = PlayerTest.start();
        ShadowWebView web = shadowOf(player.webView);

        PlayerTest.go(web, "selectRoute?id=46-circuit");
        // the circuit itself and its two stages; the lavoir is no stage
        assertEquals(3, GeoTimePOIFinder.GeoTimePOIFinderFactory.sharedFinder.activeLayers.size());
        walkTo(2.4667, 49.1869); // the church square

        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.contains("getInfoFoi?id=44-eglise&pushed=true&TS=")));
        FeedbackPlayer sound = (FeedbackPlayer) FeedbackPlayer.instance;
        assertTrue(sound.path.endsWith("/lf/galanga/CuculusC.wav"));
        assertTrue(sound.player.isPlaying());
        // the back key waits while the sound cools down, aside
        assertTrue(APlayer.activeSoundCount > 0);
        walkTo(2.4790, 49.1940); // the mill
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.contains("getInfoFoi?id=42-moulin&pushed=true&TS=")));
        walkTo(2.4731, 49.1920); // the start of the circuit
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.contains("getInfoFoi?id=46-circuit&pushed=true&TS=")));
        // the church allows one visit
        walkTo(2.4667, 49.1869);
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadDataWithBaseURL().baseUrl.contains("getInfoFoi?id=46-circuit&pushed=true&TS="));
    }
}
