/*
 * Renders the info page of one point of interest with PoiListItems. The request's "id" selects the
 * tree loaded from the session broker. The "otherInfos" parameter names a category, and that
 * category decides which description, website, address children and attribute are used.
 * buildArguments combines that category with the shared arguments.
 */
package app.pages2;

import tree.Attribute;
import tree.Tree;
import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import app.destination.PoiHelper;
import app.destination.PoiListItems;
import query.ListQuery;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.ObjectList;
import app.slideshow.model.ValueList;
import app.http.HttpRequest;

import java.util.Map;

public class PoiInfoPage extends AbstractRenderedPage {
	

	public PoiInfoPage() {
		super();
		renderer = new PoiListItems();
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public ObjectList buildArguments (HttpRequest request, AppContext container) {
		Map params=getRequestParams(request);
        String category = (String)params.get("otherInfos");
        // The same parameter is resolved again in createPageModel, so both methods see the same
        // category.
        PoiHelper.PoiCategory poiCat = PoiHelper.categoryFromName(category);
		ObjectList superParams = super.buildArguments(request, container);
		return new ValueList(new Object[]{poiCat}, superParams);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PoiHelper.RouteItem createPageModel(HttpRequest request, AppContext container) {
		PortalContext portalCtx = (PortalContext)container.getAttribute(ContextKeys.KEY_DEFAULT);
        Broker broker = portalCtx.getSession();

        Map params = getRequestParams(request);
        String id = (String)params.get("id");
        String category = (String)params.get("otherInfos");
        PoiHelper.PoiCategory poiCat = PoiHelper.categoryFromName(category);
        // Index of the tree attribute that the ListQuery receives along with the tree and the
        // broker.
        int poiCatOrder = PoiHelper.getCategoryOrder(poiCat);

        try {
        	Tree tree = broker.lookup(id);
            
            // Desc
        	String descr = PoiHelper.getDescription(tree, poiCat);
        	String website = PoiHelper.getWebsiteUrl(tree, poiCat);
        	
        	// Adresse
        	Attribute addrCity = tree.getChildNode(
        			PoiHelper.getCategoryLevel(poiCat));
        	
        	// fall back to the default child when the category one is empty
        	if(addrCity==null || addrCity.getValue() == null || addrCity.getValue().length() == 0) {
        		// A missing child, a null value or an empty string all fall back to child 1 for
        		// the city. The street below falls back to child 2 in the same way.
        		addrCity=tree.getChildNode(1);
        	}
        	Attribute addrStreet = tree.getChildNode(
        			PoiHelper.getCategoryColumn(poiCat));
        	if(addrStreet==null || addrStreet.getValue() ==  null || addrStreet.getValue().length() == 0) {
        		addrStreet=tree.getChildNode(2);
        	}
        	
        	// model 
        	return new PoiHelper.RouteItem(
        			descr, 
        			new ListQuery(tree, tree.getAttribute(poiCatOrder), broker), 
        			website, 
        			addrCity,
        			addrStreet, 
        			null
        	);
        	
        } catch (BrokerException e) {
        	e.printStackTrace();
        	// A failed lookup yields a null model, which process passes to the renderer as it is.
        	return null;
        }
	
	}

}
