package com.briravio.chantillyDLFR;

import static com.briravio.chantillyDLFR.PlayerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import app.storage.StoresTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's jobs against the content-server stand-in (stubs/content, indexed by
 * stubs/server/make_index.py), served on a free loopback port. The app's own base URL
 * (R.string.baseURL) is kept: the JVM's HTTP proxy setting, which HttpURLConnection reads, routes
 * its requests to that port.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public HttpServer server;
    public Path served;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public File dataDir;

    /**
     * The content-server stand-in: serves the content folder's files under /1/chantilly/ on a free
     * loopback port, which the JVM's HTTP proxy setting routes the app's requests to, and records
     * each path asked for.
     */
    static HttpServer serve(File content, List<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            File file = path.startsWith("/1/chantilly/") ? new File(content, path.substring("/1/chantilly/".length())) : null;
            byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null && body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }

    static void stopServing(HttpServer server) {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        served = tmp.newFolder("chantilly").toPath();
        StoresTest.copy(Paths.get("stubs/content"), served);
        server = serve(served.toFile(), requests);
        dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wpd/chantilly");
    }

    @After
    public void tearDown() {
        stopServing(server);
    }

    public void makeIndex() throws Exception {
        Process p = new ProcessBuilder("python3", "stubs/server/make_index.py", served.toString()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    public void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the launcher as the home screen does and returns the activity it starts, if any. */
    public Intent launch() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    public String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartDownloadsTheContentAndStartsThePlayer() throws Exception {
        Intent intent = launch();

        assertNotNull(intent);
        assertEquals("chantilly", intent.getStringExtra("appName"));
        assertEquals(dataDir.getPath(), intent.getStringExtra("appData"));
        assertEquals("http://127.0.0.1:8765/1/chantilly", intent.getStringExtra("appRemoteData"));
        assertEquals("1.0", intent.getStringExtra("version"));
        assertEquals("chantilly-DL-FR.CRC", intent.getStringExtra("remoteCRCName"));
        assertFalse(intent.getBooleanExtra("backgroundDownload", true));
        assertEquals(1, intent.getIntExtra("completionVersion", 0));
        for (String name : new String[] {"chantilly-DL-FR.CRC", "conf/chantilly.properties", "conf/cartoConf.properties",
                "conf/routes2beDL/2000-download-FR.CRC", "lf/galanga.properties", "lf/galangaParams.properties"})
            assertEquals(name, new String(Files.readAllBytes(served.resolve(name)), StandardCharsets.UTF_8), read(name));
        assertEquals(read("conf/routes2beDL/2000-download-FR.CRC"), read("conf/routesDLed/2000-download-FR.CRC"));
        assertFalse(new File(dataDir.getParentFile(), "majtemp").exists());
    }

    @Test
    public void secondStartFetchesOnlyTheChangedFileAndDeletesTheRemovedOne() throws Exception {
        assertNotNull(launch());
        Files.write(served.resolve("lf/galanga.properties"), "# Textes français, deuxième version.\n".getBytes(StandardCharsets.UTF_8));
        Files.delete(served.resolve("conf/cartoConf.properties"));
        makeIndex();
        requests.clear();

        assertNotNull(launch());

        assertEquals("# Textes français, deuxième version.\n", read("lf/galanga.properties"));
        assertFalse(new File(dataDir, "conf/cartoConf.properties").exists());
        assertTrue(new File(dataDir, "conf/chantilly.properties").exists());
        List<String> expected = new ArrayList<String>();
        // both indexes, then the changed file and the route index that lists it (itself a file of the main index)
        for (String name : new String[] {"chantilly-DL-FR.CRC", "conf/routes2beDL/2000-download-FR.CRC",
                "conf/routes2beDL/2000-download-FR.CRC", "lf/galanga.properties"})
            expected.add("/1/chantilly/" + name);
        Collections.sort(expected);
        List<String> fetched = new ArrayList<String>(requests);
        Collections.sort(fetched);
        assertEquals(expected, fetched);
        assertEquals(new String(Files.readAllBytes(served.resolve("chantilly-DL-FR.CRC")), StandardCharsets.UTF_8),
                read("chantilly-DL-FR.CRC"));
    }

    @Test
    public void offlineWithContentStartsThePlayer() throws Exception {
        assertNotNull(launch());
        goOffline();
        requests.clear();

        Intent intent = launch();

        assertNotNull(intent);
        assertEquals(dataDir.getPath(), intent.getStringExtra("appData"));
        assertTrue(requests.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noCxForUpdates), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithoutContentShowsTheNoDataMessage() throws Exception {
        goOffline();

        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noDataNoConnexionMessage),
                shadowOf(dialog).getMessage().toString());
    }
}
