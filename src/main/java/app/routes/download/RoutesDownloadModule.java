package app.routes.download;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import logging.Logger;
import app.portal.ContextKeys;
import app.portal.PortalContext;

public class RoutesDownloadModule implements ContextListener, PortalContext.Initializable {

    /**
     * allows creation of Download Manager implementation specific for a given application.
     * 
     * @param context
     *            the application context
     * @return an instance of DownloadManager class defined by the provided context
     */
    public IRoutesDownloadManager createDownloadManager(AppContext context) {
        // This implementation always throws, so onContextEvent only completes when a subclass
        // overrides this method.
        throw new NullPointerException();
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(PortalContext context) {
        /* nothing to do here */
    }

    /** {@inheritDoc} */
    @Override
    public void onContextEvent(ContextEvent contextEvent) {
        long start = System.currentTimeMillis();
        AppContext context = contextEvent.getContext();
        // gestionnaire de téléchargement
        IRoutesDownloadManager downloadManager = createDownloadManager(context);
        // The manager is stored twice: under the app identifier in the application context, and
        // under routesManager in the portal context. The portal context must already be stored
        // under KEY_DEFAULT.
        context.setAttribute(DownloadConstants.baseUrl, downloadManager);
        // stocke le downloadManager dans le PortalContext
        PortalContext portalContext = (PortalContext) (context.getAttribute(ContextKeys.KEY_DEFAULT));
        portalContext.setAttribute(DownloadConstants.routesManager, downloadManager);
        // Logs the setup time in milliseconds at level 2.
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("routes download manager init in : " + (System.currentTimeMillis() - start)
                    + " ms", 2);
        }
    }
}
