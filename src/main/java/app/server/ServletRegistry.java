package app.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.Servlet;
import logging.Logger;

/**
 * Maps URL patterns under a context path to the holders of their servlets.
 */
public class ServletRegistry {

    /** Gives the servlet for one request and takes it back afterwards. */
    public abstract static class ServletHolder {

        public abstract Servlet getInstance();

        public abstract void release(Servlet servlet);
    }

    /** Serves every request with the same servlet. */
    public static class SharedHolder extends ServletHolder {

        public final Servlet servlet;

        public SharedHolder(Servlet servlet) {
            this.servlet = servlet;
        }

        @Override
        public Servlet getInstance() {
            return servlet;
        }

        @Override
        public void release(Servlet servlet) {
        }
    }

    public String contextPath;
    public Map holders = new HashMap();

    public ServletRegistry(String contextPath) {
        this.contextPath = contextPath;
    }

    public void map(String urlPattern, ServletHolder holder) {
        holders.put(urlPattern, holder);
    }

    /** The mapped part of a URL: without the context path and the query. */
    public String toPattern(String url) {
        String path = url.startsWith(contextPath) ? url.substring(contextPath.length()) : url;
        int query = path.indexOf('?');
        return query == -1 ? path : path.substring(0, query);
    }

    /**
     * A URL that no pattern maps is logged and gets nothing written.
     */
    public void service(HttpRequest request, HttpResponse response, String url) {
        ServletHolder holder = (ServletHolder) holders.get(toPattern(url));
        if (holder == null) {
            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().log("unknown : " + url, 4);
            }
            return;
        }
        Servlet servlet = holder.getInstance();
        try {
            servlet.service(request, response);
        } catch (IOException e) {
            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().logException(e);
            }
        } finally {
            holder.release(servlet);
        }
    }
}
