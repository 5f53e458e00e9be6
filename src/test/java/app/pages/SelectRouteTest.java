package app.pages;

import static org.junit.Assert.assertEquals;
import app.location2.LocationTrackerTest;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import app.belrirel.xml.SyncParser;
import app.broker.BrokerFactory;
import app.container.AppContext;
import app.container.ContextListener;
import app.geo.SphericalMercatorTransformer;
import app.http.HttpResponse;
import app.http.HttpServer;
import app.http.HttpServerTest;
import app.location2.LocationTracker;
import app.poi2.PoiModule;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.DefaultSession;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.MessageHandler;
import app.push2.PushConstants;
import com.briravio.chantillyDLFR.PlayerTest;
import finder.GeoTimePOIFinder;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import logging.DefaultLogger;
import logging.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * /selectRoute starts the push finder on the route's stages; GPS fixes go through the device's
 * LocationManager into the player's position tracker, which the finder polls.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectRouteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    LocationManager device;
    HttpServer server;

    /** The player's message handler: each URL it gets is a page to open. */
    final MessageHandler player = new MessageHandler() {
        @Override
        public boolean handleMessage(String message) {
            opened.add(message);
            return true;
        }

        @Override
        public boolean dispatchCommand(String message) {
            return true;
        }
    };

    @Before
    public void start() throws Exception {
        Logger.setInstance(new DefaultLogger(false));
        new SyncParser();
        File root = tmp.newFolder();
        PlayerTest.copyContent(root.toPath());
        final ApplicationPaths paths = new ApplicationPaths();
        paths.configure("", "chantilly", root.getPath(), "FR");

        // the player's tracker, seeded as GpsPositionTracker.configure seeds it
        device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SphericalMercatorTransformer mercator = new SphericalMercatorTransformer();
        LocationTracker tracker = new LocationTracker(mercator, null, device);
        tracker.update(mercator, Float.NaN, Float.NaN, 10, null, 30000);

        final DefaultSession portal = new DefaultSession(tracker);
        Map config = new HashMap();
        config.put("URLToShowIFoi", "go?url=getInfoFoi&id=#ID");
        config.put("searchIntervalForPushInMs", "100");
        portal.load(config, "chantilly", new FileInputStream(root + "/internal/FR/pois/belrirel/LocalCriteria.xml"),
                "FR", paths.getPropertiesFile());
        portal.setAttribute(ContextKeys.KEY_APP_PATHS, paths);
        portal.setAttribute(ContextKeys.MESSAGE_HANDLER, player);
        // what PlayerBootstrap registers
        portal.setAttribute(PushConstants.PUSH_GAMMA, GeoTimePOIFinder.GeoTimePOIFinderFactory.getInstance());

        ContextListener portalSetup = event -> {
            AppContext context = event.getContext();
            portal.setAttribute(ContextKeys.KEY_CONTEXT, context);
            context.setAttribute(ContextKeys.KEY_DEFAULT, portal);
            context.setAttribute(ContextKeys.KEY_ID, portal.getSequencer());
            context.setAttribute(ContextKeys.KEY_COLOR, portal.getSession());
            context.setAttribute(ContextKeys.KEY_TYPE, Locale.FRENCH);
            context.setAttribute(ContextKeys.KEY_LABEL, new ResponseWriter() {
                @Override
                public void sendError(HttpResponse response, String message, String errorUrl) {
                }
            });
        };
        ContextListener pois = new PoiModule() {
            @Override
            public BrokerFactory createProvider(PortalContext portalContext) {
                return null;
            }
        };
        server = new HttpServer(HttpServerTest.config("selectRoute", InfoFoiUrlProvider.class.getName()),
                new ContextListener[] {portalSetup, pois});
        server.start();
        portal.init();
    }

    @After
    public void stop() {
        GeoTimePOIFinder.GeoTimePOIFinderFactory.sharedFinder.stopped = true;
    }

    void load(String url) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        server.loadHtml(url, body -> done.countDown());
        assertTrue(url, done.await(5, TimeUnit.SECONDS));
    }

    /** A GPS fix at the given place, as the device reports it. */
    void walkTo(double longitude, double latitude) {
        LocationTrackerTest.fix(device, LocationManager.GPS_PROVIDER, longitude, latitude);
    }

    /** The pages opened so far, once there are the given number of them (or 8 s have passed). */
    List<String> opened(int count) throws InterruptedException {
        for (int i = 0; i < 80 && opened.size() < count; i++) Thread.sleep(100);
        Thread.sleep(500);
        synchronized (opened) {
            return new ArrayList<String>(opened);
        }
    }

    static void pushed(String id, String url) {
        assertTrue(url, url.startsWith("go?url=getInfoFoi&id=" + id + "&pushed=true&TS="));
    }

    @Test
    public void walkingIntoTheZonesOfTheRouteStagesOpensTheirPagesOncePerCount() throws Exception {
        load("/app/selectRoute?id=46-circuit");
        assertTrue(opened.get(0), opened.get(0).startsWith("getInfoFoi?id=46-circuit&TS="));
        // the circuit itself and its two stages; the lavoir is no stage
        assertEquals(3, GeoTimePOIFinder.GeoTimePOIFinderFactory.sharedFinder.activeLayers.size());

        walkTo(2.4667, 49.1869); // the church square
        pushed("44-eglise", opened(2).get(1));
        walkTo(2.4790, 49.1940); // the mill
        pushed("42-moulin", opened(3).get(2));
        walkTo(2.4731, 49.1920); // the start of the circuit
        pushed("46-circuit", opened(4).get(3));
        // the church allows one visit
        walkTo(2.4667, 49.1869);
        assertEquals(4, opened(5).size());
    }
}
