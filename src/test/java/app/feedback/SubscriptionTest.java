package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import app.server.ServerConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's run as the launcher's extras describe it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathsSettingsAndServerComeFromTheLaunchersExtras() throws Exception {
        File data = new File(tmp.getRoot(), "wpd/chantilly");
        new File(data, "conf").mkdirs();
        Files.write(new File(data, "conf/chantilly.properties").toPath(), "languages=fr\nfirstPOIId=\n".getBytes());
        Files.write(new File(data, "conf/cartoConf.properties").toPath(), "minX=1\nlanguages=en\n".getBytes());
        Bundle extras = new Bundle();
        extras.putString("appName", "chantilly");
        extras.putString("appData", data.getPath());
        extras.putString("appRemoteData", "http://127.0.0.1:8765/1/chantilly");
        extras.putString("version", "1.0");
        Subscription subscription = new Subscription();

        subscription.setParameters(extras);

        assertEquals(data.getPath(), subscription.getDataPath());
        assertEquals(data.getPath(), subscription.getRootDir());
        assertEquals(data.getParent(), subscription.getBasePath());
        assertEquals("/chantilly/", subscription.getBaseUrl());
        assertEquals("fr", subscription.getProperty("languages"));
        assertEquals("1", subscription.getProperty("minX"));
        assertEquals("1.0", subscription.getParameter("version"));
        assertEquals("1", subscription.getParameter("minX"));
        assertNull(subscription.getProperty("version"));
        ServerConfig config = subscription.getServerConfig();
        assertEquals("chantilly", config.method);
        assertEquals(data.getParent() + File.separator, config.path);
        assertEquals("chantilly", config.headers.get("applicationName"));
        assertEquals(data.getPath(), config.headers.get("dataHome"));
        assertEquals("http://127.0.0.1:8765/1/chantilly", config.headers.get("dataRemoteHome"));
        assertEquals(subscription.getServerPort(), subscription.getServerPort());
    }
}
