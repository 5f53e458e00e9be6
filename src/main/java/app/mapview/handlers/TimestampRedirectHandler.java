/*
 * Base handler that records a history entry, builds a redirect URL from the request's "url"
 * parameter plus all other parameters, sets a current-time TS parameter, and hands the result to
 * the subclass's doRedirect. The task sequencer comes from a context attribute and is suspended
 * for the whole step, with resume in a finally block. A null or "0" URL is passed to doRedirect
 * without a timestamp or logging.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.history.HistoryUrls;
import app.http.HttpRequest;
import app.http.HttpResponse;
import logging.Logger;
import app.portal.ContextKeys;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;

public abstract class TimestampRedirectHandler extends AbstractHandler {
        	
    @Override
	public void process(HttpRequest req, HttpResponse resp) throws IOException {
		AppContext ctx = getContext();
		ResponseWriter responder = (ResponseWriter) ctx.getAttribute(ContextKeys.KEY_LABEL);		
		TaskSequencer sequencer = (TaskSequencer) ctx.getAttribute(ContextKeys.KEY_ID);
		try {
			sequencer.suspend();
			HistoryUrls.pushHistory(ctx, getHistoryEntry());
			String destUrl = buildTimestampedUrl(req);		
			// buildTimestampedUrl has already set TS; stampUrl replaces it with a fresh time just
			// before the redirect.
			if ((destUrl != null) && (destUrl.length() != 0) && (!"0".equals(destUrl))) {
				destUrl = stampUrl(destUrl);
				if (Logger.getInstance().isLoggingEnabled()) {
					Logger.getInstance().log("going to " + destUrl, 1);
				}
			}
			doRedirect(ctx, resp, responder, destUrl);
		} finally {
			sequencer.resume();
		}
	}
	
	public abstract void doRedirect(AppContext ctx, HttpResponse resp, ResponseWriter responder,
			String destUrl) throws IOException;
	
	public String buildTimestampedUrl(HttpRequest req) {
		String url = req.getParameter("url");
		if ((url != null) && (url.length() != 0)) {
			// Tracks whether the next parameter needs "?" or "&", based on whether the base URL
			// already has a query.
			boolean first = url.indexOf("?") == -1 ? true : false;
			Enumeration names = req.getParameterNames();
			int tsStart = -1;
			int tsEnd = -1;
			while (names.hasMoreElements()) {
				String curName = (String) names.nextElement();
				if (!"url".equals(curName)) {
					url = url + (first ? "?" : "&") + curName + "=" + encodeValue(req.getParameter(curName));
					first = false;
				}
				if ("TS".equals(curName)) {
					tsStart = url.indexOf("&TS=");
					if (tsStart == -1)
						tsStart = url.indexOf("?TS=");
					// tsStart + 3 + 1 skips the four characters of "&TS=" or "?TS=", so the value
					// runs up to the next "&" or the end of the string.
					tsEnd = url.indexOf("&", tsStart + 3 + 1);
					if (tsEnd == -1)
						tsEnd = url.length();
				}
			}
			if (tsStart != -1) {
				// Only the TS value is replaced: "a?x=1&TS=5&y=2" becomes "a?x=1&TS=<now>&y=2".
				url = url.substring(0, tsStart + 3 + 1) + new Date().getTime() + url.substring(tsEnd);
			} else {
				url = url + (first ? "?" : "&") + "TS=" + new Date().getTime();
			}			
			return url;
		} else {
			return null;
		}
	}

	private static String encodeValue(String value) {
		if (value == null)
			return null;
		try {
			// URLEncoder turns spaces into "+", which are then rewritten as "%20" for query
			// strings; if UTF-8 is unsupported the raw value is returned.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Applies the same TS replace-or-append rule as buildTimestampedUrl to a finished URL, using
	 * the current time in milliseconds.
	 */
	public String stampUrl(String destUrl) {
		boolean first = destUrl.indexOf("?") == -1 ? true : false;
		int tsStart = destUrl.indexOf("&TS=");
		if (tsStart == -1)
			tsStart = destUrl.indexOf("?TS=");
		int tsEnd = destUrl.indexOf("&", tsStart + 3 + 1);
		if (tsEnd == -1)
			tsEnd = destUrl.length();
		if (tsStart != -1) {
			destUrl = destUrl.substring(0, tsStart + 3 + 1) + new Date().getTime() + destUrl.substring(tsEnd);
		} else {
			destUrl = destUrl + (first ? "?" : "&") + "TS=" + new Date().getTime();
		}
		return destUrl;
	}
	
}
