package app.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.http.Servlet;
import webapp.InitParam;
import webapp.ServletDef;
import webapp.ServletMappingDef;
import webapp.WebAppConfig;

/**
 * The context of the web application that a server is built from: its parameters and attributes,
 * its servlets by URL pattern, and its listeners.
 */
public class ServletContextImpl implements AppContext {

    public Server.RequestInfo info;
    public ContextListener[] listeners;
    public String contextName;
    /** Init parameters (info.headers, then the web application's) and attributes, by name. */
    public Map attributes = Collections.synchronizedMap(new HashMap());
    public ServletRegistry mappings;

    /**
     * Makes the servlets from their class names, with the given loader or else this class's.
     */
    public ServletContextImpl(Server.RequestInfo info, ContextListener[] listeners, ClassLoader loader)
            throws ServerException {
        this.info = info;
        this.listeners = listeners;
        contextName = info.method;
        mappings = new ServletRegistry("/" + contextName);
        if (info.headers != null) {
            attributes.putAll(info.headers);
        }
        WebAppConfig web = info.body;
        if (web == null) {
            return;
        }
        Vector params = web.initParams != null ? web.initParams : new Vector();
        for (int i = 0; i < params.size(); i++) {
            InitParam param = (InitParam) params.get(i);
            attributes.put(param.name, param.value);
        }
        ClassLoader classes = loader != null ? loader : getClass().getClassLoader();
        Map holders = new HashMap();
        Vector defs = web.servlets != null ? web.servlets : web.servletDefs;
        for (int i = 0; defs != null && i < defs.size(); i++) {
            ServletDef def = (ServletDef) defs.get(i);
            try {
                Servlet servlet = (Servlet) classes.loadClass(def.className).getDeclaredConstructor().newInstance();
                servlet.init(this, def.name);
                holders.put(def.name, new ServletRegistry.SharedHolder(servlet));
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ServerException(e);
            }
        }
        Vector maps = web.mappings != null ? web.mappings : web.servletMappings;
        for (int i = 0; maps != null && i < maps.size(); i++) {
            ServletMappingDef map = (ServletMappingDef) maps.get(i);
            Object holder = holders.get(map.servletName != null ? map.servletName : map.name);
            if (holder != null) {
                mappings.map(map.urlPattern, (ServletRegistry.ServletHolder) holder);
            }
        }
    }

    /**
     * Fires one event to the given listeners, then to the web application's. The portal that they
     * put in the context is started by whoever waits for the server (the player's bridge, once the
     * language is set).
     */
    public void init() {
        ContextEvent event = new ContextEvent(this);
        for (int i = 0; listeners != null && i < listeners.length; i++) {
            listeners[i].onContextEvent(event);
        }
        WebAppConfig web = info.body;
        Vector webListeners = web == null ? null : web.listeners != null ? web.listeners : web.initializers;
        for (int i = 0; webListeners != null && i < webListeners.size(); i++) {
            ((ContextListener) webListeners.get(i)).onContextEvent(event);
        }
    }

    public String getContextName() {
        return contextName;
    }

    public ServletRegistry getServletMappings() {
        return mappings;
    }

    /** Pushes a served URL on the history, once a history is set. */
    public void recordHistory(String url) {
        HistoryStore history = HistoryUrls.getHistory(this);
        if (history != null) {
            history.push(url);
        }
    }

    /** The init parameter of that name. */
    @Override
    public String getRealPath(String name) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : null;
    }

    /** Asked for "/", the folder that relative data paths start from. */
    @Override
    public String getMimeType(String name) {
        return "/".equals(name) ? info.path : null;
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Enumeration getAttributeNames() {
        synchronized (attributes) {
            return Collections.enumeration(new ArrayList(attributes.keySet()));
        }
    }

    @Override
    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
