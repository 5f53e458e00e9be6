/*
 * Renders the answer page of a quiz. The request's "id" selects a tree from the session broker,
 * and the tree's level picks a layout from the broker's registry. These go to QuizPageRenderer
 * together with settings, portal context, path resolver, parameters, font size, history and stats
 * service. The page or an error message is written through the response writer while the sequencer
 * is suspended.
 */
package app.pages2;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.container.AppContext;
import app.destination.QuizPageRenderer;
import app.font.FontKeys;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.mapview.handlers.AbstractHandler;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import com.briravio.application.limousin.stats.StatsKeys;
import com.briravio.application.limousin.stats.StatsService;
import com.briravio.font.FontSizeSettings;
import resource.PathResolver;
import tree.Tree;
import app.layout.Layout;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public class QuizAnswerPage extends AbstractHandler {
	
	/**
	 * Set in the constructor; process calls create on it without a check.
	 */
	public Resolver answerRenderer;

	public QuizAnswerPage() {
		super();
		answerRenderer = new QuizPageRenderer();
	}
	
	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	public void process(HttpRequest request,HttpResponse response)
			throws IOException {
		AppContext context=getContext();
		ResponseWriter responseWriter = (ResponseWriter)context
			.getAttribute(ContextKeys.KEY_LABEL);
		TaskSequencer sequencer=(TaskSequencer)context
			.getAttribute(ContextKeys.KEY_ID);
		
		PortalContext pCtx = (PortalContext)context
			.getAttribute(ContextKeys.KEY_DEFAULT);
		Settings2 settings = (Settings2)pCtx
			.getAttribute(ContextKeys.KEY_SETTINGS);
		FontSizeSettings fontSize=(FontSizeSettings)context
			.getAttribute(FontKeys.FONT_SIZE);
		
		BrokerApi broker = pCtx.getSession ();
		NamedItem page = null;
		try{
			sequencer.suspend();
			Map params = getRequestParams(request);

			// broker
			Tree link=null;
			Layout layout=null;
			// If lookup throws, link and layout both stay null; if only the layout fetch throws,
			// link is set and layout stays null. In either case rendering still proceeds with
			// these values.
			try{
				String id = (String)params.get("id");
				link = broker.lookup(id);
				
				layout = 
					broker.getRegistry()
						  .getLayout(link.getLevel());	
			}catch(BrokerException e){
				e.printStackTrace();
			}
			
			PathResolver paths=(
				PathResolver)pCtx
				.getAttribute(ContextKeys.KEY_PATH_RESOLVER);
			
			// history and reporting
	        HistoryStore history = HistoryUrls.getHistory(context);
	        StatsService statsService = (StatsService) context
	        		.getAttribute(StatsKeys.SERVICE);
			// This order differs from AbstractRenderedPage's list: settings, portal context,
			// paths, layout, params, font size, history, stats service.
			ObjectList arguments = new ValueList(new Object[]{settings, pCtx,paths,
					layout,params, fontSize, history, statsService});
			try {
				page = (NamedItem)answerRenderer.create(link, arguments);
				responseWriter.writeResult(response, page);
			} catch (ConfigException e) {
				e.printStackTrace();
				// Only ConfigException is caught here; other exceptions leave once the finally
				// block resumes the sequencer.
				responseWriter.writeError(response, "cannot get quiz anwser page !");
			}
		}finally{
			sequencer.resume();
		}		
	}

}
