package app.mapview.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.belrirel.xml.SyncParser;
import app.broker.Broker;
import app.broker.BrokerFactory;
import app.carto.CartoInit;
import app.carto.CartoParametrizer;
import app.container.AppContext;
import app.container.ContextListener;
import app.geo.MercatorGeoTransformer;
import app.geo.SphericalMercatorTransformer;
import app.geo2.GeoPoint;
import app.geo2.SimpleGeoPoint;
import app.http.HttpResponse;
import app.http.HttpServer;
import app.http.HttpServerTest;
import app.location2.LocationSource;
import app.markup.GroupTag;
import app.page.MapPage;
import app.poi2.PoiModule;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.DefaultSession;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.portal2.PortalKeys;
import app.render.RowRenderer;
import app.server.ServerConfig;
import app.session2.PlayerBootstrap;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import app.tiles.TileLayout;
import com.briravio.portal.userlocator.IPosition;
import com.briravio.portal.userlocator.gps.GPSPosition;
import finder.GeoTimePOIFinderTest;
import geo.shape.Box;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import layer.Layer;
import layer.NamedLayer;
import location.Track;
import logging.DefaultLogger;
import logging.Logger;
import map.center.ExplicitCenter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import quasatec.PointRenderer;
import quasatec.PolygonRenderer;
import quasatec.PolylineRenderer;
import quasatec.RendererSelector;
import route.PoiRouteLayer;
import route.RouteRenderer;
import tree.Tree;
import view.Viewport;
import webapp.WebAppConfig;

/**
 * The server side of the map, on the content of stubs/content: the carto set-up, the map's SVG and
 * the tooltips, served through HttpServer with the player's map listeners in its order.
 */
public class MapServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The tooltips with their distance to the user, as a player that shows it configures them. */
    public static class DistanceTooltips extends TooltipHandler {
        {
            showDistance = true;
        }
    }

    final Properties properties = new Properties();
    /** The user's last position, when the location source has one. */
    GPSPosition user;
    File base;
    HttpServer server;
    DefaultSession portal;

    static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) ->
                method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : handler.invoke(proxy, method, args));
    }

    /** The location source: fresh with one position once the user is known. */
    final LocationSource location = (LocationSource) proxy(LocationSource.class, (p, method, args) -> {
        switch (method.getName()) {
        case "isFresh": return user != null;
        case "getChannel": return proxy(Track.class, (t, m, a) -> m.getName().equals("size") ? 1 : (IPosition) user);
        default: return null;
        }
    });

    /** What the portal initializer puts in the context before the web application's listeners. */
    public static ContextListener portalSetup(final DefaultSession portal) {
        return event -> {
            AppContext context = event.getContext();
            portal.setAttribute(ContextKeys.KEY_CONTEXT, context);
            context.setAttribute(ContextKeys.KEY_DEFAULT, portal);
            context.setAttribute(ContextKeys.KEY_ID, portal.getSequencer());
            context.setAttribute(ContextKeys.KEY_COLOR, portal.getSession());
            context.setAttribute(ContextKeys.KEY_TYPE, Locale.FRENCH);
            context.setAttribute(ContextKeys.KEY_LABEL, new ResponseWriter() {
                @Override
                public void sendError(HttpResponse response, String message, String errorUrl) {
                    throw new AssertionError(message);
                }
            });
        };
    }

    /** The player's POI module: no provider of its own, the portal's session serves the items. */
    public static PoiModule pois() {
        return new PoiModule() {
            @Override
            public BrokerFactory createProvider(PortalContext context) {
                return null;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        Logger.setInstance(new DefaultLogger(false));
        new SyncParser();
        final ApplicationPaths paths = GeoTimePOIFinderTest.content(tmp);
        base = new File(paths.getBaseDir());
        properties.setProperty("catIdsToAvoidTooltipOnMap", "44");
        properties.setProperty("catIdsToAvoidTooltipOnAR", "42");
        final Settings2 settings = (Settings2) proxy(Settings2.class, (p, method, args) -> {
            switch (method.getName()) {
            case "getProperty": return properties.getProperty((String) args[0]);
            case "isPropertyTrue": return false;
            default: return null;
            }
        });
        portal = new DefaultSession(location);
        portal.load(new HashMap(properties), "chantilly",
                new FileInputStream(paths.getInternalDir() + "/FR/pois/belrirel/LocalCriteria.xml"), "FR",
                paths.getPropertiesFile());
        portal.setGeoTransformers(new SphericalMercatorTransformer(), new MercatorGeoTransformer());
        portal.setAttribute(ContextKeys.KEY_APP_PATHS, paths);
        portal.setAttribute(ContextKeys.KEY_SETTINGS, settings);
        ServerConfig config = HttpServerTest.config("cm.svg", MvdRequestHandler.class.getName(), "tt.txt",
                DistanceTooltips.class.getName());
        // the map's listeners, in the player's order
        List listeners = ((WebAppConfig) config.body).listeners;
        listeners.add(new CartoParametrizer());
        listeners.add(pois());
        listeners.add(new SessionInitializer());
        listeners.add(new PlayerBootstrap() {
            @Override
            public Resolver createResolver() {
                return new MapPage(true);
            }
        });
        listeners.add(new CartoInit());
        server = new HttpServer(config, new ContextListener[] {portalSetup(portal)});
        server.start();
        // as the player's bridge does once the server answers
        portal.init();
    }

    String load(String url) {
        final String[] text = new String[1];
        server.loadSvg("/app/" + url, body -> text[0] = body);
        return text[0];
    }

    Map pages() {
        return (Map) server.getContext().getAttribute(ContextKeys.KEY_PAGE);
    }

    /** A map view of the given layers between the "cf" markers, stored under its id. */
    String store(String id, Layer... layers) {
        Layer[] slots = new Layer[layers.length + 2];
        slots[0] = new GroupTag.ElementStartMarker("cf");
        System.arraycopy(layers, 0, slots, 1, layers.length);
        slots[slots.length - 1] = new GroupTag.ElementEndMarker("cf");
        pages().put(id, new TileLayout(new ExplicitCenter(0, 0), null, slots, 0, 0, false));
        return id;
    }

    @Test
    public void theCartoSetUpReadsTheTilesAndBoundsTheMapByItsItems() throws Exception {
        AppContext context = server.getContext();
        GeoPoint[] levels = (GeoPoint[]) context.getAttribute(ContextKeys.KEY_LIMIT);
        assertEquals(2, levels.length);
        assertEquals(5.0, levels[0].getX(), 0);
        assertEquals(10.0, levels[1].getX(), 0);
        // the items' union: the church's area and the mill
        Box bounds = (Box) context.getAttribute(PortalKeys.boundsKey);
        assertEquals(274567f, bounds.getMinX(), 0);
        assertEquals(6307843f, bounds.getMaxY(), 0);
        Properties written = new Properties();
        written.load(new FileInputStream(new File(base, "conf/cartoConf.properties")));
        assertEquals("275961.0", written.getProperty("maxX"));
        assertEquals("poi.png,24,24", written.getProperty("icon.default"));
        // the map opens on the configured centre, at the coarsest level once the player set it up
        TileLayout.View view = ((TileLayout) pages().get(ContextKeys.KEY_FILTER)).getViewConfig();
        assertEquals(275200.0, view.getCenter().getX(), 0);
        assertEquals(10.0, view.getLevel().getX(), 0);
        assertTrue(context.getAttribute(SessionKeys.STATE_KEY) instanceof RouteContext);
    }

    @Test
    public void theMapSvgPlacesTheItemsFromTheirCoordinates() {
        String svg = load("cm.svg?MVD_ID=" + store("items", new NamedLayer("42-moulin"), new NamedLayer("44-eglise"),
                new NamedLayer("46-circuit")));
        // the mill: a route stop's small symbol, centred on the point, y turned down
        assertTrue(svg, svg.contains("<g id=\"cf\"><a xlink:href='tt:42-moulin' cam:nb='0'>"
                + "<use x='275955' y='-6307849' xlink:href='#42'/></a>"));
        // the church's area, without a tooltip (catIdsToAvoidTooltipOnMap)
        assertTrue(svg, svg.contains("<polygon fill='#d7ccc8' fill-opacity='0.6' stroke='#6d4c41' stroke-width='2'"
                + " points='274567,-6306609 274617,-6306609 274617,-6306659 274567,-6306659 274567,-6306609'/>"));
        assertFalse(svg, svg.contains("tt:44-eglise"));
        // the circuit's line
        assertTrue(svg, svg.contains("<a xlink:href='ttroute:46-circuit' cam:nb='0'><g><polyline fill='none' stroke='#b60000'"
                + " stroke-width='4' stroke-opacity='1' points='274592,-6306634 274800,-6306900 274981,-6307213"
                + " 275400,-6307500 275961,-6307843 '/></g></a>"));
        // highlighted: the mill gets its category's symbol and a ring
        ((TileLayout) pages().get("items")).setProperty(NamedLayer.ROUTE_ID_KEY, "42-moulin");
        svg = load("cm.svg?MVD_ID=items");
        assertTrue(svg, svg.matches(".*<circle id='\\d+' r='24' .*<use x='275961' y='-6307843' xlink:href='#\\d+'/>"
                + "<a xlink:href='tt:42-moulin' cam:nb='0'><use x='275949' y='-6307855' xlink:href='#42'/></a>.*"));
    }

    @Test
    public void theArLayerAvoidsTooltipsOfItsOwnCategories() {
        String svg = load("cm.svg?MVD_ID=" + store("ar", new NamedLayer("42-moulin"), new NamedLayer("44-eglise"))
                + "&" + Layer.OPTIONS_KEY + "=" + Layer.ID_KEY);
        assertFalse(svg, svg.contains("tt:42-moulin"));
        assertTrue(svg, svg.contains("<a xlink:href='tt:44-eglise' cam:nb='0'><polygon"));
    }

    @Test
    public void aTooltipGivesTheNameAndWhereItIsAndTheDistanceOnceTheUserIsKnown() {
        assertEquals("\u00A4Le moulin\u00A4275961.0\u00A46307843.0" + System.lineSeparator(), load("tt.txt?id=42-moulin&nb=0"));
        // a line's tooltip is placed where the map was tapped
        assertEquals("\u00A4Le circuit du patrimoine\u00A4274800.0\u00A46306900.0" + System.lineSeparator(),
                load("tt.txt?id=46-circuit&nb=0&interfaceCoords=274800::6306900"));
        assertEquals("\u00A4...\u00A40.0\u00A40.0" + System.lineSeparator(), load("tt.txt?id=42-absent"));
        user = new GPSPosition(274981, 6307213);
        assertEquals("\u00A4Le moulin (761 m)\u00A4275961.0\u00A46307843.0" + System.lineSeparator(),
                load("tt.txt?id=42-moulin&nb=0"));
    }

    @Test
    public void theRouteContextPutsARouteAtTheFirstFreeSlotsAndAPointAtTheLast() {
        RouteContext state = (RouteContext) server.getContext().getAttribute(SessionKeys.STATE_KEY);
        Layer[] route = state.buildTileLayouts("46-circuit", false, 1, true, false, 0, portal).getLayerConfig().getLayers();
        assertEquals("ifoi", route[1].getLayerType());
        assertEquals("46-circuit", ((NamedLayer) route[2]).getLabel());
        assertTrue(route[3] instanceof GroupTag.ElementEndMarker);
        TileLayout point = state.buildTileLayouts("42-moulin", false, 1, false, true, 0, portal);
        Layer[] slots = point.getLayerConfig().getLayers();
        assertTrue(slots[18] instanceof GroupTag.ElementStartMarker);
        assertEquals("42-moulin", ((NamedLayer) slots[19]).getLabel());
        assertTrue(slots[20] instanceof GroupTag.ElementEndMarker);
        assertNull(slots[1]);
        assertEquals("42-moulin", point.getData().get(NamedLayer.SKIP_KEY));
        assertNull(point.getData().get(NamedLayer.ROUTE_ID_KEY));
    }

    @Test
    public void theRendererIsChosenByTheGeometryType() throws Exception {
        RendererSelector selector = (RendererSelector) server.getContext().getAttribute(ContextKeys.KEY_ICON);
        Broker broker = portal.getSession();
        assertTrue(selector instanceof PoiRouteLayer);
        assertTrue(selector.rowRendererFor(broker.lookup("42-moulin")) instanceof PointRenderer);
        assertTrue(selector.rowRendererFor(broker.lookup("46-circuit")) instanceof RouteRenderer);
        assertTrue(selector.rowRendererFor(broker.lookup("44-eglise")) instanceof PolygonRenderer);
        RowRenderer own = new PolylineRenderer(null, null, portal, null);
        selector.brokerMap = new util.BrokerMap();
        selector.brokerMap.put(46, own);
        assertEquals(own, selector.rowRendererFor(broker.lookup("46-circuit")));
    }

    @Test
    public void aRouteIsHighlightedByABoxWhenTheMapIsFarOut() throws Exception {
        Tree route = portal.getSession().lookup("46-circuit");
        RouteRenderer renderer = new RouteRenderer(null, null, portal,
                (Settings2) portal.getAttribute(ContextKeys.KEY_SETTINGS));
        Map options = new HashMap();
        options.put(NamedLayer.ROUTE_ID_KEY, "46-circuit");
        StringBuffer svg = new StringBuffer();
        Viewport far = new Viewport(new ExplicitCenter(275000, 6307000), new SimpleGeoPoint(20, -20), 400, 400, false);
        renderer.renderRow(route, 46, svg, far, new ValueList(new Object[] {options}));
        assertTrue(svg.toString(), svg.toString().startsWith("<g><rect x='175' y='153' width='78' height='70'"));
        assertTrue(svg.toString(), svg.toString().contains("stroke-width='1.5'"));
    }
}
