package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.thumbnail.ThumbCache;
import com.briravio.android.APlayer;
import com.briravio.application.chantilly.APlayerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The player started by the launcher's intent on the content as it is downloaded (stubs/content
 * in the app's data folder): the server comes up, the handshake completes and the WebView shows
 * the welcome page, then the home page, then the map page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Runs the main looper until the condition holds or 20 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Starts the player as the launcher does, on stubs/content copied to the app's data folder,
     * once it shows its first page. The statics of an earlier player in this JVM are dropped
     * first, as a new process would have none.
     */
    static Player start() throws Exception {
        // every media file on this device lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (APlayer.bridge != null) APlayer.bridge.stop();
        if (APlayer.locationHost != null) APlayer.locationHost.stop();
        APlayer.bridge = null;
        APlayer.locationHost = null;
        APlayer.subscription = null;
        APlayer.historyStore = null;
        APlayer.initDone = false;
        APlayer.homePageLoaded = false;
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wpd/chantilly");
        Path content = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(content)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dataDir.toPath().resolve(content.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        Main main = Robolectric.buildActivity(Main.class).get();
        main.launchInfo = main.new LaunchInfo("chantilly", dataDir.getPath());
        Intent intent = main.launchInfo.buildIntent();

        Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
        assertTrue(await(() -> shadowOf(player.webView).getLastLoadDataWithBaseURL() != null));
        return player;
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

        ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go("getHomePage");

        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.startsWith(cam + "getInfoFoi?id=10-homepage")));
        String home = web.getLastLoadDataWithBaseURL().data;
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
        Object shown = web.getLastLoadDataWithBaseURL();
        ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go("getHomePage");
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL() != shown));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(
                "background-image: url(file://" + thumbs.getThumbDir() + "/FR/circuit.png);"));

        // the map page: its map (UMAP through the command handler, the GL factory and the server's
        // cm.svg) reaches the GL map's renderer, and the mill's tooltip is served
        ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go("getMapPage");
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.startsWith(cam + "getMapPage")));
        String map = web.getLastLoadDataWithBaseURL().data;
        assertTrue(map, map.contains("<body id=\"id_page_carte\""));
        assertTrue(map, map.contains("fglesSync('gui_map_fr')"));
        assertTrue(await(() -> player.mapRenderer != null && player.mapRenderer.svg != null));
        assertTrue(player.mapRenderer.svg, player.mapRenderer.svg.endsWith("<g><g id=\"cf\"><g id=\"iti\"></g></g></g></svg>"));
        String[] tooltip = new String[1];
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + "tt.txt?id=42-moulin&nb=0", text -> tooltip[0] = text);
        assertEquals("\u00A4Le moulin\u00A4275961.0\u00A46307843.0" + System.lineSeparator(), tooltip[0]);
    }
}
