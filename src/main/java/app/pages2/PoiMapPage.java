/*
 * Configures the point-of-interest map handler. initialize puts the selected tour's stops and path
 * into the current layout, bounds come from the POI store, info links use the "getInfoFoi?id="
 * prefix, and the zoom level is fixed at 2. The controller it creates is a PoiFinderSession that
 * also logs events through the portal's stats service: a stop event when reset, and a start event
 * when an item is selected.
 */
package app.pages2;

import java.util.Locale;
import java.util.Map;

import com.briravio.application.limousin.stats.StatsKeys;
import com.briravio.application.limousin.stats.StatsService;

import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import geometry.BoundingBox;
import app.model.NodeCollection;
import app.poi.PoiController;
import app.poi.PoiFinderSession;
import app.poi.PoiKeys;
import app.poimap.PoiMapHandler;
import app.poistore.PoiStore;
import app.poistore.PoiStoreKeys;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import layer.HeadersLayer;
import layer.Layer;
import app.tiles.TileLayout;

@SuppressWarnings({"rawtypes","unchecked"})
public class PoiMapPage extends PoiMapHandler {

	@Override
	public void initialize(PortalContext portalCtx, final PoiController poiController, String selectedItemId) {
		AppContext context=getContext();
					
		PoiStore store=
			(PoiStore)context.getAttribute(PoiStoreKeys
				.KEY
			);
		
		String id = selectedItemId;
		
		NodeCollection tour = store.getTour(id);
		NodeCollection tour2 = store.getTourStops(id);
		
		Map page = (Map)context.getAttribute(ContextKeys.KEY_PAGE);
		TileLayout oldLayout = (TileLayout) page.get(ContextKeys.KEY_FILTER);
		
		// Changes the current layer array in place, putting the stops in slot 5 and the tour in
		// slot 6, so the layout needs at least seven layers.
		Layer[] elements=oldLayout.getLayout().getLayers();
		elements[5]=new HeadersLayer(tour2);
		elements[6]=new HeadersLayer(tour);
	}

	@Override
	public PoiController createController(PortalContext portalCtx, AppContext context,
			ApplicationPaths paths, Broker broker, Locale locale, Map bundle) {
		return new PoiFinderSession(portalCtx, context, paths, broker, locale, bundle){
			@Override	
			public void reset() {
				// Read before super.reset() so that the id logged is the one present before the
				// reset. A "<id>_STOP" event is logged only when both the service and the id are
				// present.
				String sourceId=(String)extras.getAttribute(PoiKeys.sourceKey);
				super.reset();
				StatsService statsService = 
					(StatsService)
					 	extras.getAttribute(StatsKeys.PORTAL_SERVICE);
				try {
				  if(statsService!=null && sourceId!=null)
				    statsService.logEvent(sourceId+"_STOP", "STOP", 
				    		sourceId, 
				    		extras.getSession().lookup(sourceId).getName());
				} catch (BrokerException e) {
					// do nothing
				}
			}
		    @Override
		    public void selectItem(PortalContext context, String id) {
		    	
		    	String sourceId=(String)context.getAttribute(PoiKeys.sourceKey);
		    	// "G" stands in as the reported source when none is set. The start event is logged
		    	// after the selection, so a BrokerException during the name lookup only drops the
		    	// event.
		    	if(sourceId==null) sourceId="G";
		    	
		        super.selectItem(context, id);
		        StatsService statsService = 
		        	(StatsService)context.getAttribute(StatsKeys.PORTAL_SERVICE);
		        try {
		        	if(statsService != null)
		             statsService.logEvent(id+"_START", "START", 
		            		sourceId, 
		            		context.getSession().lookup(id).getName());
				} catch (BrokerException e) {
					// do nothing
				}
		    }

		};
	}
	
	@Override
	public BoundingBox getBounds(Broker broker, String id) {
		PoiStore poiStore = (PoiStore)getContext().getAttribute(PoiStoreKeys
				.KEY);
		
		return poiStore.getBounds(id);
	}

	@Override
	public String getInfoUrlPrefix() {
		return "getInfoFoi?id=";
	}

	@Override
	public int getZoomLevel() {
		return 2;
	}

}
