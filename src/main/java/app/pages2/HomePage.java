/*
 * Serves the home page by delegating to the info request with the fixed id "10-homepage".
 */
package app.pages2;

import service.AbstractService;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;

public class HomePage extends AbstractService {

	@Override
	public void process(HttpRequest request, HttpResponse response)
					throws IOException {
		super.serve(request, response, "getInfoFoi?id=10-homepage",
				true );
	}
}
