/*
 * Builds the model for a page that lists downloaded routes so they can be deleted. PoiHelper gives
 * the downloaded route ids under the request's destinationId; each is loaded from the session
 * broker and the routes are sorted by name. The result is wrapped in a ListQuery with a localized
 * title, and the description depends on whether the list is empty; AbstractRenderedPage then
 * renders it with RouteDeletePage.
 */
package app.pages2;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import app.destination.PoiHelper;
import app.destination.RouteDeletePage;
import query.ListQuery;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.routes.download.DownloadConstants;
import app.web.Localizer;
import tree.Tree;
import app.http.HttpRequest;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeleteListPage extends AbstractRenderedPage {

	public DeleteListPage() {
		super();
		renderer = new RouteDeletePage();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public PoiHelper.RouteItem createPageModel(HttpRequest request,AppContext context) {
		// parameters
        Broker broker = ((PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT)).getSession(); 
        String localeLev = (String)
            getRequestParams(request).get("destinationId");
    	IRoutesDownloadManager downloadedRoutesUrls=
    		(IRoutesDownloadManager)
    		context.getAttribute(DownloadConstants.baseUrl);
		// A null or empty set skips loading and sorting, so routes stays empty and the empty-list
		// description is chosen.
		HashSet<String> routeUrls = PoiHelper.downloadedRouteIdsIn(broker, downloadedRoutesUrls, localeLev);
    	
		final List routes=new LinkedList();

		if(routeUrls!=null && routeUrls.size()!=0){
			Iterator it=routeUrls.iterator();
			while(it.hasNext()){
				try{
					String url=(String)it.next();
				    // A route whose lookup throws BrokerException is left out, so the list can be
				    // shorter than the id set.
				    Tree route = broker.lookup(url);
					routes.add(route);
				}catch(BrokerException e){
					// routes that cannot be loaded are skipped
				}
			}
			// Null names sort first and two null names compare equal; for example null, "Vallée",
			// "Aubusson" end up as null, "Aubusson", "Vallée".
			Collections.sort(routes, new Comparator<Tree>(){
	            @Override
	            public int compare(Tree route1, Tree route2) {
	                if(route1.getName() == null) {
	                    return route2.getName() == null ? 0 : -1;
	                } else if(route2.getName() == null){
	                    return 1;
	                } else {                            
	                    return route1.getName().compareTo(route2.getName());
	                }
	            }
	            
	        });

		}

		// title		
        String title = Localizer.translate("liste_supprimer.title");
        ListQuery qry = new ListQuery(title, routes);
        // description
        String desc = Localizer.translate(routes.size() == 0 ? "liste_supprimer.descriptionEmptyList" : "liste_supprimer.description");

        // The title is used both for the model and for the ListQuery; the last three model fields
        // stay null.
        return new PoiHelper.RouteItem(title, qry, desc, null, null, null);
	}

}
