package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.container.AppContext;
import app.container.ContextListener;
import app.feedback.ServerProbe;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.mapview.handlers.HistoryInitializer;
import app.navigation.GoPageAction;
import app.navigation.GoPageSimpleAction;
import app.navigation.TrackingPageAction;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.server.Server;
import app.server.ServerConfig;
import app.server.ServerException;
import com.briravio.android.APlayer;
import logging.DefaultLogger;
import logging.Logger;
import webapp.InitParam;
import webapp.ServletDef;
import webapp.ServletMappingDef;
import webapp.WebAppConfig;

/**
 * The in-process server built from a web application as the players build theirs, with their
 * page-change servlets (Robolectric: these find the player's page changer through APlayer).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    static final List<String> redirects = new ArrayList<String>();

    /** Plays the player's page changer: the URLs that page changes go to. */
    static final APlayer.PageChangerProvider pageChanger = () -> new APlayer.JSPageChanger(null) {
        @Override
        public void go(String url) {
            redirects.add(url);
        }
    };

    public static class Page extends Servlet {
        @Override
        public void writeTo(HttpRequest request, HttpResponse response) throws IOException {
            response.setContentType("text/html");
            response.getWriter().append("page " + request.getParameter("id")).close();
        }
    }

    /** The runtime context that the portal initializer would load: attributes and startables. */
    static PortalContext portal() {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final List<PortalContext.Initializable> startables = new ArrayList<PortalContext.Initializable>();
        return (PortalContext) Proxy.newProxyInstance(PortalContext.class.getClassLoader(),
                new Class[] {PortalContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute": return attributes.get(((PortalContext.Key) args[0]).id);
                    case "setAttribute": return attributes.put(((PortalContext.Key) args[0]).id, args[1]);
                    case "addStartable": return startables.add((PortalContext.Initializable) args[0]);
                    case "start":
                        for (PortalContext.Initializable task : startables) task.initialize((PortalContext) proxy);
                        startables.clear();
                        return null;
                    default: return null;
                    }
                });
    }

    public static ServerConfig config(String... servlets) {
        WebAppConfig web = new WebAppConfig();
        web.initParams = new Vector();
        InitParam param = new InitParam();
        param.name = "URLToGoWhenError";
        param.value = "./getHomePage";
        web.initParams.add(param);
        web.listeners = new Vector();
        web.listeners.add(new HistoryInitializer());
        web.servlets = new Vector();
        web.mappings = new Vector();
        for (int i = 0; i < servlets.length; i += 2) {
            ServletDef def = new ServletDef();
            def.name = servlets[i];
            def.className = servlets[i + 1];
            web.servlets.add(def);
            ServletMappingDef map = new ServletMappingDef();
            map.servletName = servlets[i];
            map.urlPattern = "/" + servlets[i];
            web.mappings.add(map);
        }
        ServerConfig config = new ServerConfig();
        config.method = "app";
        config.body = web;
        return config;
    }

    /** What the portal initializer puts in the context before the web application's listeners. */
    static final ContextListener portalSetup = event -> {
        AppContext context = event.getContext();
        PortalContext portal = portal();
        portal.setAttribute(ContextKeys.KEY_CONTEXT, context);
        context.setAttribute(ContextKeys.KEY_DEFAULT, portal);
        portal.setAttribute(APlayer.KEY_PAGE_CHANGER, pageChanger);
        context.setAttribute(ContextKeys.KEY_ID, new TaskSequencer(5000));
        context.setAttribute(ContextKeys.KEY_LABEL, new ResponseWriter() {
            @Override
            public void sendError(HttpResponse response, String message, String errorUrl) {
            }
        });
    };

    HttpServer server;

    @Before
    public void setUp() throws ServerException {
        Logger.setInstance(new DefaultLogger(false));
        redirects.clear();
        server = new HttpServer(config("go", GoPageSimpleAction.class.getName(), "goBack", GoPageAction.class.getName(),
                "twoBacks", TrackingPageAction.class.getName(), "page", Page.class.getName()),
                new ContextListener[] {portalSetup});
        server.start();
        ((PortalContext) server.getContext().getAttribute(ContextKeys.KEY_DEFAULT)).start();
    }

    /** Serves through the queued path that the player's pages take. */
    String load(String url) throws InterruptedException {
        final String[] text = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        server.loadHtml(url, body -> {
            text[0] = body;
            done.countDown();
        });
        assertTrue(url, done.await(5, TimeUnit.SECONDS));
        return text[0];
    }

    @Test
    public void goRedirectsToTheUrlParameterWithTheOtherParametersAndAFreshTimestamp() throws Exception {
        assertEquals("page 7 a", load("/app/page?id=7%20a"));
        assertEquals("" + System.lineSeparator(), load("http://localhost:8080/app/go?url=getInfoFoi&id=3&TS=1"));
        String url = redirects.get(0);
        assertTrue(url, url.startsWith("getInfoFoi?id=3&TS="));
        assertFalse(url, url.endsWith("TS=1"));
        // the go URL itself leaves no history entry
        assertEquals(1, HistoryUrls.getHistory(server.getContext()).size());
    }

    @Test
    public void goBackAndTwoBacksReturnThroughTheHistoryWithItsMarkers() throws Exception {
        load("/app/page?id=1");
        load("/app/page?id=2&" + HistoryStore.HOST_F_PARAM);
        load("/app/page?id=3&" + HistoryStore.HOST_PARAM);
        load("/app/page?id=4");
        load("/app/goBack");
        String back = redirects.get(0);
        assertTrue(back, back.startsWith("./page?id=2&TS=") && back.endsWith("&gb=1"));
        load("/app/page?id=5&" + HistoryStore.FP_PARAM);
        load("/app/goBack");
        assertTrue(redirects.get(1), redirects.get(1).startsWith("/app/getHomePage?TS="));
        // twoBacks drops its own entry, then goes back from the page shown
        load("/app/page?id=6");
        load("/app/page?id=7");
        load("/app/twoBacks");
        assertTrue(redirects.get(2), redirects.get(2).startsWith("./page?id=6&TS=") && redirects.get(2).endsWith("&gb=1"));
    }

    @Test
    public void unknownUrlsGetAnEmptyPageUnderTheContextAndNoAnswerOutsideIt() {
        final List<String> answers = new ArrayList<String>();
        server.loadSvg("/app/nothing?id=1", answers::add);
        server.loadSvg("/other/page?id=1", answers::add);
        server.loadSvg("/app/page?id=%zz", answers::add);
        assertEquals(List.of(""), answers);
        assertEquals("./getHomePage", server.getContext().getAttribute("URLToGoWhenError"));
    }

    @Test(expected = ServerException.class)
    public void aServletClassThatCannotBeLoadedStopsTheServer() throws ServerException {
        new HttpServer(config("go", "app.Missing"), new ContextListener[0]);
    }

    @Test
    public void theProbeStartsTheServerAndSaysOkOnThePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            ServerProbe probe = new ServerProbe(socket.getLocalPort()) {
                @Override
                public Server createServer(Server.RequestInfo info, ContextListener[] listeners) throws ServerException {
                    return new HttpServer(info, listeners);
                }
            };
            assertTrue(probe.start(config(), new ContextListener[] {portalSetup}));
            assertTrue(probe.connect());
            ((PortalContext) probe.getSession().toAppContext().getAttribute(ContextKeys.KEY_DEFAULT)).start();
            assertTrue(probe.probe());
            try (Socket client = socket.accept()) {
                assertEquals("OK", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
            }
            assertEquals(0, HistoryUrls.getHistory(probe.getSession().toAppContext()).size());
        }
    }
}
