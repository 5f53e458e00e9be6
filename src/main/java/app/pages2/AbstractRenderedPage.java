/*
 * Renders a page for a request: a subclass builds the page model, this class gathers shared
 * services from the application and portal contexts into an argument list, and the resolver in
 * renderer turns the two into a page. The finished page, or an error message, is written through
 * the context's response writer. The context's task sequencer is suspended for the whole render
 * and resumed afterwards, whatever the outcome.
 */
package app.pages2;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.application.limousin.stats.StatsKeys;
import com.briravio.application.limousin.stats.StatsService;
import com.briravio.font.FontSizeSettings;

import app.broker.Broker;
import app.container.AppContext;
import app.destination.PoiHelper;
import app.font.FontKeys;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.mapview.handlers.AbstractHandler;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.routes.download.DownloadConstants;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import app.thumbnail.ThumbCache;
import app.thumbnail.ThumbConstants;
import app.http.HttpRequest;
import app.http.HttpResponse;
import resource.PathResolver;

import java.io.IOException;
import java.util.Map;

public abstract class AbstractRenderedPage extends AbstractHandler {

	/**
	 * Must be set before process runs, because process calls create on it without a check; each
	 * subclass constructor shown here assigns it.
	 */
	public Resolver renderer;

	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	public void process(HttpRequest request, HttpResponse response) throws IOException {
		AppContext context=getContext();
		TaskSequencer sequencer=(TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
		ResponseWriter responseWriter = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
		NamedItem page = null;
		try {
			sequencer.suspend();
			// The model is built before the arguments, and both are built while the sequencer is
			// suspended.
			page = (NamedItem)renderer.create(createPageModel(request, context), buildArguments (request,context));		
			responseWriter.writeResult(response, page);
			
		} catch (ConfigException e) {
			e.printStackTrace();
			
			// Only ConfigException leads to the error page; any other exception leaves the method
			// once the finally block has run.
			responseWriter.writeError(response, getErrorMessage());
			
		} finally {
			// Runs on success, on ConfigException and on any other exception, so every suspend is
			// matched by one resume.
			sequencer.resume();
		}
	}

	/**
	 * The returned model is the first argument that process passes to renderer.create.
	 */
	public abstract PoiHelper.RouteItem createPageModel (HttpRequest request, AppContext container) ;

	/** The error page's text when the page cannot be rendered. */
	public String getErrorMessage() {
		return "cannot get page " + getName() + " !";
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	public ObjectList buildArguments (HttpRequest request, AppContext container) {
		// Settings, broker and path resolver come from the portal context; font size, history,
		// thumbnails, route downloads and stats come from the application context.
		PortalContext portalCtx = (PortalContext)container.getAttribute(ContextKeys.KEY_DEFAULT);
		
		Settings2 settings = (Settings2)portalCtx.getAttribute (ContextKeys.KEY_SETTINGS);
		Broker broker = portalCtx.getSession ();
		
		
		FontSizeSettings fontSize=(FontSizeSettings)container.getAttribute(FontKeys.FONT_SIZE);

        HistoryStore history = HistoryUrls.getHistory(container);
        PathResolver paths=(PathResolver)portalCtx.getAttribute(ContextKeys.KEY_PATH_RESOLVER);

        // Thumbs
    	ThumbCache thumbs=(ThumbCache)container.getAttribute(ThumbConstants.cacheKey);
        
    	IRoutesDownloadManager routesDM= 
    		(IRoutesDownloadManager)container.getAttribute(DownloadConstants.baseUrl);
    	
    	StatsService statsService = (StatsService) container
    			.getAttribute(StatsKeys.SERVICE);

        // params
        Map params=getRequestParams(request);
        // The entry order is fixed here. Subclasses such as PoiInfoPage add entries by wrapping
        // this list in a new ValueList rather than editing it.
        return new ValueList(new Object[]{settings, broker, history, paths, portalCtx, params,fontSize, thumbs, routesDM, statsService});
		
	}
}
