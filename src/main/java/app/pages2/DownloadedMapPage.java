/*
 * Extends the link handler so that linked pages receive extra services and link parameters are
 * filled in before a link is made. buildLinkParams combines the thumbnail cache, service provider,
 * font size, history, route download manager, link parameter service and stats service with the
 * superclass list. createLink first lets the link parameter service populate the request map for
 * the id. It then sets up a ReadyNotifier when a non-empty "ready" parameter is present, and
 * finally defers to the superclass.
 */
package app.pages2;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.application.limousin.stats.StatsKeys;
import com.briravio.application.limousin.stats.StatsService;
import com.briravio.font.FontSizeSettings;

import app.broker.Broker;
import app.container.AppContext;
import app.error.ServiceException;
import app.font.FontKeys;
import app.history.HistoryUrls;
import app.init.GkdServiceProvider;
import app.links.LinkParamsKeys;
import app.links.LinkParamsService;
import app.mapview.handlers.LinkToIfoiHandler;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal2.MessageHandler;
import app.portal2.ReadyNotifier;
import app.routes.download.DownloadConstants;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.slideshow.model.SizedItem;
import app.slideshow.model.ValueList;
import app.thumbnail.ThumbCache;
import app.thumbnail.ThumbConstants;
import resource.PathResolver;
import app.layout.Element;
import app.layout.Layout;

import java.util.Map;

public class DownloadedMapPage extends LinkToIfoiHandler {
	
	@SuppressWarnings({"rawtypes","unchecked"})
	@Override
	public ObjectList buildLinkParams(Settings2 settings, Layout layout,
			PathResolver paths, Broker broker, Element element, PortalContext pCtx,
			Map params, AppContext srvCtx) {
		// The superclass list is built with the same arguments and passed as the second
		// constructor argument. The service provider is looked up with a plain string key, while
		// the other entries use constants.
		ObjectList params2 = new ValueList(new Object[]{
			(ThumbCache) srvCtx.getAttribute(ThumbConstants.cacheKey),
			(GkdServiceProvider) srvCtx.getAttribute("GKD_SERVICE_PROVIDER"),
			(FontSizeSettings) srvCtx.getAttribute(FontKeys.FONT_SIZE),
			HistoryUrls.getHistory(srvCtx),
			(IRoutesDownloadManager) srvCtx.getAttribute(DownloadConstants.baseUrl),
			(LinkParamsService) srvCtx.getAttribute(LinkParamsKeys.KEY),
			(StatsService) srvCtx.getAttribute(StatsKeys.SERVICE)
		}, super.buildLinkParams(settings, layout, 
				paths, broker, element, pCtx, params, srvCtx));
		return params2;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public SizedItem createLink(
		AppContext ctx, 
		PortalContext pCtx, 
		String id,
		Broker broker,
		int itemWidth,
		Map params
	) throws ServiceException {
		((LinkParamsService) ctx.getAttribute(LinkParamsKeys.KEY))
			.populate(id, params);
		// Read after populate has run, so the check sees the map as populate left it.
		String popup = (String)params.get("ready");
		if(popup!=null && popup.length()>0) {
		   // The notifier is built from the portal's message handler and sequencer. A null or
		   // empty "ready" value skips it.
		   new ReadyNotifier(
			   (MessageHandler)pCtx.getAttribute(ContextKeys.KEY_MESSAGE_HANDLER),
			   pCtx.getSequencer()
		   );
		}
		return super.createLink(ctx, pCtx, id, broker, itemWidth, params);
	}
	
}
