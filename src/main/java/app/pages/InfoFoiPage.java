/*
 * Serves the fixed homepage info id through the inherited serve call with the flag true, then
 * clears the context's stored URL history.
 */
package app.pages;

import app.history.HistoryUrls;
import service.AbstractService;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;

public class InfoFoiPage extends AbstractService {
   @Override
   public void process(HttpRequest request, HttpResponse response) throws IOException {
      super.serve(request, response, "getInfoFoi?id=10-homepage", true);
      HistoryUrls.clearHistory(this.getContext());
   }
}
