package factory;

import app.container.AppContext;
import app.file.ContentRoot;
import app.file.PrefixedFileRoot;
import app.file.RootSource;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.AndroidPortalInitializer;
import app.slideshow.model.Settings2;

/**
 * The portal initializer of a player: it makes the settings and the response writer that the
 * portal uses, sets the loaded portal up, and has the content's files resolved as URLs of the page
 * provider content://cam&lt;hash key&gt;.
 */
public abstract class PageTaskFactory extends AndroidPortalInitializer {

    public PageTaskFactory(RootSource source) {
        super(source);
    }

    public abstract Settings2 createSettings(AppContext context);

    public abstract ResponseWriter createResponseWriter(boolean enabled, PortalContext context);

    /** Sets the loaded portal up. */
    public abstract void configureContext(PortalContext context);

    /** The id of the page provider that serves the content's files. */
    public abstract int getHashKey();

    @Override
    public Settings2 createConfigSource(AppContext context) {
        return createSettings(context);
    }

    @Override
    public ResponseWriter createRendererFor(boolean isAndroid, PortalContext portal) {
        return createResponseWriter(isAndroid, portal);
    }

    @Override
    public PrefixedFileRoot createViewConfig(String rootDir, boolean scaleDownImages, int localRootLen) {
        return new ContentRoot(rootDir, scaleDownImages, localRootLen, getHashKey());
    }

    @Override
    public void configure(AppContext context) {
        configureContext((PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT));
    }
}
