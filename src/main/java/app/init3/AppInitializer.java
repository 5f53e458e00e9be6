/*
 * Sets up an application page in two stages. onContextEvent builds a POI route layer from the
 * portal's resource index, configuration directory, session and settings, and stores it in the
 * application context. It also registers a finder factory and then adds this object as a
 * startable. initialize reads the page's tile layout and centres its camera. It then installs a
 * resolver whose tiles all come from createLoader, detaches renderers from two container groups
 * and rebuilds the layout's layer array with "iti" markers and a headers layer. Subclasses supply
 * only createLoader.
 */
package app.init3;

import app.broker.Broker;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.geo2.GeoPoint;
import app.markup.ContainerGroup;
import app.markup.GroupTag;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.render2.ContainerLayerRenderer;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;

import finder.GeoTimePOIFinder;

import svg.TagHandler;

import layer.HeadersLayer;
import layer.Layer;

import logging.Logger;

import app.tiles.TileLayout;
import tiles.TileResolverFactory;
import tiles.TileSource;

import routing.RouteResolver;
import routing.RouteStore;

import resource.ResourceIndex;

import route.PoiRouteLayer;

import containers.ContainerHolder;
import containers.ContainerKeys;

import app.push2.PushConstants;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

public abstract class AppInitializer implements ContextListener, PortalContext.Initializable
{

	@Override
	public void initialize(PortalContext context)
	{
		AppContext appContext = (AppContext)context.getAttribute(ContextKeys.KEY_APP_CONTEXT);
		GeoPoint[] limit = (GeoPoint[])appContext.getAttribute(ContextKeys.KEY_LIMIT);
		Map appRegistry = (Map)appContext.getAttribute(ContextKeys.KEY_PAGE);
		TileLayout layer = (TileLayout)appRegistry.get(ContextKeys.KEY_FILTER);
		// limit must be non-null. With no points the camera stays where it is; otherwise it
		// centres on the last point.
		if(limit.length != 0){
			GeoPoint last = limit[limit.length -1];
			layer.getCamera().centerOn(last, false);
		}
		TileResolverFactory resolverFactory = new TileResolverFactory () {
		
			@Override
			public Resolver resolve(TileSource source, int pos, int size)
			{
				// Source, position and size are ignored, so every request gets whatever
				// createLoader returns.
				return createLoader();
			}
		};
		Resolver loader = TileResolverFactory.create(context,null, resolverFactory);
		context.setAttribute(ContextKeys.KEY_RESOLVER, loader);
		ContainerGroup group1 = (ContainerGroup)appContext.getAttribute(ContextKeys.KEY_ORDER);
		ContainerGroup group2 = (ContainerGroup)appContext.getAttribute(ContextKeys.KEY_SIZE);
		// The KEY_ORDER group is required, while the KEY_SIZE group below is optional. In both,
		// each ContainerLayerRenderer child has its renderer set to null.
		for (Enumeration e = Collections.enumeration(group1.children()); e.hasMoreElements(); ) {
			TagHandler entry = (TagHandler) e.nextElement();
			if(entry instanceof ContainerLayerRenderer){
				((ContainerLayerRenderer)entry).setRenderer(null);
			}
		}
		if(group2 != null){
			for (Enumeration e = Collections.enumeration(group2.children()); e.hasMoreElements(); ) {
				TagHandler entry = (TagHandler) e.nextElement();
				if(entry instanceof ContainerLayerRenderer){
					((ContainerLayerRenderer)entry).setRenderer(null);
				}
			}
		}
		group1.addChild(new GroupTag("iti"));
		if(group2 != null){
			group2.addChild(new GroupTag("iti"));
		}
		// put the markers and the headers layer into fixed slots of the layer tree
		Layer[] tree = layer.getLayout().getLayers();
		// Writing to indexes 4 to 8 requires an array of at least nine entries. Slots 4 and 8 hold
		// the start and end markers for the "iti" group added above.
		tree[4] = new GroupTag.ElementStartMarker("iti");
		tree[8] = new GroupTag.ElementEndMarker("iti");
		ContainerHolder cholder = (ContainerHolder)appContext.getAttribute(ContainerKeys.CONTAINER_KEY);
		tree[5] = new HeadersLayer(cholder.getContainer());
		// The edited array is handed back only after clear() has emptied the layout.
		layer.getLayout().clear();
		layer.getLayout().setLayers(tree);
	}
	
	public abstract Resolver createLoader();
	
	@Override
	public void onContextEvent(ContextEvent event)
	{
		// Elapsed milliseconds are logged at level 2, and only when debug logging is on.
		long deb = System.currentTimeMillis();
		AppContext appContext = event.getContext();
		PortalContext context = (PortalContext)appContext.getAttribute(ContextKeys.KEY_DEFAULT);
		context.setAttribute(PushConstants.GAMMA, GeoTimePOIFinder.GeoTimePOIFinderFactory.getInstance());
		ApplicationPaths paths = (ApplicationPaths)context.getAttribute(ContextKeys.KEY_PATHS);
		Broker session = context.getSession();
		String constraintPath;
		constraintPath = paths.getConfDir();
		ResourceIndex index = (ResourceIndex)context.getAttribute(ContextKeys.KEY_RESOURCE_INDEX);
		Settings2 settings = (Settings2)context.getAttribute(ContextKeys.KEY_SETTINGS);
		PoiRouteLayer icons = new PoiRouteLayer(index,constraintPath, session, new RouteStore(), new RouteResolver(), context, settings);
		appContext.setAttribute(ContextKeys.KEY_ICON, icons);
		context.addStartable(this);
		if(Logger.getInstance().isDebugEnabled()){
			Logger.getInstance().log("limousin app init in : " + (System.currentTimeMillis()-deb)+ " ms", 2);
		}
	}
	
	
}
