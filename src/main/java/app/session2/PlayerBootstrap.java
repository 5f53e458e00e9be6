/*
 * Sets up route display and an "iti" group in a portal's map rendering. onContextEvent fetches the
 * portal context, stores a POI finder factory in it, builds a PoiRouteLayer from the portal's
 * resources, configuration directory, session and settings, stores that layer in the application
 * context and registers this object as startable. initialize centers the map camera and installs a
 * tile resolver built from createResolver. It also clears the renderer of container layer
 * renderers, adds "iti" group tags and writes start and end markers into the map layout.
 */
package app.session2;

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
import layer.Layer;
import resource.ResourceIndex;
import route.PoiRouteLayer;
import routing.RouteResolver;
import routing.RouteStore;
import svg.TagHandler;
import app.tiles.TileLayout;
import tiles.TileResolverFactory;
import tiles.TileSource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import static app.portal.ContextKeys.KEY_CONTEXT;
import static app.portal.ContextKeys.KEY_DEFAULT;
import static app.portal.ContextKeys.KEY_FILTER;
import static app.portal.ContextKeys.KEY_ICON;
import static app.portal.ContextKeys.KEY_LIMIT;
import static app.portal.ContextKeys.KEY_ORDER;
import static app.portal.ContextKeys.KEY_PAGE;
import static app.portal.ContextKeys.KEY_PATHS;
import static app.portal.ContextKeys.KEY_RESOLVER;
import static app.portal.ContextKeys.KEY_SETTINGS;
import static app.portal.ContextKeys.KEY_SIZE;
import static app.push2.PushConstants.PUSH_GAMMA;

/**
 * Centers the map, installs the "iti" group tags and layer markers and
 * registers the route layer in the application context.
 */
public abstract class PlayerBootstrap implements ContextListener, PortalContext.Initializable {
    
    /**
     * Supplied by subclasses; the factory in initialize calls it on every resolve, whatever tile
     * source, row and column it receives.
     */
    public abstract Resolver createResolver();
    
    
    @Override
    public void initialize(PortalContext context) {
        AppContext app=(AppContext)context.getAttribute(KEY_CONTEXT);
        GeoPoint[] limit=(GeoPoint[])app.getAttribute(KEY_LIMIT);
        Map page=(Map)app.getAttribute(KEY_PAGE);
        TileLayout map=(TileLayout)page.get(KEY_FILTER);
        // Centers on the last point of the limit array; an empty array leaves the camera as it is,
        // but the array itself must be present.
        if(limit.length!=0){
            map.getCamera().centerOn(limit[limit.length-1],false);
        }
        TileResolverFactory factory=new TileResolverFactory(){
            public Resolver resolve(TileSource source, int row, int column) {
                return createResolver();
            }
        };
        Resolver resolver=TileResolverFactory.create(context,null,factory);
        context.setAttribute(KEY_RESOLVER,resolver);

        ContainerGroup tags=(ContainerGroup)app.getAttribute(KEY_ORDER);
        ContainerGroup zoomTags=(ContainerGroup)app.getAttribute(KEY_SIZE);

        // Each ContainerLayerRenderer child of the ordering group, and of the zoom group when one
        // exists, gets a null renderer; other handlers are left unchanged.
        Enumeration e=Collections.enumeration(tags.children());
        while(e.hasMoreElements()){
            TagHandler child=(TagHandler)e.nextElement();
            if(child instanceof ContainerLayerRenderer){
                ((ContainerLayerRenderer)child).setRenderer(null);
            }
        }

        if(zoomTags!=null){
            e=Collections.enumeration(zoomTags.children());
            while(e.hasMoreElements()){
                TagHandler child=(TagHandler)e.nextElement();
                if(child instanceof ContainerLayerRenderer){
                    ((ContainerLayerRenderer)child).setRenderer(null);
                }
            }
        }

        // Appended last, so findChild tries it only after every existing child, and it handles a
        // marker only if no earlier child matches it.
        GroupTag tag=new GroupTag("iti");
        tags.addChild(tag);

        if(zoomTags!=null){
            tag=new GroupTag("iti");
            zoomTags.addChild(tag);
        }

        Layer[] layers=map.getLayout().getLayers();

        // The layout array needs at least nine slots; the entries at index 4 and 8 are
        // overwritten. Rendered through a ContainerGroup holding the tag added above, the start
        // marker yields an opening g element with id iti and the end marker its closing tag, so
        // the layers at index 5 to 7 fall inside that group.
        layers[4]=new GroupTag.ElementStartMarker("iti");
        layers[8]=new GroupTag.ElementEndMarker("iti");

        map.getLayout().clear();
        map.getLayout().setLayers(layers);
    }

    public void onContextEvent(ContextEvent event) {
        long start=System.currentTimeMillis();
        AppContext app=event.getContext();
        PortalContext context=(PortalContext)app.getAttribute(KEY_DEFAULT);
        
        context.setAttribute(PUSH_GAMMA,GeoTimePOIFinder.GeoTimePOIFinderFactory.getInstance());
        
        ApplicationPaths paths=(ApplicationPaths)context.getAttribute(KEY_PATHS);
        Broker broker=context.getSession();
        String root=paths.getConfDir();
        ResourceIndex resource=(ResourceIndex)context.getAttribute(ContextKeys.KEY_RESOURCES);
        Settings2 settings=(Settings2)context.getAttribute(KEY_SETTINGS);
        // The route store and route resolver are created fresh here, so each context event
        // produces a layer with its own store.
        PoiRouteLayer route=new PoiRouteLayer(resource,root,broker,new RouteStore(),new RouteResolver(),context,settings);
        
        app.setAttribute(KEY_ICON,route);
        context.addStartable(this);

    }
    
}
