package app.poimap;

import app.broker.Broker;
import app.container.AppContext;
import app.geo2.GeoPoint;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.mapview.handlers.AbstractHandler;
import app.poi.PoiController;
import app.poi.PoiKeys;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.MessageHandler;
import app.tiles.TileLayout;
import geometry.BoundingBox;
import map.center.ExplicitCenter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Selects the route given by "id" in the application's POI controller (created on the first
 * request and kept under PoiKeys.tag), lets the page put the route on the map, centres the map on
 * the route's bounds at the page's zoom level, then opens the route's page.
 */
public abstract class PoiMapHandler extends AbstractHandler {

	public abstract PoiController createController(PortalContext portal, AppContext context,
			ApplicationPaths paths, Broker broker, Locale locale, Map params);

	public abstract void initialize(PortalContext portal, PoiController controller, String id);

	public abstract BoundingBox getBounds(Broker broker, String id);

	public abstract String getInfoUrlPrefix();

	public abstract int getZoomLevel();

	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException {
		AppContext context = getContext();
		PortalContext portal = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
		PoiController controller = (PoiController) context.getAttribute(PoiKeys.tag);
		if (controller == null) {
			controller = createController(portal, context,
					(ApplicationPaths) portal.getAttribute(ContextKeys.KEY_PATHS), portal.getSession(),
					(Locale) context.getAttribute(ContextKeys.KEY_TYPE), getRequestParams(request));
			context.setAttribute(PoiKeys.tag, controller);
		}
		String id = request.getParameter("id");
		controller.selectItem(portal, id);
		initialize(portal, controller, id);

		BoundingBox bounds = getBounds(portal.getSession(), id);
		GeoPoint[] levels = (GeoPoint[]) context.getAttribute(ContextKeys.KEY_LIMIT);
		TileLayout map = (TileLayout) ((Map) context.getAttribute(ContextKeys.KEY_PAGE)).get(ContextKeys.KEY_FILTER);
		if (bounds != null) {
			map.getCamera().addCenter(new ExplicitCenter((bounds.getMinX() + bounds.getMaxX()) / 2.0,
					(bounds.getMinY() + bounds.getMaxY()) / 2.0));
			if (levels != null && getZoomLevel() < levels.length) {
				map.getCamera().centerOn(levels[getZoomLevel()], false);
			}
		}
		((ResponseWriter) context.getAttribute(ContextKeys.KEY_RESPONSE_WRITER)).writeHtml(response, "");
		((MessageHandler) portal.getAttribute(ContextKeys.MESSAGE_HANDLER))
				.handleMessage(getInfoUrlPrefix() + id + "&TS=" + System.currentTimeMillis());
	}
}
