/*
 * Handles a page request by writing an empty HTML response and then telling the player's page
 * changer to go to the requested page name. The page changer is looked up through the default
 * portal context.
 */
package app.navigation;

import app.container.AppContext;
import app.history.HistoryStore;
import app.mapview.handlers.AnalyticsRequestHandler;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;

import com.briravio.android.APlayer;

import java.io.IOException;

import app.http.HttpResponse;

public class GoPageAction extends AnalyticsRequestHandler {
	
	@Override
	public void handleRequest(AppContext context, HttpResponse response, ResponseWriter responseWriter, HistoryStore history, String pageName) throws IOException {

		responseWriter.writeHtml(response, "");
		
		PortalContext portalContext = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
		// The provider is stored under APlayer.KEY_PAGE_CHANGER. If that attribute is missing, the
		// next line throws a NullPointerException.
		APlayer.PageChangerProvider aplayerProvider = ((APlayer.PageChangerProvider)portalContext.getAttribute(APlayer.KEY_PAGE_CHANGER));
		aplayerProvider.getPageChanger().go(pageName);
	}
	
}
