/*
 * Serves the info page of the currently selected item: the item's id is read from the portal
 * context and the request is delegated to the info request for that id.
 */
package app.pages2;

import service.AbstractService;
import app.http.HttpRequest;
import app.http.HttpResponse;

import app.container.AppContext;
import app.poi.PoiKeys;
import app.portal.ContextKeys;
import app.portal.PortalContext;

import java.io.IOException;

public class InfoFoiPage extends AbstractService {


	public InfoFoiPage() {
		super();
	}

	@Override
	public void process(HttpRequest request,HttpResponse response)
	throws IOException {
		
		AppContext context=getContext();
		
		PortalContext portalCtx = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
		String selectedItemId = (String)portalCtx.getAttribute (PoiKeys.sourceKey);
		
		// The id is appended as it is, without URL encoding.
		super.serve(request, response, "getInfoFoi?id="+selectedItemId, true);
	}

}
