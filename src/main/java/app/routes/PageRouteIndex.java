/*
 * Builds a map from route keys to ordered POI key lists from the broker, then answers with a POI's
 * one-based position in the route named in the portal context. loadRouteIndex fills pageRoutes,
 * and findRouteIndex only reads it, so lookups made before loading return null.
 */
package app.routes;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import tree.Node;
import tree.Style;
import tree.Tree;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PageRouteIndex implements RouteIndexSource {

	/**
	 * Maps each route key to its POI keys in markup order; entries are added or replaced per key
	 * and never cleared here.
	 */
	public HashMap<String, List<String>> pageRoutes = new HashMap<String, List<String>>();
	/**
	 * Enable/disable flag.
	 */
	public boolean enabled = true;
	
	/**
	 * Rebuilds the pageRoutes map from the homepage node.
	 */
	@Override
	public void loadRouteIndex(PortalContext portalContext) {
		BrokerApi session = portalContext.getSession();
		Tree homepageNode = null;
		try {
			homepageNode = session.lookup("10-homepage"); //$NON-NLS-1$
		} catch (BrokerException be) {
			be.printStackTrace();
			// A failed homepage lookup leaves pageRoutes as it was.
			return;
		}
		Node routeData = homepageNode.getAttribute(1);
		if (routeData == null || routeData.getChildCount() <= 0) {
			return;
		}
		for (int i = 0; i < routeData.getChildCount(); i++) {
			String routeKey = routeData.getAttributeAt(i).getContent();
			try {
				Tree routeObject = session.lookup(routeKey);
				int layer = session.getRegistry().getParent(routeObject.getLevel()).getKeys()[0];
				// Only routes whose level's parent has 80 as its first registry key are indexed.
				if (layer == 80) {
					Node routeMarkupNode = routeObject.getAttribute(2);
					if (routeMarkupNode == null || routeMarkupNode.getChildCount() == 0) {
						continue;
					}
					
					List<String> poiIdList = new LinkedList<String>();
					for (int j = 0; j < routeMarkupNode.getChildCount(); j++) {
						String poiKey = routeMarkupNode.getAttributeAt(j).getContent();
						Style poi = session.fetch(poiKey);
						int layer2 = session.getRegistry().getParent(poi.getWeight()).getKeys()[0];
						// POIs whose weight's parent has 90 or 40 as its first key are left out,
						// so they take no position.
						if (layer2 != 90 && layer2 != 40) {
							poiIdList.add(poiKey);
						}
					}
					// A BrokerException on any POI of this route jumps past this put, so the whole
					// route is dropped.
					pageRoutes.put(routeKey, poiIdList);
				}
				
			} catch (BrokerException be) {
				// ignore
			}
		}
	}

	@Override
	public String findRouteIndex(String poiId, PortalContext portalContext) {
		if (!enabled) {
			return null;
		}
		String routeKey = (String)portalContext.getAttribute(PoiKeys.sourceKey);
		if (routeKey == null) {
			return null;
		}
		List<String> poiList = pageRoutes.get(routeKey);
		if (poiList == null) {
			return null;
		}
		int i = 0;
		boolean found = false;
		while (i < poiList.size() && !found) {
			found = poiId.equals(poiList.get(i));
			i++;
		}
		if (found) {
			// The counter was incremented past the match, which gives a one-based position: in [a,
			// b, c], b returns "2", and the first of any duplicates wins.
			return String.valueOf(i);
		}
		return null;
	}
}
