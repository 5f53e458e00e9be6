/*
 * Renders a list of route entries from the route item's ListQuery, skipping hidden routes and
 * adding a distance label when a fresh position is available. A distance calculator is set up once
 * from the current position and reused for every entry, and -1 marks "no distance" between
 * getDistanceFromPosition and formatDistanceLabel. asQuizInfo wraps a Tree request into the
 * RouteItem consumed by buildItems, and the list title is an element key of the tree.
 */
package app.destination;

import app.broker.Broker;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.portal.userlocator.IPosition;
import request.Request;
import app.location2.LocationSource;
import app.geometry.ShapeDistanceCalculator;
import app.layout.Layout;
import location.Track;
import app.slideshow.model.ObjectList;
import app.portal.PortalContext;
import query.ListQuery;
import tree.BooleanElement;
import tree.Element;
import tree.ElementLookup;
import tree.Style;
import tree.Tree;
import app.web.Localizer;

import java.util.LinkedList;
import java.util.List;

public class RouteListItems extends ListPageRenderer {

	@Override
	public List<ListEntry> buildItems(PoiHelper.RouteItem item, ObjectList context) {
	    
        PortalContext portal;
        portal = context.findInstance(PortalContext.class);
		LocationSource locationSource;
		locationSource = (LocationSource)portal.getRequestStore();
        Broker broker;
        broker = portal.getSession();

		// Distances are computed only when the location source exists and reports fresh data; with
		// an empty track the calculator stays null as well.
		boolean hasGeoloc = locationSource != null && locationSource.isFresh();
		ShapeDistanceCalculator distanceCalculator = null;
		if (hasGeoloc)
		{
		    Track positionsList = locationSource.getTrack(1);
		    if (positionsList.size() > 0)
		    {
		        IPosition position = positionsList.getCurrentPosition();
		        distanceCalculator = new ShapeDistanceCalculator();
		        // A circle centered on the current position with an unbounded radius, so every
		        // visible item gets a distance.
		        distanceCalculator.setCircle(position.getCenterX(), position.getCenterY(), Float.MAX_VALUE);
		    }
		}

		List<ListEntry> entries = new LinkedList<ListEntry>();
		
        for (int i = 0; i < item.position.size(); i++)
        {
            Tree tree = item.position.get(i);
            
            Style style = tree.getStyle();
            String targetId = tree.getId();
            
            // Hidden routes are skipped before any link, icon or distance work.
            if (isHiddenRoute(tree, broker, context))
                continue;
            
            String targetUrl = buildInfoLink(style, item.position.getQueryId(), context);
            
            boolean useSelectedIcon = isCurrentItem(style, context);           
            IconResult iconResult = getIcon(tree, useSelectedIcon, context);
            String icon = iconResult.url;
            boolean defaultIcon = iconResult.defaultIcon;
            
            String labelToDisplay = getItemName(style, context);
            
            // Returns -1 when there is no calculator or the style is not visible, which
            // formatDistanceLabel turns into an empty label.
            float distance = getDistanceFromPosition(style, distanceCalculator, broker);
            String distanceToDisplay = formatDistanceLabel(distance);
            
            entries.add(new ListEntry(targetId, targetUrl, useSelectedIcon, icon, defaultIcon, labelToDisplay, distanceToDisplay));
        }
        
		return entries;
	}
	
	public float getDistanceFromPosition(Style style, ShapeDistanceCalculator distanceCalculator, Broker broker) {
	    float distance = -1;
	    boolean wantDistance = distanceCalculator != null;
	    if (wantDistance && style.isVisible())
	        distance = distanceCalculator.computeDistance(style, broker);
	    
	    return distance;
	}
	
	public String formatDistanceLabel(float distance) {
        String distanceToDisplay = "";
	    // Any value other than -1 gets the translated "A" prefix, e.g. "A 1.5 km"; zero or other
	    // negatives still pass this test and give only the prefix and a space.
	    if (distance != -1.0f)
            distanceToDisplay = Localizer.translate("A") + " " + PoiHelper.formatDistance(distance);
	    
	    return distanceToDisplay;
	}
	
	public final boolean isHiddenRoute(Tree tree, Broker broker, ObjectList context) {
		// The downloaded-routes list entry is hidden when nothing is downloaded; otherwise it
		// falls through to the type check. Needs an IRoutesDownloadManager in context.
		if (tree.getId().equals("20-downloadedrouteslist")) {
            IRoutesDownloadManager dlManager = context.findInstance(IRoutesDownloadManager.class);

        	String[] ids = dlManager.getDownloadedRouteIds();
            if (ids == null || ids.length == 0)
                return true;
		}
		
        /*
         * Type 80: hidden when its boolean element 5 is false.
         */
        Layout layout;
        layout = broker.getLayouts().layoutFor(tree.getLevel());
        int[] keys = layout.getKeys();
        // The layout is chosen by the tree's level; a layout without keys never hides the tree.
        if (keys == null || keys.length == 0)
            return false;
        int type = keys[0];
        if (type == 80) {
            Element pub;
            pub = ElementLookup.findElementAt(tree, layout, type, 5);
            // A missing element 5 leaves the route visible; when present, it must be a
            // BooleanElement for the cast to succeed.
            if (pub != null) {
                boolean visite = ((BooleanElement)pub).getValue();
                return !visite;
            }
        }
        
        return false;
	}

	@Override
	public PoiHelper.RouteItem asQuizInfo(Request request, ObjectList context) {
        Tree tree = (Tree) request;

        Broker broker = context.findInstance(PortalContext.class).getSession();
        
        // The list comes from attribute 1 of the tree and the primary and secondary links from
        // child nodes 1 and 2; no thumbnail is set.
        return new PoiHelper.RouteItem(tree.getName(), new ListQuery(tree.getId(), tree.getAttribute(1), broker), tree.getRouteId(), tree.getChildNode(1), tree.getChildNode(2), null);
	}
	
	@Override
	public String getListTitle(Request request, ObjectList context) {
		Tree tree = (Tree) request;

		Layout layout = context.findInstance(Layout.class);
		// The title is the key of element 1 under type 50 in the context's layout.
		String address = ElementLookup.findElementKeyAt(tree, layout, 50, 1);
		return address;
	}
}
