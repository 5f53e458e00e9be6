package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.container.ContextListener;
import app.history.HistoryStore;
import app.server.ServerConfig;
import app.server.ServerException;
import com.briravio.android.APlayer;
import com.briravio.chantillyDLFR.Player;
import com.briravio.chantillyDLFR.PlayerTest;
import webapp.ServletDef;

/**
 * The in-process server as the player builds it, the player started as PlayerTest starts it: its
 * page-change servlets, its history and what it answers for URLs it does not serve.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    Player player;
    ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        player = PlayerTest.start();
        web = shadowOf(player.webView);
    }

    /** Follows the link as a tap does, and gives the URL of the page shown next, without its host. */
    String open(String link) throws InterruptedException {
        return PlayerTest.go(web, link).baseUrl.replaceAll("^content://cam-?\\d+/", "");
    }

    @Test
    public void goOpensTheUrlParameterWithTheOtherParametersAndLeavesNoHistoryEntry() throws Exception {
        open("getInfoFoi?id=44-eglise");
        String page = open("go?url=getInfoFoi&id=42-moulin");
        assertTrue(page, page.startsWith("getInfoFoi?id=42-moulin&TS="));
        // back from there is the page before the go URL
        assertTrue(open("goBack").startsWith("getInfoFoi?id=44-eglise&TS="));
    }

    @Test
    public void goBackAndTwoBacksReturnThroughTheHistoryWithItsMarkers() throws Exception {
        open("getInfoFoi?id=44-eglise");
        open("getInfoFoi?id=42-moulin&" + HistoryStore.HOST_F_PARAM);
        open("getInfoFoi?id=42-lavoir&" + HistoryStore.HOST_PARAM);
        open("getInfoFoi?id=50-liste");
        String back = open("goBack");
        assertTrue(back, back.startsWith("getInfoFoi?id=42-moulin&TS=") && back.endsWith("&gb=1"));
        open("getInfoFoi?id=44-eglise&" + HistoryStore.FP_PARAM);
        assertEquals(0, APlayer.historyStore.size());
        // back with no history is the home page
        assertTrue(open("goBack").startsWith("getInfoFoi?id=10-homepage"));
        // twoBacks drops its own entry, then goes back from the page shown
        open("getInfoFoi?id=42-lavoir");
        open("getInfoFoi?id=50-liste");
        back = open("twoBacks");
        assertTrue(back, back.startsWith("getInfoFoi?id=42-lavoir&TS=") && back.endsWith("&gb=1"));
    }

    @Test
    public void unknownUrlsGetAnEmptyPageUnderTheContextAndNoAnswerOutsideIt() {
        final List<String> answers = new ArrayList<String>();
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + "nothing?id=1", answers::add);
        APlayer.resourceLoader.loadSvg("/other/getInfoFoi?id=44-eglise", answers::add);
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + "getInfoFoi?id=%zz", answers::add);
        assertEquals(List.of(""), answers);
        assertEquals("./getHomePage", APlayer.resourceLoader.getContext().getAttribute("URLToGoWhenError"));
    }

    @Test(expected = ServerException.class)
    public void aServletClassThatCannotBeLoadedStopsTheServer() throws ServerException {
        ServerConfig config = APlayer.subscription.getServerConfig();
        player.configureServer(config);
        ((ServletDef) config.body.servlets.get(0)).className = "app.Missing";
        new HttpServer(config, new ContextListener[0]);
    }
}
