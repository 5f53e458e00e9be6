package app.geo;

import static org.junit.Assert.assertEquals;

import com.briravio.portal.userlocator.gps.GPSPosition;
import org.junit.Test;

public class MercatorTransformersTest {

    @Test
    public void aGpsFixGoesToMercatorMetresAndBack() {
        GPSPosition fix = new GPSPosition();
        fix.a(2.4862f, 49.1939f, 60f, "101500", 5f);

        new SphericalMercatorTransformer().transform(fix);
        assertEquals(276762.5, fix.getCenterX(), 0.5);
        assertEquals(6307826.4, fix.getCenterY(), 0.5);

        double[] lonLat = new MercatorGeoTransformer().transform(fix.x, fix.y, fix.getZ());
        assertEquals(2.4862, lonLat[0], 1e-5);
        assertEquals(49.1939, lonLat[1], 1e-5);
        assertEquals(60, lonLat[2], 0);
    }
}
