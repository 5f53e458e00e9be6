package com.briravio.chantillyDLFR;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import app.location2.LocationTrackerTest;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.cache.VisitedSet;
import app.file.ContentRoot;
import app.file.PrefixedFileRoot;
import app.portal2.HandlerSingleton;
import app.storage.StoresTest;
import app.thumbnail.ThumbCache;
import com.briravio.android.APlayer;
import com.briravio.android.APlayerLauncher;
import com.briravio.android.gles.AGlesRenderer;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.android.gles.GlesSurfaceView;
import com.briravio.android.gles.InterfaceDocument;
import com.briravio.application.chantilly.APlayerImpl;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The player started by the launcher's intent on the content as it is downloaded (stubs/content
 * in the app's data folder): the server comes up, the handshake completes and the WebView shows
 * the welcome page, then the home page, then the map page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Runs the main looper until the condition holds or 60 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Taps a link as a page does through jsGo.go, and gives the page that the WebView loads next. */
    public static ShadowWebView.LoadDataWithBaseURL go(ShadowWebView web, String link) throws InterruptedException {
        ShadowWebView.LoadDataWithBaseURL before = web.getLastLoadDataWithBaseURL();
        ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go(link);
        assertTrue(link, await(() -> web.getLastLoadDataWithBaseURL() != before));
        return web.getLastLoadDataWithBaseURL();
    }

    /** What the map links to once each route is selected: the route itself and its items. */
    static final Set<String> CIRCUIT_ON_THE_MAP = Set.of("ttroute:46-circuit", "tt:42-moulin", "tt:44-eglise"),
            BALADE_ON_THE_MAP = Set.of("ttroute:7080-balade", "tt:7030-office", "tt:7060-quiz", "tt:42-moulin", "tt:7040-fin");

    /** Selects the route as its page does, and gives what the map (cm.svg, parsed as XML) links to. */
    static Set<String> mapLinks(ShadowWebView web, String route) throws Exception {
        go(web, "selectRoute?id=" + route);
        String[] svg = new String[1];
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + "cm.svg", text -> svg[0] = text);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList links = factory.newDocumentBuilder().parse(new InputSource(new StringReader(svg[0]))).getElementsByTagName("a");
        Set<String> targets = new TreeSet<>();
        for (int i = 0; i < links.getLength(); i++)
            targets.add(((Element) links.item(i)).getAttributeNS("http://www.w3.org/1999/xlink", "href"));
        return targets;
    }

    /** The GL thread's queued commands, each its method's name and arguments. */
    static List<String> queued(AGlesRenderer renderer) {
        List<String> commands = new ArrayList<>();
        synchronized (renderer._glThreadCommandList) {
            for (Object[] command : renderer._glThreadCommandList.commands) {
                commands.add(((Method) command[0]).getName() + " " + Arrays.toString((Object[]) command[1]));
            }
        }
        return commands;
    }

    /** Whether the map interface's element of that id is shown. */
    static boolean shown(Document gui, String id) {
        NodeList elements = gui.getElementsByTagName("g");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (id.equals(element.getAttribute("id"))) return "inline".equals(element.getAttribute("display"));
        }
        return false;
    }

    /**
     * Starts the player as the launcher does, on stubs/content copied to the app's data folder,
     * once it shows its first page. The statics of an earlier player in this JVM are dropped
     * first, as a new process would have none.
     */
    public static Player start() throws Exception {
        return start(Main.class, Player.class);
    }

    /** The same start for a launcher and player pair (the limousin player's too). */
    static <P extends APlayer> P start(Class<? extends APlayerLauncher> launcher, Class<P> playerClass) throws Exception {
        return launch(launcher, playerClass).get();
    }

    /** The statics of a player in this JVM dropped, as a new process has none. */
    static void fresh() {
        if (APlayer.bridge != null) APlayer.bridge.stop();
        if (APlayer.locationHost != null) APlayer.locationHost.stop();
        APlayer.bridge = null;
        APlayer.locationHost = null;
        APlayer.subscription = null;
        APlayer.historyStore = null;
        APlayer.initDone = false;
        APlayer.homePageLoaded = false;
        ((VisitedSet) APlayerImpl.visitKnower).markers.clear();
        ((VisitedSet) APlayerImpl.visitKnower).visitedContent.clear();
    }

    /** The same start, giving the player's controller (to pause and resume it). */
    static <P extends APlayer> ActivityController<P> launch(Class<? extends APlayerLauncher> launcher, Class<P> playerClass) throws Exception {
        // every media file on this device lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        fresh();
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wpd/chantilly");
        StoresTest.copy(Paths.get("stubs/content"), dataDir.toPath());
        APlayerLauncher main = Robolectric.buildActivity(launcher).get();
        main.launchInfo = main.new LaunchInfo("chantilly", dataDir.getPath());
        Intent intent = main.launchInfo.buildIntent();

        ActivityController<P> controller = Robolectric.buildActivity(playerClass, intent).setup();
        assertTrue(await(() -> shadowOf(controller.get().webView).getLastLoadDataWithBaseURL() != null));
        return controller;
    }

    /** Marks the route as downloaded, as its download leaves its index, before the player starts. */
    static void downloaded(String route) throws IOException {
        Path index = RuntimeEnvironment.getApplication().getFilesDir().toPath()
                .resolve("wpd/chantilly/conf/routesDLed/" + route + "-FR.CRC");
        Files.createDirectories(index.getParent());
        Files.copy(Paths.get("stubs/content/conf/routes2beDL/" + route + "-FR.CRC"), index);
    }

    @Test
    public void theSelectedRouteAndItsItemsAreOnTheMap() throws Exception {
        ShadowWebView web = shadowOf(start().webView);
        assertEquals(CIRCUIT_ON_THE_MAP, mapLinks(web, "46-circuit"));
        assertEquals(BALADE_ON_THE_MAP, mapLinks(web, "7080-balade"));
    }

    @Test
    public void comesUpOnTheDownloadedContentWithTheWelcomePageThenGivesTheHomePage() throws Exception {
        Player player = start();
        ShadowWebView web = shadowOf(player.webView);
        assertTrue(APlayer.bridge.isConnected());
        String cam = "content://cam" + player.getPackageName().hashCode() + "/";
        assertEquals(cam + "index", web.getLastLoadDataWithBaseURL().baseUrl);
        String welcome = web.getLastLoadDataWithBaseURL().data;
        assertTrue(welcome, welcome.contains("<body id=\"id_page_bienvenue\""));
        assertTrue(welcome, welcome.contains("<h1>Bienvenue à Chantilly</h1>"));
        assertTrue(welcome, welcome.contains("Découvrez le patrimoine de Chantilly"));
        assertTrue(welcome, welcome.contains("jsGo.go('getInfoFoi?id=10-homepage&TS="));
        assertTrue(welcome, welcome.contains("href=\"" + cam + "lf/galanga/css/layout.min.css\""));
        // the welcome page's READY asks for the location permission
        assertEquals(3, shadowOf(player).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, shadowOf(player).getLastRequestedPermission().requestedPermissions);

        // the content root of another player keeps its own address
        PrefixedFileRoot root = new ContentRoot(player.getCacheDir().getPath(), false, 0, 1);
        new ContentRoot(player.getCacheDir().getPath(), false, 0, 2);
        assertTrue(root.resolve("a.css", true).startsWith("content://cam1/"));

        ShadowWebView.LoadDataWithBaseURL homePage = go(web, "getHomePage");

        assertTrue(homePage.baseUrl, homePage.baseUrl.startsWith(cam + "getInfoFoi?id=10-homepage"));
        String home = homePage.data;
        assertTrue(home, home.contains("<body id=\"id_page_accueil\""));
        String[] lists = home.split("<div class=\"liste liste_etroite colonnes-2\">");
        assertEquals(2, lists.length);
        assertTrue(lists[0], lists[0].contains("<div class=\"page_title\">Le circuit du patrimoine</div>"));
        assertTrue(lists[1], lists[1].contains("<div class=\"liste_item_text_line\">Le moulin</div>"));
        assertTrue(lists[1], lists[1].contains("<div class=\"liste_item_text_line\">L'église Notre-Dame</div>"));
        assertTrue(lists[1], lists[1].contains("jsGo.go('getInfoFoi?id=44-eglise&from=10-homepage"));

        // once the thumbnail worker has made the route's image, its list entry shows it
        ThumbCache thumbs = APlayerImpl.cacheProvider;
        assertTrue(await(() -> thumbs.lookup("/FR/circuit.png", "file://", "46-circuit") != null));
        assertTrue(go(web, "getHomePage").data.contains(
                "background-image: url(file://" + thumbs.getThumbDir() + "/FR/circuit.png);"));

        // the map page: its map (UMAP through the command handler, the GL factory and the server's
        // cm.svg) reaches the GL map's renderer, and the mill's tooltip is served
        ShadowWebView.LoadDataWithBaseURL mapPage = go(web, "getMapPage");
        assertTrue(mapPage.baseUrl, mapPage.baseUrl.startsWith(cam + "getMapPage"));
        String map = mapPage.data;
        assertTrue(map, map.contains("<body id=\"id_page_carte\""));
        assertTrue(map, map.contains("fglesSync('gui_map_fr')"));
        assertTrue(await(() -> player.mapRenderer != null && player.mapRenderer.svg != null));
        assertTrue(player.mapRenderer.svg, player.mapRenderer.svg.endsWith("<g><g id=\"cf\"><g id=\"iti\"></g></g></g></svg>"));
        String[] tooltip = new String[1];
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + "tt.txt?id=42-moulin&nb=0", text -> tooltip[0] = text);
        assertEquals("\u00A4Le moulin\u00A4275961.0\u00A46307843.0" + System.lineSeparator(), tooltip[0]);

        // glesSync, as the map page's script calls it for its map box laid out in a 160 px wide
        // document: the GL view shows there, scaled to the 320 px wide screen, in the page's
        // interface mode; its renderer was set up with the content's map settings
        APlayer.GLMapViewSync sync = (APlayer.GLMapViewSync) web.getJavascriptInterface("glesSync");
        assertTrue(sync.setValues(true, "gui_map_fr", 150, 200, 5, 25, 160));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        GlesSurfaceView view = (GlesSurfaceView) APlayer.mapContainerOf(player);
        assertEquals(View.VISIBLE, view.getVisibility());
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals("300x400+10+50", box.width + "x" + box.height + "+" + box.leftMargin + "+" + box.topMargin);
        GlesMapRenderer renderer = player.mapRenderer;
        assertEquals("gui_map_fr", renderer.interfaceMode);
        assertTrue(view.renderer == renderer);
        float density = player.getResources().getDisplayMetrics().density;
        assertEquals(1.5f * density, renderer._mapDpiRatio, 0);
        assertEquals(3f * density, renderer._svgDpiRatio, 0);

        // without the location, the map's interface warns that there is no GPS
        Document gui = ((InterfaceDocument) renderer.getInterfaceDocument("gui_map_fr")).document;
        assertTrue(await(() -> shown(gui, "no_gps_available")));

        // once the GL thread has the engine up (Robolectric runs none: its init is told here), the
        // map's bounds are framed, then mapManager's commands are queued for that thread
        renderer.initDoneListeners.forEach(AGlesRenderer.InitDoneListener::onInit);
        APlayer.MapManagerJS mapManager = (APlayer.MapManagerJS) web.getJavascriptInterface("mapManager");
        mapManager.zoomIn();
        mapManager.refocus();
        assertTrue(await(() -> queued(renderer).contains("glThreadZoomIn null") && queued(renderer).contains("glThreadRefocus null")));
        assertTrue(queued(renderer).contains("glThreadForceViewOnTwoPointsWithBestDetails [274000.0, 6305000.0, 279120.0, 6310120.0, 0, 0]"));

        // the location granted, a GPS fix outside the map's bounds swaps the warning for not_in_area
        shadowOf(player.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        player.onRequestPermissionsResult(3, new String[] {ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager device = (LocationManager) player.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationTrackerTest.fix(device, LocationManager.GPS_PROVIDER, 2.35, 48.85);
        assertTrue(await(() -> shown(gui, "not_in_area") && !shown(gui, "no_gps_available")));

        // hidden by glesSync, the GL view goes
        assertFalse(sync.hide());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, view.getVisibility());

        // an AR map command first asks for the camera
        HandlerSingleton.getInstance().dispatchCommand("UAR0x0x320x240x320x480xxcm.svg?MVD_ID=k119");
        assertEquals(1, shadowOf(player).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {CAMERA}, shadowOf(player).getLastRequestedPermission().requestedPermissions);
    }
}
