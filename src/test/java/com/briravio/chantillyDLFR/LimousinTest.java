package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briravio.android.APlayer;
import com.briravio.android.timemachine.TM_Haircross;
import com.briravio.android.timemachine.TimeMachineTest;

import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.routes.RouteConstants;
import app.routes.RouteIndexSource;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * The second player (limousin) started by its launcher's intent on the content as it is
 * downloaded (stubs/content in the app's data folder, route 7080-balade downloaded): its home list,
 * its servlets and destination pages, and the time machine it starts for a page of type 150.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class LimousinTest {

    LimousinPlayer player;
    ShadowWebView web;
    String cam;

    @Before
    public void start() throws Exception {
        PlayerTest.downloaded("7080-balade");
        player = PlayerTest.start(LimousinMain.class, LimousinPlayer.class);
        web = shadowOf(player.webView);
        cam = "content://cam" + player.getPackageName().hashCode() + "/";
    }

    /** What the server answers for the URL. */
    String get(String url) {
        String[] page = new String[1];
        APlayer.resourceLoader.requestSvgSync(APlayer.subscription.getBaseUrl() + url, text -> page[0] = text);
        return page[0];
    }

    /** Taps a link to the URL and returns the page the WebView shows next, which is at the URL given. */
    String go(String url, String shown) throws InterruptedException {
        ShadowWebView.LoadDataWithBaseURL page = PlayerTest.go(web, url);
        assertTrue(page.baseUrl, page.baseUrl.startsWith(cam + shown));
        return page.data;
    }

    @Test
    public void startsWithItsHomeList() throws Exception {
        assertEquals(cam + "getInfoFoi?id=10-homepage&ready=1", web.getLastLoadDataWithBaseURL().baseUrl);
        String home = web.getLastLoadDataWithBaseURL().data;
        assertTrue(home, home.contains("<body class=\"fontSize_M  pageListeDestination\">"));
        assertTrue(home, home.contains("<div class=\"list_flex_header_text\">Destinations</div>"));
        assertTrue(home, home.contains("jsGo.go('getInfoFoi?id=46-circuit&from=10-homepage&vpos='"));
        assertTrue(home, home.contains("href=\"" + cam + "lf/limousin/css/layout.min.css\""));
        for (String bridge : new String[] {"shareDialog", "routesDownloadManager", "routeRemoveDialog"})
            assertTrue(bridge, web.getJavascriptInterface(bridge) != null);
        assertTrue(go("getHomePage", "getInfoFoi?id=10-homepage").contains("pageListeDestination"));
        assertTrue(go("home", "getInfoFoi?id=10-homepage").contains("Le circuit du patrimoine"));

        // once a route of the home page is selected, the map (well-formed) shows it and numbers its stops
        assertEquals(PlayerTest.BALADE_ON_THE_MAP, PlayerTest.mapLinks(web, "7080-balade"));
        assertEquals(PlayerTest.CIRCUIT_ON_THE_MAP, PlayerTest.mapLinks(web, "46-circuit"));
        PortalContext portal = (PortalContext) APlayer.resourceLoader.getHandler().getAttribute(ContextKeys.KEY_DEFAULT);
        RouteIndexSource labels = (RouteIndexSource) portal.getAttribute(RouteConstants.routeDataKey);
        assertEquals("2", labels.findRouteIndex("44-eglise", portal));

        // this flavour's sound player tells the page when a sound has ended
        APlayer.JsSoundPlayer sound = (APlayer.JsSoundPlayer) web.getJavascriptInterface("jsSoundPlayer");
        sound.playNcSoundWithoutMC("FR/cloche.wav", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("javascript:ps();", web.getLastLoadedUrl());
    }

    @Test
    public void pageTypesRenderAndServletsAnswer() throws Exception {
        String destination = get("getInfoFoi?id=7020-vallee");
        assertTrue(destination, destination.contains("<div class=\"page-title-text\">La vallée de la Nonette</div>"));
        assertTrue(destination, destination.contains("jsGo.go('getInfoFoi?id=7080-balade&from=7020-vallee"));
        assertTrue(destination, destination.contains("jsGo.go('getDestinationPoisList?id=7020-vallee&otherInfos=OTHER_POIS')"));
        assertTrue(destination, destination.contains("jsGo.go('getDestinationPoisList?id=7020-vallee&otherInfos=PRACTICAL_INFOS')"));
        assertTrue(destination, destination.contains("getRoutesList?destinationId=7020-vallee"));
        assertTrue(destination, destination.contains("<img src=\"" + cam + "NC/FR/moulin.png\">"));
        String place = get("getInfoFoi?id=7030-office");
        assertTrue(place, place.contains("tel:03-44-67-37-37") && place.contains("mailto:accueil@office-chantilly.fr"));
        assertTrue(place, place.contains("jsGo.go('getInfoFoi?id=7150-tm')") && place.contains("jsGo.go('getInfoFoi?id=7060-quiz&TS="));
        assertTrue(get("getInfoFoi?id=7040-fin").contains("shareDialog.showAlertDialog("));
        String list = get("getInfoFoi?id=7050-liste");
        assertTrue(list, list.contains("Les balades de la vallée") && list.contains("La balade de la Nonette"));
        String quiz = get("getInfoFoi?id=7060-quiz");
        assertTrue(quiz, quiz.contains("Quelle rivière fait tourner le moulin ?") && quiz.contains("&answer=bad2')"));
        String route = get("getInfoFoi?id=7080-balade");
        assertTrue(route, route.contains("1h35") && route.contains("3km200") && route.contains("jsGo.go('selectRoute?id=7080-balade')"));
        String good = get("getQuizzAnswer?id=7060-quiz&answer=good");
        assertTrue(good, good.contains("Bravo, c'est la Nonette.") && good.contains("jsGo.go('getInfoFoi?id=7040-fin')"));
        assertTrue(get("getQuizzAnswer?id=7060-quiz&answer=bad1").contains("Non, c'est la Nonette."));
        String others = get("getDestinationPoisList?id=7020-vallee&otherInfos=OTHER_POIS");
        assertTrue(others, others.contains("Le moulin") && others.contains("Fin de la balade"));
        assertTrue(get("getDestinationPoisList?id=7020-vallee&otherInfos=PRACTICAL_INFOS").contains("L'office de tourisme"));
        String routes = get("getRoutesList?destinationId=7020-vallee");
        assertTrue(routes, routes.contains("routeRemoveDialog.showAlertDialogForDestination('7080-balade'"));
        for (String map : new String[] {"map", "getMapIFoiList", "getMapIFoi?id=7030-office", "showPoiAndItsTooltip?id=7030-office&highlight=true&zoomType=0"})
            assertTrue(map, get(map).contains("fglesSync('gui_map_fr')"));
        assertTrue(get("getMapAR").startsWith("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body></body></html>"));

        String steps = go("selectRoute?id=7080-balade", "getInfoFoi?id=7080-balade");
        // the steps of the route, but the last place (type 40) that ends it
        assertTrue(steps, steps.contains("list_flex_element_7030-office") && steps.contains("list_flex_element_42-moulin"));
        assertTrue(steps, steps.contains("<span>3 étapes</span>") && !steps.contains("list_flex_element_7040-fin"));
        assertTrue(go("getSteps", "getInfoFoi?id=7080-balade").contains("list_flex_element_7060-quiz"));
    }

    @Test
    public void timeMachineStartedByAPageReturnsItsPhotoAsAPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go("getInfoFoi?id=7150-tm");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // the player starts it a moment after the page is asked for (after the location request
        // of its first page)
        assertTrue(PlayerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            started[0] = shadowOf(player).getNextStartedActivityForResult();
            return started[0] != null && started[0].intent.getComponent() != null;
        }));
        Intent intent = started[0].intent;
        assertEquals(TM_Haircross.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("lfDir"), intent.getStringExtra("lfDir").endsWith("/wpd/chantilly/lf/limousin/"));

        TM_Haircross machine = TimeMachineTest.start(intent);
        TimeMachineTest.tap(machine, machine.freezePos[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(machine).getResultCode());
        // the photo taken is a file, which the link names
        String link = shadowOf(machine).getResultIntent().getStringExtra("targetIFOI");
        assertTrue(link, new File(link.substring(link.indexOf("&photo=") + 7)).isFile());

        shadowOf(player).receiveResult(intent, Activity.RESULT_OK, shadowOf(machine).getResultIntent());
        assertTrue(PlayerTest.await(() -> web.getLastLoadDataWithBaseURL().baseUrl.startsWith(cam + "getInfoFoi?id=7040-fin&from=7150-tm&photo=")));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Fin de la balade"));
    }
}
