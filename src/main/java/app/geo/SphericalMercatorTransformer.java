package app.geo;

import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

public class SphericalMercatorTransformer implements IGPSPositionGeoTransformer {

	@Override
	public String to() {
		return "SphericalMercator";
	}

	@Override
	public void transform(GPSPosition pt) {
		// metres per degree of longitude at the equator
		double x = pt.x * 111319.49079327358;
		double r = Math.toRadians(pt.y);
		// equatorial earth radius in metres
		double y = Math.log(Math.tan(r) + (1. / Math.cos(r))) * 6.378137000000001E06;
		// Floats near 2e7 metres step by 2 metres, so precision is lost here.
		pt.x = (float)x;
		pt.y = (float)y;
	}

}
