/*
 * Creates the shared RouteContext in two phases. onContextEvent registers this object as a
 * startable of the default portal and stores a new SessionData and CategoryFilter in that portal.
 * The portal's later call to initialize gathers the marker groups, the page map, the current
 * layers (the page entry under KEY_FILTER), the portal version and the zoom levels from the global
 * context. It builds the RouteContext from them and stores it under SessionKeys.STATE_KEY. The
 * TaskSequencer is started only after that.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.geo2.GeoPoint;
import app.markup.ContainerGroup;
import app.portal.CategoryFilter;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.sequencer.TaskSequencer;
import app.session.SessionData;
import app.tiles.TileLayout;

import java.util.Map;

/**
 *
 * Expects a ContextKeys.KEY_ORDER
 */
public class SessionInitializer implements ContextListener, PortalContext.Initializable {

	@Override
	public void initialize(PortalContext portal) {
		long t1 = System.currentTimeMillis();
		
		AppContext globalContext = (AppContext)portal.getAttribute(ContextKeys.CONTEXT_KEY);
		
        ContainerGroup orderedMarkers =
          (ContainerGroup)globalContext.getAttribute(ContextKeys.KEY_ORDER);
        ContainerGroup existingMarkers =
        		(ContainerGroup) globalContext.getAttribute(ContextKeys.KEY_VISIBLE);
        ContainerGroup realTimeData =
        		(ContainerGroup) globalContext.getAttribute(ContextKeys.KEY_SIZE);
        Map pages =
          (Map)globalContext.getAttribute(ContextKeys.KEY_PAGE);
        TileLayout currentLayers =
        		(TileLayout)pages.get(ContextKeys.KEY_FILTER);
        String portalVersion = portal.getVersion();
        
        TaskSequencer taskSequencer = (TaskSequencer)globalContext.getAttribute(ContextKeys.KEY_ID);
        
        GeoPoint[] zoomLevels =
        		(GeoPoint[])globalContext.getAttribute(ContextKeys.KEY_LIMIT);
        
		RouteContext routeContext =
			new RouteContext(orderedMarkers, existingMarkers, realTimeData, 
					pages, currentLayers, portalVersion, zoomLevels);
		// createSettings returns null here, so the RouteContext keeps its own resolver unless a
		// subclass returns one.
		RouteContext.PathResolver customResolver = createSettings(portal);
    	if (customResolver != null)
    		routeContext.setResolver(customResolver);
    	globalContext.setAttribute(SessionKeys.STATE_KEY, routeContext);
    	
    	// The sequencer is started last, after STATE_KEY is set.
    	taskSequencer.start();
	}

    public RouteContext.PathResolver createSettings(PortalContext localPortal) {
    	return null;
    }

	@Override
	public void onContextEvent(ContextEvent event) {
		
		long t1 = System.currentTimeMillis();
		
		AppContext globalContext = event.getContext();
		PortalContext localPortal = (PortalContext)globalContext.getAttribute(ContextKeys.KEY_DEFAULT);
		localPortal.addStartable(this);
        localPortal.setAttribute(ContextKeys.DATA_KEY, new SessionData());
        // LinkToIfoiHandler.isLayerVisible reads this filter under CATEGORY_FILTER_KEY.
        localPortal.setAttribute(ContextKeys.CATEGORY_FILTER_KEY, new CategoryFilter( localPortal));
	}
	


}
