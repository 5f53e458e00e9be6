/*
 * Supplies the redirect step of TimestampRedirectHandler. It does the same work as GoPageAction's
 * handleRequest, but through doRedirect, which receives no history store.
 */
package app.navigation;

import app.container.AppContext;
import app.mapview.handlers.TimestampRedirectHandler;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;

import com.briravio.android.APlayer;

import java.io.IOException;

import app.http.HttpResponse;

/**
 * Writes an empty response and lets the player's page changer go to the requested page.
 */
public class GoPageSimpleAction extends TimestampRedirectHandler {
	
	@Override
	public void doRedirect(AppContext context, HttpResponse response, ResponseWriter responseWriter, String pageName) throws IOException {

		responseWriter.writeHtml(response, "");
		
		// Requires the app context's KEY_DEFAULT attribute to be a PortalContext that holds a page
		// changer provider under APlayer.KEY_PAGE_CHANGER.
		PortalContext portalContext = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
		APlayer.PageChangerProvider aplayerProvider = ((APlayer.PageChangerProvider)portalContext.getAttribute(APlayer.KEY_PAGE_CHANGER));
		aplayerProvider.getPageChanger().go(pageName);
	}
}
