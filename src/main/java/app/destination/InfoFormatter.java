/*
 * Formats an itinerary node's details: duration and distance labels, and extra text read from
 * layout key 80 (slot 1 minutes, slot 2 meters, slot 4 extra). It also builds a download progress
 * label, a JavaScript snippet that delegates to routesDownloadManager, and a detail link.
 * buildItems returns an empty list, so the list-building helpers of the base class produce nothing
 * here.
 */
package app.destination;

import app.init.DistanceItem;
import app.layout.Layout;
import app.slideshow.model.ObjectList;
import java.util.ArrayList;
import java.util.List;
import tree.ElementLookup;
import tree.Style;
import tree.Tree;

public abstract class InfoFormatter extends InfoListBase {
	/**
	 * An itinerary writes its steps itself, from its step list, so it has no list entries of its
	 * own.
	 */
	@Override
	public List<ListEntry> buildItems(RouteItem info, ObjectList context) {
		return new ArrayList<ListEntry>();
	}

	/**
	 * Splits minutes into hours and remainder: 135 gives "2h15", 120 gives "2h". The remainder is
	 * not zero-padded, so 65 gives "1h5".
	 */
	public final String formatDuration(int totalMinutes) {
		int hours = totalMinutes / 60;
		int minutes = totalMinutes - (hours * 60);
		String val = Integer.toString(hours) + "h";
		
		if (minutes > 0) {
			val += Integer.toString(minutes);
		}

		return val;			
	}

	public final int getDurationMinutes(Tree infoNode, Layout layout) {
		String durationAttr = ElementLookup.findElementKeyAt(
				infoNode, layout, 80, 
				1);
		
		// A missing element means 0 minutes. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		return (durationAttr == null)? 0 : Integer.parseInt(durationAttr);
	}
	
	public String getDurationLabel(Tree infoNode, Layout layout) {		
		int totalMinutes = getDurationMinutes(infoNode, layout);
		String durationStr = null;
		
		// A zero duration gives a null label instead of "0h", so the caller can omit the field.
		if (totalMinutes != 0) {
			durationStr = formatDuration(totalMinutes);
		}
		
		return durationStr;
	}
	
	/**
	 * Splits meters into kilometres and leftover meters: 2500 gives "2km500", 3000 gives "3km",
	 * 1050 gives "1km50" with no padding.
	 */
	public String formatKilometers(String distanceAttr) {
		int total = Integer.valueOf(distanceAttr);
		int totalKilometers = total / 1000;
		int km = total - (1000 * totalKilometers);
		
		String val = Integer.toString(totalKilometers) + "km";
		
		if (km > 0) val += Integer.toString(km);
		
		return val;
	}

	public String getDistanceLabel(Tree infoNode, Layout layout) {		
		String distanceStr = null;
		String distanceAttr = ElementLookup.findElementKeyAt(
				infoNode, layout, 
				80, 2);
		
		// Both a missing element and a value of 0 meters give a null label.
		if ((distanceAttr != null) && Integer.parseInt(distanceAttr) != 0) {
			distanceStr = formatKilometers(distanceAttr);
		}
		
		return distanceStr;
	}

	public String getDownloadProgressLabel(Style infoStyle) {
		String value = null;

		if (infoStyle instanceof DistanceItem) {
			DistanceItem ds = (DistanceItem) infoStyle;

			// Both -1 and NaN mean "no distance known", so the label stays null for either.
			if ((ds.getDistance() != -1) && (!Double.isNaN(ds.getDistance()))) {
				value = formatDistance((float) ds.getDistance());
			}
		}

		return value;
	}

	/**
	 * Defines three global JavaScript functions. Two pass the id, in single quotes, to
	 * routesDownloadManager, and goToURLWhenDownloadFinished has an empty body.
	 */
	public String buildDownloadProgressScript(String id) {
		StringBuffer buf = new StringBuffer();

		buf.append("function getDownloadProgressPercent() {");
		buf.append("return routesDownloadManager.getDownloadProgressPercent('" + id + "');");
		buf.append("}");
		buf.append("function getDownloadProgressMega() {");
		buf.append("return routesDownloadManager.getDownloadProgressMega('" + id + "');");
		buf.append("}");
		buf.append("function goToURLWhenDownloadFinished() { " + "" + "}");

		return buf.toString();
	}
	
	public String getInfoExtra(Tree infoNode, Layout layout) {
		String extra = ElementLookup.findElementKeyAt(infoNode, layout, 80, 4);
		// An empty string is treated the same as a missing element and returns null.
		return (extra != null && extra.length() != 0)? extra : null;
	}
	
	public String buildDetailLink(Style itemStyle, String key) {
		String infoLink;
		
		String keyQS = (key != null)? "&from=" + key : "";
		
		// The vpos value is appended when the link runs, from currentScroll() in the page. This
		// builds the same URL as InfoListBase.buildInfoLink.
		infoLink = "javascript:jsGo.go('" + "getInfoFoi?" + "id=" + itemStyle.getId() + keyQS + 
										"&vpos=' + currentScroll())";

		return infoLink;
	}
}
