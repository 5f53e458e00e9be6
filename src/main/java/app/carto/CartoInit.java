/*
 * Finishes map setup in two phases: onContextEvent registers this object with the default portal
 * context, and initialize later settles the map bounds and attaches layer renderers. initialize
 * needs a resolver under KEY_RESOLVER and reads the order group, icon resources and link factory
 * that CartoParametrizer.onContextEvent places in the contexts. Bounds come from the app context
 * if already set, else from computeBounds over the nodes the broker returns, else from the default
 * bounds. Newly chosen bounds are also written into cartoConf.properties. One renderer factory is
 * cached under KEY_ICON and shared by the three renderers added to the order group.
 */
package app.carto;

import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import geometry.BoundingBox;
import geo.shape.Box;
import link.LinkFactory;
import logging.Logger;
import app.markup.ContainerGroup;
import app.model.NodeCollection;
import app.model.NodeIterator;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal2.PortalKeys;
import app.render.RendererFactory;
import app.render2.ContainerLayerRenderer;
import app.render2.ContentLayerRenderer;
import app.render2.RequestLayerRenderer;
import resource.ResourceIndex;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import map.center.IfoiCenter;
import quasatec.RendererSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class CartoInit
        implements ContextListener, PortalContext.Initializable {
    public CartoInit() {
    }

    /**
     * A missing resolver aborts with ContextException(1); otherwise the bounds are settled first,
     * then the renderers are built, and the elapsed time is logged.
     */
    @Override
    public void initialize(PortalContext context) throws PortalContext.ContextException {
        long tick = System.currentTimeMillis();
        Resolver resolver = (Resolver) context.getAttribute(ContextKeys.KEY_RESOLVER);
        if (resolver == null) {
            throw new PortalContext.ContextException(1);
        } else {
            AppContext ac = (AppContext) context.getAttribute(ContextKeys.KEY_APP_CONTEXT);
            Box bounds = (Box) ac.getAttribute(PortalKeys.boundsKey);
            // Bounds already present under boundsKey are kept as they are, which skips both the
            // node scan and the file write.
            if (bounds == null) {
                bounds = computeBounds(context.getSession(), ac);
                if (bounds == null) {
                    // Falls back to the bounds CartoParametrizer derives from the first tile
                    // layer's regions; if those are absent too, boundsKey stays unset and nothing
                    // is written.
                    bounds = (Box) ac.getAttribute(PortalKeys.defaultBoundsKey);
                }
                if (bounds != null) {
                    ac.setAttribute(PortalKeys.boundsKey, bounds);
                    ApplicationPaths paths = (ApplicationPaths) context.getAttribute(ContextKeys.KEY_PATHS);
                    File f = new File(paths.getConfDir() + File.separator + "cartoConf.properties");
                    // The file is only updated, never created: its properties are loaded, the four
                    // corner values replaced or added, and the whole set stored back, and
                    // Properties.store drops the file's original comments and key order.
                    if (f.exists()) {
                        try {
                            Properties props = new Properties();
                            FileInputStream in = new FileInputStream(f);
                            props.load(in);
                            props.setProperty("minX", Float.toString(bounds.getMinX()));
                            props.setProperty("minY", Float.toString(bounds.getMinY()));
                            props.setProperty("maxX", Float.toString(bounds.getMaxX()));
                            props.setProperty("maxY", Float.toString(bounds.getMaxY()));
                            in.close();
                            FileOutputStream out = new FileOutputStream(f);
                            props.store(out, null);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ApplicationPaths paths = (ApplicationPaths) context.getAttribute(ContextKeys.KEY_PATHS);
            ContainerGroup group = (ContainerGroup) ac.getAttribute(ContextKeys.KEY_ORDER);
            Broker broker = context.getSession();
            String iconMapPath = paths.getConfDir();
            ResourceIndex index = (ResourceIndex) context.getAttribute(ContextKeys.KEY_RESOURCES);
            Settings2 settings = (Settings2) context.getAttribute(ContextKeys.KEY_SETTINGS);
            // The factory is built once and cached under KEY_ICON, so a later run of initialize
            // reuses it instead of making another RendererSelector.
            RendererFactory factory = (RendererFactory) ac.getAttribute(ContextKeys.KEY_ICON);
            if (factory == null) {
                LinkFactory lFactory = (LinkFactory) context.getAttribute(ContextKeys.KEY_LINK_FACTORY);
                factory = new RendererSelector(index, iconMapPath, broker, lFactory, context, settings);
                ac.setAttribute(ContextKeys.KEY_ICON, factory);
            }
            // Each run appends three renderers, in the order content, request, container, all
            // sharing the broker and factory, to the order group that CartoParametrizer starts
            // with a single GroupTag child.
            group.addChild(new ContentLayerRenderer(broker, factory));
            group.addChild(new RequestLayerRenderer(broker, factory));
            group.addChild(new ContainerLayerRenderer(broker, factory));
            // Hands the broker to IfoiCenter through a static setter.
            IfoiCenter.setMapContext(broker);
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Carto final lastInit in : " + (System.currentTimeMillis() - tick) + " ms", 2);
        }
    }

    /**
     * Queries all nodes with the match-all filter and grows one box from their bounds, skipping
     * nodes without bounds. Each xR flag records that one edge changed at least once; because the
     * edges start at the float extremes, the first node with finite bounds sets all four, so null
     * means no such node was seen. Example: boxes x 0..2, y 0..3 and x -1..1, y 1..5 give x -1..2
     * and y 0..5, with z fixed at 0..0.
     */
    public final Box computeBounds(Broker broker, AppContext ac) {
        boolean[] xR = {false, false, false, false};
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE,
                minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        try {
            QueryPlan plan = broker.getApi().newQuery();
            plan.getRoot().applyFilter(IndexFilter.ALL_MATCHER, true);
            NodeCollection nc = broker.query(plan);
            if (nc != null) {
                NodeIterator iterator = nc.iterator();
                while (iterator.hasNext()) {
                    BoundingBox box = iterator.nextNode().getBounds();
                    if (box != null) {
                        if (box.getMinX() < minX) {
                            minX = box.getMinX();
                            xR[0] = true;
                        }
                        if (box.getMaxX() > maxX) {
                            maxX = box.getMaxX();
                            xR[1] = true;
                        }
                        if (box.getMinY() < minY) {
                            minY = box.getMinY();
                            xR[2] = true;
                        }
                        if (box.getMaxY() > maxY) {
                            maxY = box.getMaxY();
                            xR[3] = true;
                        }
                    }
                }
            }
        } catch (BrokerException e) {
            // A broker failure is only printed, and edges gathered before it still count.
            e.printStackTrace();
        }
        if (xR[0] && xR[1] && xR[2] && xR[3]) {
            Box bounds = new Box();
            bounds.setBounds(new float[]{minX, maxX}, new float[]{minY, maxY}, new float[]{0, 0});
            return bounds;
        }
        return null;
    }

    @Override
    public void onContextEvent(ContextEvent pce) {
        long tick = System.currentTimeMillis();
        PortalContext context = (PortalContext) pce.getContext().getAttribute(ContextKeys.KEY_DEFAULT);
        context.addStartable(this);
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Carto final init in : " + (System.currentTimeMillis() - tick) + " ms", 2);
        }
    }
}
