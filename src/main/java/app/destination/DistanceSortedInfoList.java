/*
 * Builds list entries for a route item's positions, optionally labelled with and ordered by
 * distance from the user, when the portal property "triDestinationsParDistance" equals "1". A
 * distance calculator is centred on the current track position only when the request store holds a
 * fresh location whose track is not empty. Otherwise every distance is -1 and its label is empty.
 * Entries are kept in a map by id and emitted in the id order from sortByServerOrder in distance
 * mode, or from loadOrCreateShuffledOrder otherwise.
 */
package app.destination;

import app.broker.Broker;
import app.geometry.ShapeDistanceCalculator;
import app.location2.LocationSource;
import app.portal.PortalContext;
import query.ListQuery;
import app.slideshow.model.ObjectList;
import app.web.Localizer;
import com.briravio.portal.userlocator.IPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import location.Track;
import tree.Style;
import tree.Tree;

public abstract class DistanceSortedInfoList extends InfoListBase {
	@Override
	public List<ListEntry> buildItems(RouteItem info, ObjectList context) {		
		PortalContext pctx = context.findInstance(PortalContext.class);
		
		boolean shouldSortByDistance = pctx.matchesProperty("triDestinationsParDistance", "1");
		
		ShapeDistanceCalculator distCalculator = null;
		Broker broker = null;
		
		// Get a distance calculator if we should calculate the distance
		if (shouldSortByDistance) {
			LocationSource locSource = (LocationSource) pctx.getRequestStore();
			broker = pctx.getSession();
			// A missing request store counts as not fresh, so distCalculator stays null and every
			// item gets the -1 distance.
			boolean isFresh = (locSource == null) ? false : locSource.isFresh();

			if(isFresh) {
				Track locationTrack = locSource.getTrack(1);
				
				// With an empty track there is no current position to centre on, so the calculator
				// is left null.
				if (locationTrack.size() > 0) {
					IPosition currentPos = locationTrack.getCurrentPosition();
					distCalculator = new ShapeDistanceCalculator();
					distCalculator.setCircle(currentPos.getCenterX(), currentPos.getCenterY(), Float.MAX_VALUE);
				}
			}
		}

		Map hashedItems = new HashMap();
		ArrayList displayOrder = new ArrayList();
		ArrayList distances = new ArrayList();
		
		// Loop over the items of the list
		for (int i = 0; i < info.position.size(); i++) {
			Tree item = info.position.get(i);
			Style itemStyle = item.getStyle();			
			String id = item.getId();
			
			displayOrder.add(id);			
			String link = buildInfoLink(itemStyle, info.position.getKey(), context);
			boolean selected = isCurrentItem(itemStyle, context);
			IconResult iconResult = getIcon(item, selected, context);
			String iconUrl = iconResult.url;
			boolean defaultIcon = iconResult.defaultIcon;			
			String title = getItemName(itemStyle, context);			
			String distance = null;
			
			if (shouldSortByDistance) {
				// Yields -1 when there is no calculator or the item has no geometry, and
				// formatDistance2 turns that into an empty label.
				float dist = computeDistance(itemStyle, distCalculator, broker);
				distances.add(new Float(dist));
				
				distance = formatDistance2(dist);
			}

			// If two items share an id, the later entry replaces the earlier in the map while
			// displayOrder keeps both ids, so that entry is emitted twice.
			hashedItems.put(id, new ListEntry(id, link, selected, iconUrl, defaultIcon, title, distance));
		}

		ArrayList idOrder = new ArrayList();		
		String key = info.position.getKey();
		
		if (shouldSortByDistance) {
			sortByServerOrder(displayOrder, distances, key, context, idOrder);
		}
		else {
			loadOrCreateShuffledOrder(displayOrder, key, context, idOrder);
		}
		
		List entries = new ArrayList();
		
		// The output follows idOrder, so the ordering strategy alone decides which entries appear
		// and in what sequence.
		for (Iterator itr = idOrder.iterator(); itr.hasNext(); ) {
			String id = (String) itr.next();
			entries.add(hashedItems.get(id));
		}	
		
		return entries;
	}

	/**
	 * Returns -1 as the "unknown" marker rather than throwing, so items without geometry still get
	 * a row.
	 */
	public float computeDistance(Style itemStyle, ShapeDistanceCalculator distCalculator, Broker broker) {
		if (distCalculator != null && itemStyle.hasGeometry()) {
			return distCalculator.computeDistance(itemStyle, broker);
		}
		
		return -1.0f;
	}

	/**
	 * Wraps the node's name, label and child nodes 1 and 2 in a RouteItem whose query lists the
	 * node's id and attribute 1 through the session broker.
	 */
	public PoiHelper.RouteItem createQuizInfo(Tree item, ObjectList context) {
		PortalContext pctx = context.findInstance(PortalContext.class);
		Broker broker = pctx.getSession();
		
		RouteItem info = new RouteItem(item.getName(),
									   new ListQuery(item.getId(), item.getAttribute(1), broker), 
									   item.getLabel(), item.getChildNode(1), item.getChildNode(2), 
									   null);
		
		return info;
	}
	
	/**
	 * Compares against the -1 marker, so an item without a usable distance shows "" rather than a
	 * formatted number. Any other value gets the translated "A" prefix, a space and PoiHelper's
	 * formatting.
	 */
	public String formatDistance2(float distance) {
		if (distance != -1) {
			return Localizer.translate("A") + " " + PoiHelper.formatDistance(distance);			
		}
		else {
			return "";
		}
	}
}
