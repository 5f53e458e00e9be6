/*
 * Builds list entries for a route item's positions, skipping nodes whose layout marks them hidden,
 * and orders the rest by the persisted shuffle from loadOrCreateShuffledOrder. No distance is
 * computed, so each entry's distance is null. Visibility is read through the session broker's
 * layout registry for the node's level.
 */
package app.destination;

import app.broker.Broker;
import app.layout.Layout;
import app.portal.PortalContext;
import query.ListQuery;
import app.slideshow.model.ObjectList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import tree.BooleanElement;
import tree.Element;
import tree.ElementLookup;
import tree.Style;
import tree.Tree;

public abstract class FilteredInfoList extends InfoListBase {
	@Override
	public List<ListEntry> buildItems(RouteItem info, ObjectList context) {		
		PortalContext pctx = context.findInstance(PortalContext.class);
		Broker broker = pctx.getSession();

		Map hashedItems = new HashMap();
		ArrayList displayOrder = new ArrayList();

		// Loop over the items of the list
		for (int i = 0; i < info.position.size(); i++) {
			Tree item = info.position.get(i);

			// Hidden items never reach displayOrder, so toggling an item's visibility changes the
			// count and makes the stored shuffle for this key get discarded and rebuilt.
			if (isExcluded(item, broker, context)) {
				continue;
			}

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

			hashedItems.put(id, new ListEntry(id, link, selected, iconUrl, defaultIcon, title, distance));
		}

		ArrayList idOrder = new ArrayList();
		String key = info.position.getKey();

		// Unlike the distance list, there is no location-based mode here. The order is always the
		// stored or newly shuffled one.
		loadOrCreateShuffledOrder(displayOrder, key, context, idOrder);

		List entries = new ArrayList();

		for (Iterator itr = idOrder.iterator(); itr.hasNext(); ) {
			String id = (String) itr.next();
			entries.add(hashedItems.get(id));
		}

		return entries;
	}

	/**
	 * Hides a node only when its layout's first key is 80 and the element at key 80, slot 5 exists
	 * and holds false. A layout with no keys, another first key, or a missing element leaves the
	 * node visible.
	 */
	public final boolean isExcluded(Tree node, Broker broker, ObjectList context) {
		Layout layout = broker.getLayoutRegistry().getLayout(node.getLevel());
		
		int[] keys = layout.getKeys();
		
		if ((keys == null) || (keys.length == 0)) {
			return false;
		}

		int colKey = keys[0];
		
		if (colKey == 80) {
			Element visibleItemsElem =  ElementLookup.findElementAt(node, layout, colKey, 5);
			// Example: with first key 80, a BooleanElement holding true or no element at all gives
			// false (shown), while one holding false gives true (excluded).
			return (visibleItemsElem == null || ((BooleanElement) visibleItemsElem).getValue())? false : true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Builds the same RouteItem as the distance list does: name, label, child nodes 1 and 2, and a
	 * query over the node id and attribute 1.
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
}
