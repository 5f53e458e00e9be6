package app.mapview.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.broker.Broker;
import app.container.AppContext;
import app.geo2.GeoPoint;
import app.geo2.SimpleGeoPoint;
import app.markup.GroupTag;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.ValueList;
import app.tiles.TileLayout;
import com.briravio.android.APlayer;
import com.briravio.chantillyDLFR.PlayerTest;
import java.util.HashMap;
import java.util.Map;
import layer.Layer;
import layer.NamedLayer;
import map.center.ExplicitCenter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import quasatec.PointRenderer;
import quasatec.PolygonRenderer;
import quasatec.RendererSelector;
import route.PoiRouteLayer;
import route.RouteRenderer;
import tree.Tree;
import view.Viewport;

/**
 * The server side of the map, on the content of stubs/content: the carto set-up, the map's SVG and
 * the tooltips, served by the player's server (the player started as PlayerTest starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class MapServerTest {

    AppContext context;
    PortalContext portal;

    @Before
    public void setUp() throws Exception {
        PlayerTest.start();
        context = APlayer.resourceLoader.getContext();
        portal = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
    }

    String load(String url) {
        final String[] text = new String[1];
        APlayer.resourceLoader.loadSvg(APlayer.subscription.getBaseUrl() + url, body -> text[0] = body);
        return text[0];
    }

    Map pages() {
        return (Map) context.getAttribute(ContextKeys.KEY_PAGE);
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
    public void theCartoSetUpReadsTheTilesAndOpensTheMapOnItsCentre() throws Exception {
        GeoPoint[] levels = (GeoPoint[]) context.getAttribute(ContextKeys.KEY_LIMIT);
        assertEquals(2, levels.length);
        assertEquals(5.0, levels[0].getX(), 0);
        assertEquals(10.0, levels[1].getX(), 0);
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
        // the church's area
        assertTrue(svg, svg.contains("<polygon fill='#d7ccc8' fill-opacity='0.6' stroke='#6d4c41' stroke-width='2'"
                + " points='274567,-6306609 274617,-6306609 274617,-6306659 274567,-6306659 274567,-6306609'/>"));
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
    public void aTooltipGivesTheNameAndWhereItIs() {
        // a line's tooltip is placed where the map was tapped
        assertEquals("\u00A4Le circuit du patrimoine\u00A4274800.0\u00A46306900.0" + System.lineSeparator(),
                load("tt.txt?id=46-circuit&nb=0&interfaceCoords=274800::6306900"));
        assertEquals("\u00A4...\u00A40.0\u00A40.0" + System.lineSeparator(), load("tt.txt?id=42-absent"));
    }

    @Test
    public void theRouteContextPutsARouteAtTheFirstFreeSlotsAndAPointAtTheLast() {
        RouteContext state = (RouteContext) context.getAttribute(SessionKeys.STATE_KEY);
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
        RendererSelector selector = (RendererSelector) context.getAttribute(ContextKeys.KEY_ICON);
        Broker broker = portal.getSession();
        assertTrue(selector instanceof PoiRouteLayer);
        assertTrue(selector.rowRendererFor(broker.lookup("42-moulin")) instanceof PointRenderer);
        assertTrue(selector.rowRendererFor(broker.lookup("46-circuit")) instanceof RouteRenderer);
        assertTrue(selector.rowRendererFor(broker.lookup("44-eglise")) instanceof PolygonRenderer);
    }

    @Test
    public void aRouteIsHighlightedByABoxWhenTheMapIsFarOut() throws Exception {
        Tree route = portal.getSession().lookup("46-circuit");
        RouteRenderer renderer = (RouteRenderer) ((RendererSelector) context.getAttribute(ContextKeys.KEY_ICON)).rowRendererFor(route);
        Map options = new HashMap();
        options.put(NamedLayer.ROUTE_ID_KEY, "46-circuit");
        StringBuffer svg = new StringBuffer();
        Viewport far = new Viewport(new ExplicitCenter(275000, 6307000), new SimpleGeoPoint(20, -20), 400, 400, false);
        renderer.renderRow(route, 46, svg, far, new ValueList(new Object[] {options}));
        assertTrue(svg.toString(), svg.toString().contains("<g><rect x='175' y='153' width='78' height='70'"));
        assertTrue(svg.toString(), svg.toString().contains("stroke-width='1.5'"));
    }
}
