package app.belrirel.xml;

import static org.junit.Assert.assertEquals;

import geo.shape.MultiPoint;
import geo.shape.MultiPolygon;
import geo.shape.Polygon;
import geometry.BoundingBox;
import geometry.Geometry;
import org.junit.Test;

public class FootprintTest {

    static Ifoi item(String footprint) throws Exception {
        return (Ifoi) BelrirelReaderTest.load(BelrirelReaderTest.withFootprint(footprint));
    }

    static String ring(String coords) {
        return "<LinearRing><coordinates>" + coords + "</coordinates></LinearRing>";
    }

    static final String SQUARE = ring("0,0 10,0 10,10 0,10 0,0");
    static final String POLYGON = "<Polygon gid=\"pg\"><outerBoundaryIs>" + SQUARE + "</outerBoundaryIs>"
            + "<innerBoundaryIs>" + ring("2,2 4,2 4,4 2,2") + "</innerBoundaryIs>"
            + "<innerBoundaryIs>" + ring("6,6 8,6 8,8 6,6") + "</innerBoundaryIs></Polygon>";

    /** Loads the footprint and checks its kind and its box {minX, minY, maxX, maxY}. */
    static Geometry check(String footprint, int type, float... box) throws Exception {
        Ifoi item = item(footprint);
        Geometry g = item.getProperties();
        assertEquals(footprint, type, g.getType());
        BoundingBox b = item.getBoundingBox();
        assertEquals(footprint, box[0], b.getMinX(), 1e-4f);
        assertEquals(footprint, box[1], b.getMinY(), 1e-4f);
        assertEquals(footprint, box[2], b.getMaxX(), 1e-4f);
        assertEquals(footprint, box[3], b.getMaxY(), 1e-4f);
        return g;
    }

    @Test
    public void everyFootprintKindLoadsWithItsBoundingBox() throws Exception {
        check("<Point><coordinates>3,4</coordinates></Point>", 0, 3, 4, 3, 4);
        check("<Circle r=\"2\"><coordinates>10,20</coordinates></Circle>", 9, 8, 18, 12, 22);
        check("<Ellipse a=\"4\" b=\"1\" phi=\"0\"><coordinates>10,20</coordinates></Ellipse>", 10, 6, 19, 14, 21);
        check("<Cylinder r=\"2\" thickness=\"4\"><coordinates>10,20,5</coordinates></Cylinder>", 13, 8, 18, 12, 22);
        check("<EllipticCylinder a=\"4\" b=\"1\" phi=\"1.5707964\" thickness=\"2\"><coordinates>10,20,5</coordinates>"
                + "</EllipticCylinder>", 14, 9, 16, 11, 24);
        check("<LineString><coordinates>0,0 5,-2 3,7</coordinates></LineString>", 1, 0, -2, 5, 7);
        check(ring("1,1 4,1 4,3 1,1"), 2, 1, 1, 4, 3);
        Polygon polygon = (Polygon) check(POLYGON, 3, 0, 0, 10, 10);
        assertEquals("pg", polygon.gmlId);
        assertEquals(2, polygon.getInteriorRingCount());
        assertEquals(6f, polygon.getInteriorRing(1).getX(0), 0f);
        check("<Box><coordinates>1,2 5,8</coordinates></Box>", 4, 1, 2, 5, 8);
    }

    @Test
    public void multiFootprintsLoadEveryMemberAndJoinTheirBoxes() throws Exception {
        MultiPoint points = (MultiPoint) check("<MultiPoint><pointMember><Point><coordinates>1,1</coordinates></Point>"
                + "</pointMember><pointMember><Point><coordinates>-3,6</coordinates></Point></pointMember></MultiPoint>",
                6, -3, 1, 1, 6);
        assertEquals(-3f, points.getPoint(1).getX(), 0f);
        check("<MultiLineString><lineStringMember><LineString><coordinates>0,0 1,1</coordinates></LineString>"
                + "</lineStringMember><lineStringMember><LineString><coordinates>5,5 6,9</coordinates></LineString>"
                + "</lineStringMember></MultiLineString>", 7, 0, 0, 6, 9);
        MultiPolygon polygons = (MultiPolygon) check("<MultiPolygon><polygonMember>" + POLYGON + "</polygonMember>"
                + "<polygonMember><Polygon><outerBoundaryIs>" + ring("20,20 30,20 30,25 20,20")
                + "</outerBoundaryIs></Polygon></polygonMember></MultiPolygon>", 8, 0, 0, 30, 25);
        assertEquals(2, polygons.getPolygon(0).getInteriorRingCount());
        check("<MultiCircle><circleMember><Circle r=\"1\"><coordinates>0,0</coordinates></Circle></circleMember>"
                + "<circleMember><Circle r=\"1\"><coordinates>5,5</coordinates></Circle></circleMember></MultiCircle>",
                11, -1, -1, 6, 6);
        check("<MultiEllipse><ellipseMember><Ellipse a=\"2\" b=\"1\" phi=\"0\"><coordinates>0,0</coordinates>"
                + "</Ellipse></ellipseMember></MultiEllipse>", 12, -2, -1, 2, 1);
        check("<MultiCylinder><cylinderMember><Cylinder r=\"1\" thickness=\"2\"><coordinates>0,0,0</coordinates>"
                + "</Cylinder></cylinderMember></MultiCylinder>", 15, -1, -1, 1, 1);
        check("<MultiEllipticCylinder><ellipticCylinderMember><EllipticCylinder a=\"2\" b=\"1\" phi=\"0\" "
                + "thickness=\"2\"><coordinates>0,0,0</coordinates></EllipticCylinder></ellipticCylinderMember>"
                + "</MultiEllipticCylinder>", 16, -2, -1, 2, 1);
    }
}
