/*
 * Handles a map request in four steps. It rebuilds the tile layout for the selected item, stores
 * it in the page map under a view id, dispatches a command giving the drawing area, and answers
 * with an empty HTML page. The sequencer stays suspended throughout.
 */
package app.pages2;

import app.container.AppContext;
import app.geo2.GeoPoint;
import app.info.AppInfo;
import app.mapview.handlers.AbstractHandler;
import app.markup.GroupTag;
import app.poi.PoiKeys;
import app.poistore.PoiStore;
import app.poistore.PoiStoreKeys;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.HandlerSingleton;
import app.sequencer.TaskSequencer;
import app.slideshow.model.NamedItem;
import app.http.HttpRequest;
import app.http.HttpResponse;
import layer.HeadersLayer;
import layer.Layer;
import map.center.Center;
import map.center.UserCenter;
import app.tiles.LoadRequest;
import app.tiles.TileLayout;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public class MapPage extends AbstractHandler {

	// Set once when the class loads, so every request uses the same view id and overwrites the
	// same page-map entry.
	public static final String mapId = AppInfo.newViewId();

	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException {

		AppContext context = getContext();

		ResponseWriter responseWriter = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
		TaskSequencer sequencer=(TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
		PortalContext portalCtx = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);

		try {
			
			sequencer.suspend();

			String mvdId = mapId;
			Map page = (Map)context.getAttribute(ContextKeys.KEY_PAGE);
			// Stored before the command is dispatched; the command carries only the id, not the
			// layout.
			page.put(mvdId, buildMapModel(context));
			
			//prepare the load request
			LoadRequest loadRequest = new LoadRequest(mvdId,null,-1f);

			// viewWidth and viewHeight are required: a missing or non-numeric value makes parseInt
			// throw NumberFormatException. The plugin properties override the size or offsets only
			// when they are present and non-empty.
			int viewWidth=Integer.parseInt(portalCtx.getProperty("viewWidth"));
			int bitmapWith=viewWidth;
			String mapPluginWith=portalCtx.getProperty("mapPluginWidth");
			if(mapPluginWith!=null && mapPluginWith.length()>0){
				bitmapWith=Integer.parseInt(mapPluginWith);
			}

			int viewHeight=Integer.parseInt(portalCtx.getProperty("viewHeight"));
			int bitmapHeight=viewHeight;

			String mapPluginHeight=portalCtx.getProperty("mapPluginHeight");
			if(mapPluginHeight!=null && mapPluginHeight.length()>0){
				bitmapHeight=Integer.parseInt(mapPluginHeight);
			}


			int bitmapTop=0;
			String mapPluginTop=portalCtx.getProperty("mapPluginTop");
			if(mapPluginTop!=null && mapPluginTop.length()!=0){
				bitmapTop=Integer.parseInt(mapPluginTop);
			}
			

			int bitmapLeft=0;
			String mapPluginLeft=portalCtx.getProperty("mapPluginLeft");
			if(mapPluginLeft!=null && mapPluginLeft.length()!=0){
				bitmapLeft=Integer.parseInt(mapPluginLeft);
			}

			// For top 0, left 10, a 320x240 plugin and a 480x320 view, the command reads
			// UAR0x10x320x240x480x320xxcm.svg?MVD_ID= followed by the id.
			StringBuilder commandBuilder=new StringBuilder();
			commandBuilder
			.append("UAR")
			.append(bitmapTop)
			.append("x")
			.append(bitmapLeft)
			.append("x")
			.append(bitmapWith)
			.append("x")
			.append(bitmapHeight)
			.append("x")
			.append(viewWidth)
			.append("x")
			.append(viewHeight)
			.append("xxcm.svg?MVD_ID=")
			.append(mvdId)
			.append(loadRequest.getLayer()!=null && loadRequest.getLayer().length()!=0 ? "&layer="+loadRequest.getLayer() :"")
			.append(loadRequest.getMpp()!=null ? "&mpp="+loadRequest.getMpp() :"")
			;

			HandlerSingleton.getInstance().dispatchCommand(commandBuilder.toString());

			StringBuffer html= 
				new StringBuffer()
				.append("<html>")
				.append("<head>")
				.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">")
				.append("</head>")
				.append("<body>")
				.append("</body></html>");

			
			responseWriter.writeResult(response, new NamedItem(html.toString(), null));
		} finally {
			sequencer.resume();
		}

	}

	public final TileLayout buildMapModel(AppContext ctx) {
		Map page = (Map)ctx.getAttribute(ContextKeys.KEY_PAGE);
		PortalContext sessionContext = (PortalContext)ctx.getAttribute(ContextKeys.KEY_DEFAULT);

		// Needs a layout already stored under KEY_FILTER; the new one copies its camera level,
		// size and auto-zoom.
		TileLayout oldLayout = (TileLayout) page.get(ContextKeys.KEY_FILTER);

		// center is reused or reinitialized - layout is finally constructed
		Center currentCenter	= oldLayout.getCamera().getCenter();
		// A user center is replaced by a fresh UserCenter; any other center is reused.
		Center center   		=(currentCenter instanceof UserCenter) 
				? new UserCenter() 
				: currentCenter;

				GeoPoint position	= oldLayout.getCamera().getLevel();
				// Slots 0 and 21 open and close "cf", 1 and 3 open and close "pois", 2 holds the
				// item headers, and the rest stay null.
				Layer[] layers 		= new Layer[22];
				layers[0] 			= new GroupTag.ElementStartMarker("cf");
				layers[21] 			= new GroupTag.ElementEndMarker("cf");

				layers[1] 			= new GroupTag.ElementStartMarker("pois");

				int poiOffset = 2;

				// point of interests
				layers[poiOffset] 			= null;
				layers[poiOffset+1] 		= new GroupTag.ElementEndMarker("pois");



				String id = (String)sessionContext.getAttribute (PoiKeys.sourceKey);


				PoiStore itemStore=(PoiStore)ctx.getAttribute(
						PoiStoreKeys.KEY
				);

				layers[poiOffset]=new HeadersLayer(itemStore.getItems(id));

				TileLayout newLayout = new TileLayout(center, 
						position, 
						layers, 
						oldLayout.getCamera().getWidth(), 
						oldLayout.getCamera().getHeight(), 
						oldLayout.getCamera().isAutoZoom()
				);

				return newLayout;

	}

}
