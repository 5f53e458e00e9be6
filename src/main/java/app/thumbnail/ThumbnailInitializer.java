/*
 * Subclasses supply the cache through createCache. initialize finds the cache only through the
 * application-context attribute that onContextEvent sets. If it runs before that attribute exists,
 * it does nothing.
 */
package app.thumbnail;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import logging.Logger;
import app.portal.ContextKeys;
import app.portal.PortalContext;

/**
 * The context event builds the cache, publishes it under both keys and registers this initializer
 * as startable. initialize later starts the stored cache.
 */
public abstract class ThumbnailInitializer
implements ContextListener,
PortalContext.Initializable {
    @Override
    public void initialize(PortalContext context) {
        ThumbCache cache = (ThumbCache)((AppContext)context.getAttribute(ContextKeys.APP_CONTEXT)).getAttribute(ThumbConstants.cacheKey);
        if (cache != null) {
            cache.start3();
        }
    }

    public abstract ThumbCache createCache(AppContext context);

    @Override
    public void onContextEvent(ContextEvent event) {
        // The elapsed time covers createCache and publishing the cache. It is logged at level 2
        // only when the logger is enabled.
        long timestamp = System.currentTimeMillis();
        AppContext context = event.getContext();
        ThumbCache cache = this.createCache(context);
        event.getContext().setAttribute(ThumbConstants.cacheKey, cache);
        PortalContext portal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        // The same cache also goes into the default portal context under computerKey, next to its
        // application-context entry.
        portal.setAttribute(ThumbConstants.computerKey, cache);
        portal.addStartable(this);
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("thumbnail computer init in : " + (System.currentTimeMillis() - timestamp) + " ms", 2);
        }
    }
}
