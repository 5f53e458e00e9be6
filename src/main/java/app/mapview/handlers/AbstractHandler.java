/*
 * Runs each request through the subclass's process and turns any Throwable it throws into an error
 * response, written by the ResponseWriter stored in the application context. The error text
 * depends on the portal's base data directory. If the directory exists, the exception's own
 * message is sent; otherwise a fixed storage message is sent. getRequestParams merges query
 * parameters and request attributes into one fresh map, which subclasses pass on to resolvers.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.error.ServiceException;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.Servlet;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 *  Base handler that reports the errors thrown while processing a request.
 */
 public abstract class AbstractHandler extends Servlet  {

	@Override
	public void service( HttpRequest request, HttpResponse response ) {
		try {
			process( request, response );
		} catch( Throwable t ) {
			t.printStackTrace();
			AppContext context = getContext();

            PortalContext localPortal = (PortalContext)context.getAttribute( ContextKeys.KEY_DEFAULT );
            ApplicationPaths paths = (ApplicationPaths)localPortal.getAttribute(ContextKeys.APPLICATION_PATHS_KEY);
            String dataDir = paths.getBaseDir();

            ResponseWriter writer = (ResponseWriter)
            	context.getAttribute( ContextKeys.KEY_LABEL );
            File checkDir = new File(dataDir);
            String message = null;
            // getMessage can be null, for an exception created without a message, and is then
            // passed to writeError as null.
            if (checkDir.exists()) message = t.getMessage();
            else message = "Can not access the data, please check that the storage device is correctly inserted";
            writer.writeError(response, message);
		}

	}

	/**
	 * Subclasses do the request work here; anything they throw is reported by service above.
	 */
	public abstract void process( HttpRequest request, HttpResponse response )
	throws ServiceException, IOException;


    public Map getRequestParams( HttpRequest request ) {
    	Map params = new HashMap();

    	Enumeration urlParams = request.getParameterNames();
    	while (urlParams.hasMoreElements()) {
    		String key = (String)urlParams.nextElement();
    		params.put(key, request.getParameter(key));
    	}
    	// Attributes are copied after parameters, so an attribute overwrites a parameter of the
    	// same name: parameter id=3 and attribute id=7 give id=7.
    	Enumeration postParams = request.getAttributeNames();
        while (postParams.hasMoreElements()) {
    		String key = (String)postParams.nextElement();
    		params.put(key, request.getAttribute(key));
    	}

        return params;
    }

}
