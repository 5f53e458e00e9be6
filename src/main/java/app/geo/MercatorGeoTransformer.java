/*
 * Converts spherical Mercator metres back to longitude and latitude in degrees, passing elevation
 * through unchanged.
 */
package app.geo;

import com.briravio.portal.geotransform.IGeoTransformer;

public class MercatorGeoTransformer implements IGeoTransformer {

	public final double sinh(double lat) {
		return 0.5 * (Math.exp(lat) - Math.exp(-lat));
	}

	@Override
	public double[] transform(double x, double y, double elevation) {
		double xx = x / 2.0037508E07 * 180.0; // longitude in degrees
		// Example: y = 2.0037508E07 gives atan(sinh(pi)), about 85.05 degrees, the latitude limit
		// of the projection.
		double yy = Math.atan(sinh(y * Math.PI / 2.0037508E07)); // latitude in radians
		yy = Math.toDegrees(yy);
		return new double[] {xx, yy, elevation};
	}

}
