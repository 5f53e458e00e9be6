/*
 * Renders a list page from the route item's ListQuery. Each tree becomes an entry with its id, an
 * info link built against the query id, a non-selected icon and its display name, and no distance
 * label. The list title is the email read from the query's own tree through PoiHelper.getEmail.
 */
package app.destination;

import app.broker.BrokerException;
import app.broker.BrokerApi;
import request.Request;
import app.slideshow.model.ObjectList;
import app.portal.PortalContext;
import tree.Style;
import tree.Tree;

import java.util.LinkedList;
import java.util.List;

public class PoiListItems extends ListPageRenderer {

	@Override
	public List<ListEntry> buildItems(PoiHelper.RouteItem item, ObjectList context) {
		List<ListEntry> entries = new LinkedList<ListEntry>();
		
        for (int i = 0; i < item.position.size(); i++) {
            Tree tree = item.position.get(i);
            Style style = tree.getStyle();
            String targetId = tree.getId();
            String targetUrl = buildInfoLink(style, item.position.getQueryId(), context);
            IconResult iconResult = getIcon(tree, false, context);
            String icon = iconResult.url;
            boolean defaultIcon = iconResult.defaultIcon;
            String labelToDisplay = getItemName(style, context);
            
            entries.add(new ListEntry(targetId, targetUrl, false, icon, defaultIcon, labelToDisplay, null));
        }
        
		return entries;
	}
	
	@Override
	public String getListTitle(Request request, ObjectList context) {
        PoiHelper.RouteItem item = asQuizInfo(request, context);

		// The category found in context decides which element holds the email: 3 for OTHER_POIS, 6
		// otherwise.
		PoiHelper.PoiCategory category = context.findInstance(PoiHelper.PoiCategory.class);

		PortalContext portal = context.findInstance(PortalContext.class);
		BrokerApi broker = portal.getSession();
		Tree tree = null;
		try {
			tree = broker.lookup(item.position.getQueryId());
			
		} catch (BrokerException e) { }
		
		String emailToDisplay = PoiHelper.getEmail(tree, category);
		return emailToDisplay;
	}

}
