package app.tiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.geo2.GeoPoint;

/**
 * A named layer and its scales. Several scales with the same resolution are regions of one zoom
 * level.
 */
public class TileLayer {
	public TileScale[] scales;
	public String name;
	public String rootRepository;

	public TileLayer(TileScale[] scales, String name, String rootRepository) {
		this.scales = scales;
		this.name = name;
		this.rootRepository = rootRepository;
	}

	public String getName() {
		return name;
	}

	/**
	 * One resolution per zoom level, finest first.
	 */
	public GeoPoint[] getPoints() {
		List points = new ArrayList();
		next:
		for (int i = 0; i < scales.length; i++) {
			GeoPoint res = scales[i].getResolution();
			for (int j = 0; j < points.size(); j++) {
				if (res.almostEquals((GeoPoint) points.get(j))) {
					continue next;
				}
			}
			points.add(res);
		}
		Collections.sort(points);
		return (GeoPoint[]) points.toArray(new GeoPoint[points.size()]);
	}

	/**
	 * The scales of the zoom level with that resolution.
	 */
	public TileScale[] getRegions(GeoPoint resolution) {
		List regions = new ArrayList();
		for (int i = 0; i < scales.length; i++) {
			if (scales[i].getResolution().almostEquals(resolution)) {
				regions.add(scales[i]);
			}
		}
		return (TileScale[]) regions.toArray(new TileScale[regions.size()]);
	}
}
