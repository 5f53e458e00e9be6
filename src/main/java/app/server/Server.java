/*
 * Lifecycle contract for a web server: start, restart and stop, plus access to its AppContext
 * handler, which toAppContext returns by default. RequestInfo groups the request line parts, the
 * headers and the body.
 */
package app.server;

import java.util.Map;

import app.container.AppContext;

import webapp.WebAppConfig;

/**
 * Web server visible interface
 */
public interface Server {

  /**
   * Start the server
   */
    void start();

    void restart();

  /**
   * Stop the server
   */
    void stop();

    AppContext getHandler();

    default AppContext toAppContext() {
        return getHandler();
    }

    static class RequestInfo {

        public String method;
        public String path;
        public String protocol;
        public String host;
        public Map headers;
        public WebAppConfig body;
    }
}
