/*
 * Base handler that works out a back URL from the session history and the request parameters,
 * makes sure it carries the gb parameter, and passes it to a subclass's handleRequest. The task
 * sequencer and the response writer come from context attributes, and the sequencer is suspended
 * for the whole step and resumed in a finally block, even if building the URL or the subclass
 * throws.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.portal.ContextKeys;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import java.io.IOException;
import java.util.Map;

public abstract class AnalyticsRequestHandler extends AbstractHandler {
    	
	/**
	 * A public static field, so changing it affects every handler; the check below matches it as a
	 * plain substring.
	 */
	public static String gbParam = "&gb=1";

    @Override
	public void process(HttpRequest req, HttpResponse resp) throws IOException {
		AppContext ctx = getContext();
		ResponseWriter responder = (ResponseWriter) ctx.getAttribute(ContextKeys.KEY_LABEL);
		TaskSequencer sequencer = (TaskSequencer) ctx.getAttribute(ContextKeys.KEY_ID);
		HistoryStore store = HistoryUrls.getHistory(ctx);
		Map params = getRequestParams(req);
		try {
			sequencer.suspend();
			String destUrl = HistoryUrls.buildBackUrl(store, params);
			// Appends the marker only when it is absent, so a URL that already has it is not given
			// a duplicate.
			if (destUrl.indexOf(gbParam) == -1) {
				destUrl = destUrl + gbParam;
			}
			handleRequest(ctx, resp, responder, store, destUrl);
		} finally {
			sequencer.resume();
		}
	}

	public abstract void handleRequest(AppContext ctx, HttpResponse resp, ResponseWriter responder, 
			HistoryStore store, String url) throws IOException;
	
}
