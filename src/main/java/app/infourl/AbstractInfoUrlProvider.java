package app.infourl;

import app.broker.Broker;
import app.container.AppContext;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.mapview.handlers.AbstractHandler;
import app.poi.PoiController;
import app.poi.PoiKeys;
import app.portal.ApplicationPaths;
import app.portal.CategoryFilter;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.MessageHandler;
import app.slideshow.export.TimelineExporter;
import app.tiles.TileLayout;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Selects the item given by "id" in the application's POI controller, which is created on the
 * first request and kept under PoiKeys.tag, puts it on the main map, then opens the item's page.
 */
public abstract class AbstractInfoUrlProvider extends AbstractHandler {

	public abstract PoiController createContext(PortalContext portal, AppContext context,
			ApplicationPaths paths, Broker broker, Locale locale, Map params);

	public abstract String buildUrl(String id);

	public abstract String getBaseUrl();

	public abstract int getMaxRetries();

	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException {
		AppContext context = getContext();
		PortalContext portal = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
		PoiController controller = (PoiController) context.getAttribute(PoiKeys.tag);
		if (controller == null) {
			controller = createContext(portal, context,
					(ApplicationPaths) portal.getAttribute(ContextKeys.KEY_PATHS), portal.getSession(),
					(Locale) context.getAttribute(ContextKeys.KEY_TYPE), getRequestParams(request));
			context.setAttribute(PoiKeys.tag, controller);
		}
		String id = request.getParameter("id");
		controller.selectItem(portal, id);
		// The selection goes on the main map: the item's layer and the items of the selection.
		TimelineExporter.export(portal, (TileLayout) ((Map) context.getAttribute(ContextKeys.KEY_PAGE)).get(ContextKeys.KEY_FILTER),
				id, controller, true, ((CategoryFilter) portal.getAttribute(ContextKeys.CATEGORY_FILTER_KEY)).getShowOnMapFilter());
		((ResponseWriter) context.getAttribute(ContextKeys.KEY_RESPONSE_WRITER)).writeHtml(response, "");
		((MessageHandler) portal.getAttribute(ContextKeys.MESSAGE_HANDLER)).handleMessage(buildUrl(id));
	}
}
