package app.poi3;

import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import app.error.ServiceException;
import app.mapview.handlers.AbstractHandler;
import app.mapview.handlers.RouteContext;
import app.mapview.handlers.SessionKeys;
import app.model.ArrayNodeList;
import app.model.NodeCollection;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.geo2.GeoPoint;
import app.markup.GroupTag;
import app.slideshow.model.NamedItem;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import geometry.Geometry;
import geometry.Point2;
import layer.HeadersLayer;
import layer.Layer;
import layer.NamedLayer;
import map.center.UserCenter;
import app.tiles.TileLayout;
import tree.Style;
import tree.Tree;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PoiRouteHandler extends AbstractHandler {

	/**
	 * Builds the route layer of the requested poi and sends the rendering to the client.
	 * 
	 * @param inp the input request.
	 * @param response the response.
	 */
	@Override
	public void process(HttpRequest inp, HttpResponse response) throws ServiceException, IOException {
		AppContext appContext = getContext();
		ResponseWriter sender = (ResponseWriter)appContext.getAttribute(ContextKeys.KEY_LABEL);
		TaskSequencer util = (TaskSequencer)appContext.getAttribute(ContextKeys.KEY_ID);
		RouteContext state = (RouteContext)appContext.getAttribute(SessionKeys.STATE_KEY);
		HashMap scriptData = (HashMap)appContext.getAttribute(ContextKeys.KEY_PAGE);
		PortalContext portalContext = (PortalContext)appContext.getAttribute(ContextKeys.KEY_DEFAULT);
		Settings2 config = (Settings2)portalContext.getAttribute(ContextKeys.KEY_SETTINGS);
		PoiPositionListener poiPosListener = (PoiPositionListener)appContext.getAttribute(PoiConstants.poiTag);
		
		Broker session = portalContext.getSession();
		Resolver resolve = (Resolver)portalContext.getAttribute(ContextKeys.KEY_RESOLVER);
		try
		{
			// Paired with resume in the finally block, so the sequencer resumes even when
			// processing throws.
			util.suspend();
			
			Map params = getRequestParams(inp);
			String poiId = (String)params.get("id"); //$NON-NLS-1$
			ValueList arguments = buildRouteParams(appContext, config, portalContext, params);
			
			// This key is used both to store the built layout and to load the response, so the two
			// uses must stay equal.
			String poiKey = "MVD" + poiId;
			TileLayout geographicMap = (TileLayout)scriptData.get(ContextKeys.KEY_FILTER);
			// build up new poi route layer
			Style poiFeature = null;
			ArrayNodeList selection = null;
			// If the fetch fails, processing stops and no route layer is built.
			try {
				poiFeature = session.fetch(poiId);
				selection = new ArrayNodeList(1);
				selection.set(0, poiFeature);
			} catch (BrokerException e) {
				e.printStackTrace();
				throw new IOException(e);
			}

			TileLayout poiMap = buildPoiRoute(geographicMap, selection, session);
			poiMap.setProperty(NamedLayer.ROUTE_ID_KEY, poiId);
			// Stored under poiKey before loadResponse is called with the same key.
			scriptData.put(poiKey, poiMap);
			
			NamedItem result = (NamedItem)state.loadResponse(poiKey, null, -1.0F, resolve, arguments);
			sender.writeResult(response, result);
			
			// Reported only after the response is written; a lookup failure is logged and the
			// response is unaffected.
			try {
				Tree poi = session.lookup(poiId);
				Geometry poiPos = poi.getProperties();
				// Only point geometries notify the listener; other geometries are skipped.
				if (poiPos instanceof Point2) {
					poiPosListener.onPositionChanged(poiId, ((Point2)poiPos).getX(), ((Point2)poiPos).getY());
				}
			} catch (BrokerException e) {
				e.printStackTrace();
			}
		}
		finally
		{
			util.resume();
		}
	}

	/**
	 * Builds parameters map for route layer request.
	 * 
	 * @param appContext Application context.
	 * @param config Application configuration.
	 * @param portalContext Portal context.
	 * @param params Current request parameters.
	 * @return Updated parameters.
	 */
	public ValueList buildRouteParams(AppContext appContext, Settings2 config, PortalContext portalContext, Map params) {
		// Values are packed in this order: config, portal context, request parameters.
		return new ValueList(new Object[]{config, portalContext, params});
	}
	
	/**
	 * build up a custom poi route node
	 * 
	 * @param poiFeature the poi feature.
	 * 
	 * @return the tile layout of the poi route.
	 */
	public TileLayout buildPoiRoute(TileLayout geographicMap, NodeCollection poiFeature, Broker session) {
		// Null slots are claimed from the end backwards; at least four are needed, since the
		// marker and header slots are written without a -1 check.
		Layer[] oldLayers = geographicMap.getLayout().getLayers();
		Layer[] newLayers = new Layer[oldLayers.length];
		int bgNum = -1;
		int bg2Num = -1;
		int poiImageNum = -1;
		int postImageNum = -1;
		int routeImageNum = -1;
		int routeImage2Num = -1;
		int prePointHeaderNum = -1;
		// Example: nulls at 2, 5, 7, 9 give bgNum 9, bg2Num 7, poiImageNum 5, postImageNum 2, so
		// headers go to 7, markers to 2 and 9, and 5 stays empty.
		for (int i = oldLayers.length - 1; i >= 0; i--) {
			if (oldLayers[i] == null) {
				if (bgNum == -1) {
					bgNum = i;
				} else {
					if (bg2Num == -1) {
						bg2Num = i;
					} else {
						if (poiImageNum == -1) {
							poiImageNum = i;
						} else {
							if (postImageNum == -1) {
								postImageNum = i;
							} else {
								if (routeImageNum == -1) {
									routeImageNum = i;
								} else {
									if (routeImage2Num == -1) {
										routeImage2Num = i;
									} else {
										if (prePointHeaderNum == -1) {
											prePointHeaderNum = i;
										}
									}
								}
							}
						}
					}
				}
			}
			// Every slot is copied, nulls included, so non-null layers keep their positions.
			newLayers[i] = oldLayers[i];
		}
		if (geographicMap.getCamera().getCenter() instanceof UserCenter) {
			new UserCenter();
		}
		GeoPoint originPoint = geographicMap.getCamera().getLevel();
		// fill empty layer slots with the poi headers and the group markers around the poi
		newLayers[bg2Num] = new HeadersLayer(poiFeature, session);
		// The start marker sits in an earlier slot than the end marker, so the headers at bg2Num
		// fall between them.
		newLayers[postImageNum] = new GroupTag.ElementStartMarker("poiToShow"); //$NON-NLS-1$
		newLayers[bgNum] = new GroupTag.ElementEndMarker("poiToShow"); //$NON-NLS-1$
		UserCenter center = new UserCenter();
		Layer[] postProclayers = newLayers;
		// Always gets a fresh UserCenter; origin, viewport, scale and options come from the source
		// layout.
		return new TileLayout(center, originPoint, postProclayers, geographicMap.getCamera().getWidth(), geographicMap.getCamera().getHeight(), geographicMap.getCamera().isAutoZoom());
	}
}
