/*
 * Sets up the application's URL history in two phases. onContextEvent registers this object as a
 * startable of the default portal. The portal's later call to initialize then builds a UrlHistory
 * rooted at "/" plus the servlet context name and stores it through HistoryUrls.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.history.HistoryUrls;
import app.history.UrlHistory;
import logging.Logger;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.server.ServletContextImpl;

/**
 * Registers the URL history of the application.
 *
 */
public class HistoryInitializer implements ContextListener, PortalContext.Initializable {

	@Override
	public void initialize(PortalContext portal) {
		
		AppContext globalContext = (AppContext)portal.getAttribute(ContextKeys.CONTEXT_KEY);
		
		// getContextName comes from ServletContextImpl, so the context stored under CONTEXT_KEY
		// must be that type or the cast throws ClassCastException.
		ServletContextImpl servlet = (ServletContextImpl) globalContext;

		// A context named "maps" gives the base path "/maps".
		final String basePath = "/" + servlet.getContextName();
		
		UrlHistory mutable = new UrlHistory( basePath, HistoryUrls.HISTORY_PARAMS );
		HistoryUrls.setHistory(globalContext, mutable);
	}

	@Override
	public final void onContextEvent(ContextEvent event) {
		
		long t1 = System.currentTimeMillis();
		AppContext globalContext = event.getContext();
		PortalContext localPortal = (PortalContext)globalContext.getAttribute(ContextKeys.KEY_DEFAULT);
		localPortal.addStartable(this);
        
        // The time logged covers only the lookup and addStartable, not initialize, which the
        // portal calls separately.
        if (Logger.getInstance().isEnabled()) 
		  Logger.getInstance().log("history init in : " + (System.currentTimeMillis() - t1) + " ms", 2);
	}

	
}
