/*
 * Builds the map configuration in two phases. onContextEvent loads cartoConf.properties into the
 * public properties field and cartoConf.xml as tile configuration, then stores in the app context
 * the background layer's limit points, default bounds from the first tile layer's regions, an
 * order group, and a page map holding a map layout and a preference layout. It also puts an icon
 * map and a link factory on the portal context and registers itself as a startable. initialize,
 * which needs that page map, adds a user trace layer and a user center when the data cache has a
 * tracker for the context's version. CartoInit reads the order group, default bounds, icon map and
 * link factory written here.
 */
package app.carto;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.defaultlink.DefaultLinkFactory;
import app.file.FileRoot;
import geo.shape.Box;
import app.geo2.GeoPoint;
import app.geo2.SimpleGeoPoint;
import app.icons.IconMap;
import logging.Logger;
import app.markup.ContainerGroup;
import app.markup.GroupTag;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal2.PortalKeys;
import app.registry.RegisteredComponent;
import app.tiles.AbstractLoader;
import app.tiles.TileConfig;
import app.tiles.TileLayer;
import app.tiles.TileLayout;
import app.tiles.TileScale;
import app.view.Projection;
import view.Viewport;
import layer.Layer;
import layer.TraceLayer;
import location.Track;
import location.TrackerProvider;
import map.center.ExplicitCenter;
import map.center.UserCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CartoParametrizer implements ContextListener, PortalContext.Initializable {
    /**
     * Filled from cartoConf.properties in onContextEvent and empty when that file is missing or
     * unreadable; it supplies the initial center and is handed to the IconMap.
     */
    public Properties properties;

    public CartoParametrizer() {
        this.properties = new Properties();
    }

    /**
     * Takes the map layout under KEY_FILTER and the preference layout under KEY_SORT from the page
     * map; when the data cache has no tracker provider for the context's version, nothing is
     * added.
     */
    @Override
    public void initialize(PortalContext context) {
        long tick = System.currentTimeMillis();
        AppContext ac = (AppContext) context.getAttribute(ContextKeys.KEY_APP_CONTEXT);
        Map pages = (Map) ac.getAttribute(ContextKeys.KEY_PAGE);
        TileLayout mapL = (TileLayout) pages.get(ContextKeys.KEY_FILTER);
        String uid = context.getVersion();
        TrackerProvider provider = context.getDataCache().lookup(uid);
        if (provider != null) {
            String size = context.getProperty("userTrackLength");
            TileLayout prefL = (TileLayout) pages.get(ContextKeys.KEY_SORT);
            // userTrackLength must parse to a positive integer other than 10000 to add a trace:
            // "500" adds a TraceLayer built with 500, while "0", "10000", "abc" or an empty value
            // add none.
            if (size != null && size.length() > 0) {
                try {
                    int iSize = Integer.valueOf(size);
                    if (iSize > 0 && iSize != 10000) {
                        prefL.getTracks().addLayer(new TraceLayer(uid, iSize, provider));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // UserCenter is configured from the data source settings even when no center ends up
            // being added below.
            UserCenter.configure(context.getDataSourceConfig());
            // A user center joins the map layout only when track 1 already has a current position.
            Track track = provider.getTracker().getTrack(1);
            if (track != null && track.getCurrentPosition() != null) {
                mapL.getCenters().addCenter(new UserCenter());
            }
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Carto lastInit in : " + (System.currentTimeMillis() - tick) + " ms", 2);
        }
    }

    /**
     * A missing or unreadable cartoConf.properties is ignored, leaving properties empty; a class
     * loading failure or an IOException from reading cartoConf.xml prints the trace and ends the
     * process with status -1.
     */
    @Override
    public void onContextEvent(ContextEvent pce) {
        AppContext ac = pce.getContext();
        long tick = System.currentTimeMillis();
        PortalContext context = (PortalContext) ac.getAttribute(ContextKeys.KEY_DEFAULT);
        ApplicationPaths paths = (ApplicationPaths) context.getAttribute(ContextKeys.KEY_PATHS);
        try (FileInputStream confIn = new FileInputStream(paths.getConfDir() + File.separator + "cartoConf.properties")) {
            this.properties.load(confIn);
        } catch (IOException ignored) {
        }
        try {
            IconMap icons;
            AbstractLoader parser = AbstractLoader.getInstance();
            TileConfig config = parser.loadConfig(paths.getBaseDir(), paths.getConfDir() + File.separator + "cartoConf.xml");
            String ioText;
            // The background layer is named by the backgroundLayerName property, else by the first
            // layer in cartoConf.xml; with neither, backgroundName stays null and the limits
            // become an empty array.
            String backgroundName = context.getProperty("backgroundLayerName");
            if ((backgroundName == null || backgroundName.length() == 0)) {
                TileLayer[] layers = config.getLayers();
                if (layers != null && layers.length > 0) {
                    backgroundName = layers[0].getName();
                }
            }
            ioText = context.getProperty("mapPluginWidth");
            // An unset or empty plugin size becomes 0.
            int mapWidth = (ioText == null || ioText.length() == 0) ? 0 : Integer.parseInt(ioText);
            ioText = context.getProperty("mapPluginHeight");
            int mapHeight = (ioText == null || ioText.length() == 0) ? 0 : Integer.parseInt(ioText);
            GeoPoint[] limits = backgroundName != null ? config.getLayer(backgroundName).getPoints() : new GeoPoint[0];
            // The limits are stored under KEY_LIMIT even when empty.
            ac.setAttribute(ContextKeys.KEY_LIMIT, limits);
            if (config != null && config.getLayers() != null && config.getLayers().length != 0 && limits.length != 0) {
                // Default bounds come from the first layer's regions at the first limit point,
                // whichever layer is the background.
                TileScale[] regions0 = config.getLayers()[0].getRegions(limits[0]);
                if (regions0 != null && regions0.length != 0) {
                    boolean[] xR = {false, false, false, false};
                    float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE,
                            minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                    for (int q = 0; q < regions0.length; q++) {
                        // Region bounds are read as [0] min x, [1] max y, [2] max x, [3] min y.
                        // Example: regions {0, 10, 5, 2} and {-3, 8, 4, 1} give x -3..5 and y
                        // 1..10.
                        double[] bounds = regions0[q].getBounds();
                        if (bounds[0] < minX) {
                            minX = (float) bounds[0];
                            xR[0] = true;
                        }
                        if (bounds[2] > maxX) {
                            maxX = (float) bounds[2];
                            xR[1] = true;
                        }
                        if (bounds[3] < minY) {
                            minY = (float) bounds[3];
                            xR[2] = true;
                        }
                        if (bounds[1] > maxY) {
                            maxY = (float) bounds[1];
                            xR[3] = true;
                        }
                    }
                    if (xR[0] && xR[1] && xR[2] && xR[3]) {
                        Box bounds = new Box();
                        bounds.setBounds(new float[]{minX, maxX}, new float[]{minY, maxY}, new float[]{0, 0});
                        // Stored as the fallback CartoInit uses when the broker's nodes yield no
                        // bounds.
                        ac.setAttribute(PortalKeys.defaultBoundsKey, bounds);
                    }
                }
            }
            // The order group starts with one GroupTag; CartoInit.initialize appends its renderers
            // after it.
            ContainerGroup order = new ContainerGroup(true, null, false);
            order.addChild(new GroupTag());
            ac.setAttribute(ContextKeys.KEY_ORDER, order);
            // A fresh page map replaces any earlier one; initialize later reads the two layouts
            // put into it below.
            Map pages = new HashMap<>();
            ac.setAttribute(ContextKeys.KEY_PAGE, pages);
            // only the first and last slots are filled, the ones between stay empty
            Layer[] bgLayers = new Layer[22];
            bgLayers[0] = new GroupTag.ElementStartMarker("cf");
            bgLayers[21] = new GroupTag.ElementEndMarker("cf");
            double[] centerTab = new double[2];
            // Double.valueOf throws on a missing key or non-numeric text, and either case sets
            // that coordinate to 0, so without cartoConf.properties the map starts centered at 0,
            // 0.
            try {
                centerTab[0] = Double.valueOf(this.properties.getProperty("uinitialCenterX"));
            } catch (Exception e) {
                centerTab[0] = 0;
            }
            try {
                centerTab[1] = Double.valueOf(this.properties.getProperty("uinitialCenterY"));
            } catch (Exception e) {
                centerTab[1] = 0;
            }
            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().log("initial center in : " + centerTab[0] + " " + centerTab[1], 1);
            }
            // The map layout centers on the configured point; its second argument is the first
            // limit point, or SimpleGeoPoint(10.0) when there are no limits.
            TileLayout mapL = new TileLayout(new ExplicitCenter(centerTab), limits != null && limits.length > 0 ? limits[0] : new SimpleGeoPoint(10.0d), bgLayers, mapWidth, mapHeight, false);
            pages.put(ContextKeys.KEY_FILTER, mapL);
            // The preference layout gets a viewport centered at 0, 0 with point (1, -1) and zero
            // width and height.
            Viewport filter = new Viewport(new ExplicitCenter(0.0d, 0.0d), new SimpleGeoPoint(1.0d, -1.0d), 0, 0, false);
            TileLayout prefL = new TileLayout(new Projection(), filter);
            pages.put(ContextKeys.KEY_SORT, prefL);
            // Registers this object with the portal context, which is the context initialize later
            // receives.
            context.addStartable(this);
            // The icon map is stored as KEY_RESOURCES, which CartoInit reads as a ResourceIndex,
            // and the link factory as KEY_LINK_FACTORY, which CartoInit passes to its
            // RendererSelector.
            icons = new IconMap(new FileRoot(paths.getIconsDir(), true), this.properties);
            context.setAttribute(ContextKeys.KEY_RESOURCES, icons);
            context.setAttribute(ContextKeys.KEY_LINK_FACTORY, new DefaultLinkFactory());
        } catch (RegisteredComponent.ClassLoadException cle) {
            cle.printStackTrace();
            System.exit(-1);
        } catch (IOException io) {
            io.printStackTrace();
            System.exit(-1);
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Carto parametrizer in : " + (System.currentTimeMillis() - tick) + " ms", 2);
        }
    }
}
