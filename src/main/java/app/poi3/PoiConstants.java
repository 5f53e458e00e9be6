package app.poi3;

import app.info.AppInfo;

/**
 * Holds the app-context key of the PoiPositionListener read by PoiRouteHandler.
 */
public interface PoiConstants {

	/**
	 * Context key of the POI position listener.
	 */
	public static final String poiTag = AppInfo.nextKey();
}
