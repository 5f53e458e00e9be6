package geo;

import app.shape.DistanceShape;

import com.briravio.portal.geotransform.IGeoTransformer;

/**
 * Distances on the ground, in metres, between map points: both points are turned into longitude
 * and latitude, then measured on the earth's sphere. Points beyond the circle's radius give -1.
 */
public class GeoTransformerAdapter implements DistanceShape {

    public static final double EARTH_RADIUS = 6371000d;

    public IGeoTransformer transformer;
    public double[] center;
    public float radius;

    public GeoTransformerAdapter(IGeoTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void setCircle(float x, float y, float r) {
        center = transformer.transform(x, y, 0);
        radius = r;
    }

    @Override
    public float distanceTo(float x, float y) {
        double[] point = transformer.transform(x, y, 0);
        double lat1 = Math.toRadians(center[1]);
        double lat2 = Math.toRadians(point[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(point[0] - center[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
        return distance > radius ? -1 : (float) distance;
    }
}
