package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briravio.android.virtualVisit.VisitTest;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The visits from the player's pages: an item of page type 153 (5100) starts VirtualVisit, one of
 * type 163 (5200) VirtualVisitCardboard, with the rooms (5101, 5102) and settings of the content;
 * the visit's result opens the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPageTest {

    File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wpd/chantilly");
    ActivityController<Player> controller;
    Player player;
    ShadowWebView web;

    /** Start's wait, with the clock running as on a phone, for up to 60 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return Start.await(condition, 60000);
    }

    /** The player's statics dropped after the test too (its bridge and location host stopped). */
    @After
    public void fresh() {
        PlayerTest.fresh();
    }

    void start() throws Exception {
        controller = PlayerTest.launch(Main.class, Player.class);
        player = controller.get();
        web = shadowOf(player.webView);
    }

    Intent visit(String url, Class<?> visit) throws Exception {
        PlayerTest.go(web, url);
        Intent[] started = new Intent[1];
        assertTrue(await(() -> {
            // the permission requests aside
            while (started[0] == null && shadowOf(player).peekNextStartedActivityForResult() != null) {
                Intent next = shadowOf(player).getNextStartedActivityForResult().intent;
                if (next.getComponent() != null) started[0] = next;
            }
            return started[0] != null;
        }));
        assertEquals(visit.getName(), started[0].getComponent().getClassName());
        controller.pause().stop(); // under the visit
        return started[0];
    }

    /** Gives the player the visit's result as it comes back and returns the page loaded next. */
    String result(Intent visit, int code, Intent data) throws Exception {
        Object shown = web.getLastLoadDataWithBaseURL();
        shadowOf(player).receiveResult(visit, code, data);
        controller.restart().resume();
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL() != shown));
        return web.getLastLoadDataWithBaseURL().baseUrl;
    }

    @Test
    public void aVirtualVisitPageStartsTheVisitWhosePoiOpensItsPageAndBackReturns() throws Exception {
        start();
        PlayerTest.go(web, "getHomePage");
        Intent intent = visit("getInfoFoi?id=5100&from=10-homepage", com.briravio.chantillyDLFR.VirtualVisit.class);

        assertEquals(dataDir.getPath(), intent.getStringExtra("baseDir"));
        assertEquals(dataDir.getPath() + "/NC", intent.getStringExtra("ncDir"));
        assertEquals(dataDir.getPath() + "/lf/galanga", intent.getStringExtra("lfDir"));
        assertEquals("FR", intent.getStringExtra("language"));
        assertEquals("/vv", new JSONObject(intent.getStringExtra("VirtualVisitParameters.json")).getString("image path"));
        assertEquals("La maison", intent.getStringExtra("title"));
        HashMap<?, ?> rooms = (HashMap<?, ?>) intent.getSerializableExtra("rooms");
        assertEquals("Le jardin", new JSONObject((String) rooms.get("5102")).getString("title"));
        assertEquals("5101", intent.getStringExtra("entryPoint"));
        assertEquals(0f, intent.getFloatExtra("entranceAzimuth", -1), 0);
        assertEquals("10-homepage", intent.getStringExtra("initialCallingPoI"));

        // the visit on these extras: a tap on the POI tag in front of the entrance
        com.briravio.android.virtualVisit.VirtualVisit visit = VisitTest.start(com.briravio.chantillyDLFR.VirtualVisit.class, intent, 5);
        VisitTest.tap(visit, visit.panorama.getPoi("5001"));
        Intent data = new Intent().putExtra("targetIFOI", VisitTest.target(visit));
        String page = result(intent, Activity.RESULT_OK, data);

        assertTrue(page, page.contains("getInfoFoi?id=5001&roomId=5101&azimuth=0.00&callingId=10-homepage&target=1"));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("La fontaine"));

        intent = visit("getInfoFoi?id=5100&from=10-homepage", com.briravio.chantillyDLFR.VirtualVisit.class);
        // back from the visit started on that page: the page again
        page = result(intent, 2005, null);
        assertTrue(page, page.contains("getInfoFoi?id=5001&"));
    }

    @Test
    public void anImmersiveVisitPageStartsTheCardboardVisit() throws Exception {
        start();
        PlayerTest.go(web, "getHomePage");
        Intent intent = visit("getInfoFoi?id=5200", com.briravio.chantillyDLFR.VirtualVisitCardboard.class);

        assertEquals(dataDir.getPath() + "/lf/galanga", intent.getStringExtra("lfDir"));
        assertNotNull(new JSONObject(intent.getStringExtra("VirtualVisitCardboardParameters.json")).getJSONObject("manual button"));
        assertTrue(intent.getBooleanExtra("cardboard enabled", false));
        assertFalse(intent.getBooleanExtra("cardboard default mode", true));
        assertEquals(2, ((HashMap<?, ?>) intent.getSerializableExtra("rooms")).size());
        assertTrue(intent.getStringExtra("cacheDir").endsWith("/"));

        String page = result(intent, Activity.RESULT_OK, new Intent().putExtra("targetIFOI", "5001&roomId=5102&azimuth=30.00"));
        assertTrue(page, page.contains("getInfoFoi?id=5001&roomId=5102&azimuth=30.00&target=1"));
    }
}
