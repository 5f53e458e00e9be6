/*
 * Wires route numbering into POI rendering. When the context event arrives, it registers itself as
 * a startable on the portal context. On start it loads a route index, publishes it in the app and
 * portal contexts, and attaches to the POI route layer an SVG renderer that labels each POI with
 * its route position.
 */
package app.routes;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.Settings2;
import link.LinkFactory;
import logging.Logger;
import app.defaultlink.DefaultLinkFactory;
import resource.ResourceIndex;
import route.PoiRouteLayer;
import route.SmallPoiLayer;

public class RoutesHelper implements ContextListener, PortalContext.Startable {

	@Override
	public void start(PortalContext portalContext) {
		RouteIndexSource routeLoader = createRouteLoader(portalContext);
		// The index is loaded before it is published or given to the renderer, so the first render
		// already sees the filled routes.
		routeLoader.loadRouteIndex(portalContext);
		AppContext appContext = (AppContext)portalContext.getAttribute(ContextKeys.KEY_APP_CONTEXT);
		appContext.setAttribute(RouteConstants.routeKey, routeLoader);
		portalContext.setAttribute(RouteConstants.routeDataKey, routeLoader);
		DefaultLinkFactory poiRenderer = new DefaultLinkFactory();
		
		Settings2 settings = (Settings2)portalContext.getAttribute(ContextKeys.KEY_SETTINGS);
		ResourceIndex index = (ResourceIndex)portalContext.getAttribute(ContextKeys.KEY_RESOURCES);
		SvgLabelRenderer tagRenderer = new SvgLabelRenderer(poiRenderer, index, portalContext, settings, routeLoader);
		PoiRouteLayer overlayLayer = (PoiRouteLayer)appContext.getAttribute(ContextKeys.KEY_ICON);
		overlayLayer.attach(tagRenderer, portalContext.getSession());
	}

	/**
	 * Creates the route index loader.
	 * 
	 * @param context Portal context.
	 * @return Route index source.
	 */
	public RouteIndexSource createRouteLoader(PortalContext context) {
		// Hook for supplying another RouteIndexSource; the context argument is not used here.
		return new PageRouteIndex();
	}
	
	@Override
	public void onContextEvent(ContextEvent e) {
		long t = System.currentTimeMillis();
		PortalContext ctx = (PortalContext)e.getContext().getAttribute(ContextKeys.KEY_DEFAULT);
		ctx.addStartable(this);
		if (Logger.getInstance().isEnabled()) {
			// The elapsed time covers only fetching the portal context and registering this
			// startable, and it is logged at level 2 only when logging is enabled.
			t = System.currentTimeMillis() - t;
			Logger.getInstance().log("routes helper init in : " + t+ " ms", 2); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public static class SvgLabelRenderer extends SmallPoiLayer {

		public RouteIndexSource routeIndex;
		public SvgLabelRenderer(LinkFactory poiRenderer, ResourceIndex index,
				PortalContext portalContext, Settings2 settings, RouteIndexSource routeIndex) {
			super(poiRenderer, index, portalContext, settings);
			this.routeIndex = routeIndex;
		}
		
		@Override
		public void appendHeader(StringBuffer textBuffer) {
			// Opens the group that wrapLink closes with its trailing </g>.
			textBuffer.append("<g>"); //$NON-NLS-1$
		}

		@Override
		public String wrapLink(String poiId, String imageId, long x, long y) {
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(poiId);
			// The label is looked up by imageId, not by the poiId text just appended, and against
			// the inherited portal field.
			String labelNumber = routeIndex.findRouteIndex(imageId, portal);
			if (labelNumber != null) {
				textBuffer.append("<defs><text id='"); //$NON-NLS-1$
				textBuffer.append(imageId);
				textBuffer.append("' font-size='10' cam:nz='2' transform='translate(-"); //$NON-NLS-1$
				// Shifts the label left by 6 per character: "12" gives translate(-12.0, -30),
				// because the double prints with a decimal.
				textBuffer.append((double) labelNumber.length() * 6);
				textBuffer.append(", -30)' style='fill:#FFFFFF;'>"); //$NON-NLS-1$
				textBuffer.append(labelNumber);
				textBuffer.append("</text></defs>"); //$NON-NLS-1$
				// Places the text defined above, referenced through its imageId, at x and y.
				textBuffer.append("<use cam:smax='4.76' cam:nz='2' x='"); //$NON-NLS-1$
				textBuffer.append(x);
				textBuffer.append("' y='"); //$NON-NLS-1$
				textBuffer.append(y);
				textBuffer.append("' xlink:href='#"); //$NON-NLS-1$
				textBuffer.append(imageId);
				textBuffer.append("'/>"); //$NON-NLS-1$
			}
		    // The group opened in appendHeader is closed whether or not a label was written.
		    return textBuffer.append("</g>").toString(); //$NON-NLS-1$
		}

	}

}
