package com.briravio.chantillyDLFR;

import static com.briravio.chantillyDLFR.PlayerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.briravio.android.APlayer;
import com.briravio.application.chantilly.APlayerImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A route downloaded from the content-server stand-in (stubs/content served on a free loopback
 * port, reached through the JVM's HTTP proxy setting as in LauncherTest), then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    HttpServer server;
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void serve() throws Exception {
        server = LauncherTest.serve(new File("stubs/content"), requests);
    }

    @After
    public void stop() {
        LauncherTest.stopServing(server);
    }

    /** Each file of the folder, by its path, with its bytes. */
    static TreeMap<String, byte[]> files(File root) throws Exception {
        TreeMap<String, byte[]> files = new TreeMap<String, byte[]>();
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator)
                if (Files.isRegularFile(path)) files.put(root.toPath().relativize(path).toString(), Files.readAllBytes(path));
        }
        return files;
    }

    @Test
    public void aRouteDownloadsWithItsProgressThenItsRemovalDeletesExactlyItsFiles() throws Exception {
        Player player = PlayerTest.start();
        ShadowWebView web = shadowOf(player.webView);
        File data = APlayer.localFiles;
        // as the launcher leaves the content: the route's files are not downloaded yet
        String[] routeFiles = {"NC/46/commentaire.wav", "NC/46/plan.png"};
        for (String name : routeFiles) assertTrue(new File(data, name).delete());
        TreeMap<String, byte[]> before = files(data);
        APlayerImpl.RoutesDownloadJsBridge routes = (APlayerImpl.RoutesDownloadJsBridge) web.getJavascriptInterface("routesDownloadManager");
        assertFalse(routes.isRouteDownloaded("46-circuit"));
        assertEquals("?", routes.getDownloadProgressPercent("46-circuit"));

        routes.startDownload("46-circuit", "Le circuit du patrimoine");

        assertTrue(await(() -> routes.isRouteDownloaded("46-circuit")));
        for (String name : routeFiles)
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/content", name).toPath()), Files.readAllBytes(new File(data, name).toPath()));
        assertTrue(requests.toString(), requests.contains("/1/chantilly/conf/routes2beDL/46-circuit-FR.CRC"));
        assertTrue(new File(data, "conf/routesDLed/46-circuit-FR.CRC").isFile());
        assertEquals("99", routes.getDownloadProgressPercent("46-circuit"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> shadowOf(notifications).size() == 1));
        Notification result = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("download", result.getChannelId());
        assertEquals("Le circuit du patrimoine : t\u00e9l\u00e9chargement termin\u00e9",
                result.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((APlayerImpl) player).routeRemoveDialog.showAlertDialog("46-circuit");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(await(() -> !routes.isRouteDownloaded("46-circuit")));
        TreeMap<String, byte[]> after = files(data);
        assertEquals(before.keySet(), after.keySet());
        for (String name : before.keySet()) assertArrayEquals(name, before.get(name), after.get(name));
    }
}
