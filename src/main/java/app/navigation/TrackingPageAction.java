/*
 * Before the inherited processing runs, removes history entries for the last URL, calling
 * removeEntries with a count of 1. It then delegates to the superclass.
 */
package app.navigation;

import app.container.AppContext;
import app.history.HistoryStore;
import app.history.HistoryUrls;

import java.io.IOException;

import app.http.HttpRequest;
import app.http.HttpResponse;

public class TrackingPageAction extends GoPageAction {

    @Override
    public void process(HttpRequest req, HttpResponse res) throws IOException {
    	AppContext context = getAppContext();
    	HistoryStore history = HistoryUrls.getHistory(context);
        history.removeEntries(HistoryUrls.getLastUrl(context), 1);
        super.process(req, res);
    }
}
