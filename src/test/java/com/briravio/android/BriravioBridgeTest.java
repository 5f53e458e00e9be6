package com.briravio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.container.ContextListener;
import app.feedback.ServerProbe;
import app.feedback.Subscription;
import app.http.HttpServer;
import app.server.Server;
import app.server.ServerConfig;
import app.server.ServerException;
import logging.DefaultLogger;
import logging.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The handshake: the bridge listens on the run's port, the probe starts the server and says OK
 * there; the probe's worker starts once both the listener and the location host have asked.
 */
@RunWith(RobolectricTestRunner.class)
public class BriravioBridgeTest {

    ServerProbe probe;
    BriravioBridge bridge = new BriravioBridge();

    @Before
    public void setUp() {
        Logger.setInstance(new DefaultLogger(false));
        Subscription subscription = new Subscription();
        Bundle extras = new Bundle();
        extras.putString("appName", "app");
        subscription.setParameters(extras);
        probe = new ServerProbe(subscription.getServerPort()) {
            @Override
            public Server createServer(Server.RequestInfo info, ContextListener[] listeners) throws ServerException {
                return new HttpServer(info, listeners);
            }
        };
        bridge.setListenerAndSubscription(new CallbackHolder.HostCallbacks() {
            public String resolveUrl(String url, String params, boolean animated) { return url; }
            public void handleUrl(String url) {}
            public void showMessage(String msg) {}
            public void reset2() {}
            public ServerProbe createServerProbe() {
                ServerConfig config = new ServerConfig();
                config.method = "app";
                probe.start(config, new ContextListener[0]);
                return probe;
            }
        }, subscription);
    }

    @Test(timeout = 20000)
    public void connectsWhenTheLocationHostStartedFirst() {
        bridge.run2();
        bridge.awaitHandshake();

        assertTrue(bridge.isConnected());
        assertSame(probe.getSession().toAppContext(), bridge.getLoginResult());
    }

    @Test
    public void waitsForTheLocationHostBeforeProbing() throws Exception {
        Thread handshake = new Thread(bridge::awaitHandshake);
        handshake.start();
        Thread.sleep(500);
        assertFalse(bridge.isConnected());

        bridge.run2();
        handshake.join(30000);

        assertTrue(bridge.isConnected());
    }
}
