package app.geometry;

import static org.junit.Assert.assertEquals;

import app.belrirel.xml.BelrirelReaderTest;
import app.broker.BrokerApi;
import app.filter.QueryPlan;
import app.layout.Element;
import app.model.NodeTree;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import tree.Style;
import tree.Tree;

public class ShapeDistanceCalculatorTest {

    final Map<String, Tree> items = new HashMap<>();

    final BrokerApi broker = new BrokerApi() {
        public Tree lookup(String id) { return items.get(id); }
        public NodeTree query(QueryPlan queryPlan) { return null; }
        public Style fetch(String remoteRef) { return null; }
        public Element getRegistry() { return null; }
    };

    Style item(String fid, String footprint) throws Exception {
        Tree tree = BelrirelReaderTest.load(BelrirelReaderTest.withFootprint(footprint).replace("12-mill", fid));
        items.put(fid, tree);
        return tree.getStyle();
    }

    float distance(Style item, float x, float y, float radius) {
        ShapeDistanceCalculator calculator = new ShapeDistanceCalculator();
        calculator.setCircle(x, y, radius);
        return calculator.computeDistance(item, broker);
    }

    @Test
    public void distanceFromAPositionToAPointALineAndAPolygonItem() throws Exception {
        Style point = item("1-point", "<Point><coordinates>3.5,4.5</coordinates></Point>");
        Style line = item("1-line", "<LineString><coordinates>0,0 10,0 10,10</coordinates></LineString>");
        Style polygon = item("1-area", "<Polygon><outerBoundaryIs><LinearRing><coordinates>0,0 20,0 20,20 0,20 0,0"
                + "</coordinates></LinearRing></outerBoundaryIs><innerBoundaryIs><LinearRing><coordinates>"
                + "10,10 16,10 16,16 10,16 10,10</coordinates></LinearRing></innerBoundaryIs></Polygon>");

        assertEquals(5f, distance(point, 0.5f, 0.5f, 10), 1e-5f);
        assertEquals(3f, distance(line, 10, 3, 5), 1e-5f);
        // inside the polygon, inside its hole (nearest hole vertex), outside it (nearest vertex)
        assertEquals(0f, distance(polygon, 5, 5, 30), 0f);
        assertEquals(4.2426f, distance(polygon, 13, 13, 30), 1e-4f);
        assertEquals(7.0711f, distance(polygon, 25, 5, 30), 1e-4f);
    }

    @Test
    public void anItemBeyondTheRadiusGivesMinusOne() throws Exception {
        assertEquals(-1f, distance(item("1-point", "<Point><coordinates>3.5,4.5</coordinates></Point>"), 0.5f, 0.5f, 4), 0f);
        assertEquals(-1f, distance(item("1-line", "<LineString><coordinates>0,0 10,0</coordinates></LineString>"),
                5, 20, 5), 0f);
        assertEquals(-1f, distance(item("1-area", "<Polygon><outerBoundaryIs><LinearRing><coordinates>0,0 20,0 20,20 0,0"
                + "</coordinates></LinearRing></outerBoundaryIs></Polygon>"), 25, 5, 3), 0f);
    }
}
