package app.feedback;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.server.ServerConfig;
import util.IoUtils;

/**
 * The player's run: the content that the launcher downloaded (its intent extras appName, appData,
 * appRemoteData, version, ...), the content's settings (conf/&lt;appName&gt;.properties and
 * conf/cartoConf.properties) and the in-app server built over it. Also the keys shared by the
 * launcher and the service notification: the boolean intent extras that ask Main to restart or
 * exit the app, and the notification actions that carry them.
 */
public class Subscription {
    public static final String restartExtra = "com.briravio.android.restart";
    public static final String exitExtra = "com.briravio.android.exit";
    public static final String restartAction = "com.briravio.android.action.RESTART";
    public static final String stopAction = "com.briravio.android.action.STOP";

    public Bundle parameters = new Bundle();
    public Properties properties = new Properties();
    public int serverPort = -1;

    /**
     * Reads the launcher's extras, then the settings of the content they name: the map's, then the
     * content's own, which win.
     */
    public void setParameters(Bundle extras) {
        parameters = extras != null ? extras : new Bundle();
        properties = new Properties();
        loadProperties(getDataPath() + "/conf/cartoConf.properties");
        loadProperties(getDataPath() + "/conf/" + getAppName() + ".properties");
    }

    public final void loadProperties(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            properties.load(in);
        } catch (IOException e) {
            // a missing file leaves the settings as they are
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** The content's name, also the server's context name. */
    public String getAppName() {
        return parameters.getString("appName");
    }

    /** The content's folder, where relative content paths start. */
    public String getDataPath() {
        return parameters.getString("appData");
    }

    public String getRootDir() {
        return getDataPath();
    }

    public String getRootPath() {
        return getDataPath();
    }

    public String getBaseDir() {
        return getDataPath();
    }

    /** The folder holding the contents of every app (the parent of the content's folder). */
    public String getBasePath() {
        return new File(getDataPath()).getParent();
    }

    public String getLfDir() {
        return getDataPath() + File.separator + "lf";
    }

    /** The remote folder of the content on the content server. */
    public String getRemoteDataPath() {
        return parameters.getString("appRemoteData");
    }

    /** Server URLs of the content's pages start with this. */
    public String getBaseUrl() {
        return "/" + getAppName() + "/";
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    /** The launch extra of that name, else the setting. */
    public String getParameter(String name) {
        Object value = parameters.get(name);
        return value != null ? value.toString() : getProperty(name);
    }

    /** The loopback port of the server's handshake, a free one taken at the first call. */
    public synchronized int getServerPort() {
        if (serverPort == -1) {
            try (ServerSocket free = new ServerSocket(0)) {
                serverPort = free.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return serverPort;
    }

    /**
     * The server of the content: its context name, the init parameters that the portal
     * initializer reads, and the folder that relative data paths start from; the player sets the
     * web application.
     */
    public ServerConfig getServerConfig() {
        ServerConfig config = new ServerConfig();
        config.method = getAppName();
        config.path = getBasePath() + File.separator;
        Map headers = new HashMap();
        headers.put("applicationName", getAppName());
        headers.put("dataHome", getDataPath());
        headers.put("dataRemoteHome", getRemoteDataPath());
        headers.put("portalWorkbenchClassName", "app.portal.DefaultSession");
        config.headers = headers;
        return config;
    }
}
