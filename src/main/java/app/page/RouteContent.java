/*
 * Reads route attributes of a POI through ElementLookup under key 80 with a different sub-index
 * for each attribute: duration 1, distance 2, description 4, title 5, flag 6 and name 7. It
 * formats distance and duration as short text and emits JavaScript snippets for route selection
 * and route downloads. getTransformedPosition passes the POI's point, or the first vertex of its
 * line, through the portal's geo transformer. routeFilter drops POIs by the code of their level's
 * parent.
 */
package app.page;

import app.broker.Broker;
import app.history.HistoryStore;
import app.layout.Layout;
import app.portal.PortalContext;
import app.slideshow.model.ObjectList;
import app.web.Localizer;
import com.briravio.portal.geotransform.IGeoTransformer;
import geometry.Coordinate;
import geometry.Geometry;
import geometry.LineStringGeometry;
import geometry.Point2;
import geometry.Polyline;
import query.ListQuery;
import tree.ElementLookup;
import tree.Tree;

public abstract class RouteContent extends PoiListRenderer {
	public static final ListQuery.Filter routeFilter = new ListQuery.Filter() {
		@Override
		public boolean accept(Tree poi, Broker broker) {
			// The first key of the registry parent of the POI's level decides the result: codes 90
			// and 40 are rejected and every other code is accepted.
			int code = broker.getRegistry().getParent(poi.getLevel()).getKeys()[0];
			return code != 90 && code != 40;
		}
	};


	public String getStartRouteScript(String url) {
		StringBuffer sb = new StringBuffer();
		sb.append("function camOut_startRoute() {");
		sb.append("jsGo.go('selectRoute?id="+url+"')");
		sb.append("}");
		return sb.toString();
	}

	public boolean hasRouteFlag(Tree poi, Layout layout) {
		String isRoute = ElementLookup.findElementKeyAt(poi, layout, 80, 6);
		// A missing or empty value gives false; otherwise Boolean.parseBoolean applies, so only
		// "true", in any case, gives true.
		return isRoute != null && isRoute.length() != 0 ? Boolean.parseBoolean(isRoute) : false;
	}
	public String formatDistance(String distance){
		// The input is in metres and must be numeric, or Integer.valueOf throws. "12500" gives
		// "12km500" and "3000" gives "3km". The remainder is not zero-padded, so "12050" gives
		// "12km50".
		int nbR = Integer.valueOf(distance);
		int nbK = (nbR / 1000);
		int reste = nbR - nbK*1000;
		String result = Integer.toString(nbK) + "km";
		if(reste > 0 ){
			result = result + Integer.toString(reste);
		}
		return result;
	}

	public String getDistanceText(Tree poi, Layout context) {
		String distance = ElementLookup.findElementKeyAt(poi, context, 80, 2);
		String result = null;
		// A value of "0" yields null, so callers can omit the field. A non-numeric value throws
		// NumberFormatException.
		if (distance != null && Integer.parseInt(distance) != 0) {
			result = formatDistance(distance);
		}
		return result;
	}
	public String getDownloadScript(String foiId, String url){
		StringBuffer sb = new StringBuffer();
		sb.append("function getDownloadProgressInPercentRouteContent() {");
		sb.append("return routesDownloadManager.getDownloadProgressPercent('"+foiId+"');");
		sb.append("}");

		sb.append("function getDownloadProgressInMoRouteContent() {");
		sb.append("return routesDownloadManager.getDownloadProgressMega('"+foiId+"');");
		sb.append("}");

		sb.append("function startDownloadRouteContent() {");
		sb.append("routesDownloadManager.startDownload('"+foiId+"', '"+url+"');");
		sb.append("}");

		sb.append("function isRouteDownloaded() {");
		sb.append("return routesDownloadManager.isRouteDownloaded('"+foiId+"');");
		sb.append("}");

		sb.append("function refreshPage() {");
		// Appending the current time makes each generated refresh URL differ from the previous
		// one.
		sb.append("javascript:jsGo.go('getInfoFoi?id="+foiId+"&TS=" +System.currentTimeMillis() + "&"+ HistoryStore.HOST_PARAM+"')");
		sb.append("}");

		return sb.toString();
	}
	public String getDurationText(Tree poi, Layout context) {
		String result = null;
		int duration = getRouteDuration(poi, context);
		// A missing duration reads as 0 in getRouteDuration, so it also yields null here.
		if (duration != 0) {
			result = formatDuration(duration);
		}
		return result;
	}

	public final String formatDuration(int duration) {
		// The input is in minutes: 135 gives "2h15", 120 gives "2h" and 65 gives "1h5", since the
		// minutes are not zero-padded.
		int hour = (duration / 60);
		int reste = duration - hour*60;
		String result = Integer.toString(hour) + "h";
		if(reste > 0){
			result +=Integer.toString(reste);
		}
		return result;
	}

	public String getRouteName(Tree poi, Layout context) {
		String lib = ElementLookup.findElementKeyAt(poi, context, 80, 7);
		// An empty or missing name falls back to the localized "route.yaller" text.
		return lib != null && lib.length() != 0 ? lib : Localizer.translate("route.yaller");
	}

	public double[] getTransformedPosition(Tree poi, ObjectList context) {
		PortalContext portalContext = context.findInstance(PortalContext.class);
		IGeoTransformer geoTransformer = portalContext.getGeoTransformer();
		if (geoTransformer == null) {
			return null;
		}
		double x, y;
		float z;

		Geometry geoem = poi.getProperties();
		// A point uses its own coordinate and a line uses its first vertex. An empty line, any
		// other geometry or a missing transformer gives null.
		if (geoem != null && geoem instanceof Point2) {
			Coordinate p2 = (Point2) geoem;
			x = p2.getX();
			y = p2.getY();
			z = p2.getZ();
		} else if (geoem != null && geoem instanceof LineStringGeometry) {
			Polyline line = (LineStringGeometry) geoem;
			if (line.size() == 0) {
				return null;
			}
			x = line.getXAt(0);
			y = line.getYAt(0);
			z = line.getZAt(0);
		} else {
			return null;
		}
		return geoTransformer.transform(x, y, z);
	}

	public final int getRouteDuration(Tree poi, Layout context) {
		String duration = ElementLookup.findElementKeyAt(poi, context, 80, 1);
		// A missing value counts as 0, while a non-numeric value throws NumberFormatException.
		return duration == null ? 0 : Integer.parseInt(duration);
	}

	public String getRouteTitle(Tree poi, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		String title = ElementLookup.findElementKeyAt(poi, layout, 80, 5);
		return title;
	}
	public String getRouteDescription(Tree poi, Layout context) {
		String desc = ElementLookup.findElementKeyAt(poi, context, 80, 4);
		// An empty description is turned into null, so callers only need to test for null.
		if (desc != null && desc.length() != 0) {
			return desc;
		}
		return null;
	}

}
