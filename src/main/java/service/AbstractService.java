/*
 * Handler that answers a request by resolving its parameter against the portal settings. The
 * resolver is made once, lazily, from a ResolverFactory in the context, honouring cacheEnabled,
 * and then reused. If no factory is found, each call writes an error and tries the lookup again
 * next time.
 */
package service;

import app.mapview.handlers.AbstractHandler;
import app.container.AppContext;
import app.history.HistoryUrls;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import app.web.BaseUrlParams.Param;
import app.web.ResolverFactory;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;

public abstract class AbstractService extends AbstractHandler
{
	public Resolver handler = null;
	public boolean cacheEnabled = false;
	
	public AbstractService()
	{
	}

	public void serve(HttpRequest request, HttpResponse response, String name, boolean key) throws IOException
	{
		// Wraps name and key in one parameter and delegates to handle.
		handle(request, response, new Param(name, key));
	}
	
	/**
	 * Resolves the input against the portal settings and writes the result, with the task queue suspended
	 * meanwhile.
	 */
	public void handle(HttpRequest request, HttpResponse response, Param input) throws IOException
	{
		AppContext context = getContext();
		TaskSequencer taskQueue = (TaskSequencer) context.getAttribute(ContextKeys.KEY_ID);
		ResponseWriter writer = (ResponseWriter) context.getAttribute(ContextKeys.KEY_RESPONSE_WRITER);

		// The local below shadows the field; only a non-null factory sets the field.
		if (handler == null)
		{
			ResolverFactory handler = (ResolverFactory) context.getAttribute(ResolverFactory.defaultName);
			
			if (handler != null)
			{
				this.handler = handler.create(cacheEnabled);
			}
		}
		
		try
		{
			// The resume in finally runs on every exit, including the early return and any
			// IOException from the writer.
			taskQueue.suspend();
			HistoryUrls.removeHistory(context, getName(), 2);
			
			try
			{
				if (handler == null)
				{
					writer.writeError(response, getName());
					return;
				}
				PortalContext top = ((PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT));
				Settings2 settings = (Settings2) top.getAttribute(ContextKeys.KEY_SETTINGS);
				// Settings come first, then the default portal context itself.
				ValueList values = new ValueList(new Object[] {settings, top});
				NamedItem result = (NamedItem) handler.resolve(input, values);
				writer.writeResult(response, result);
			}
			catch (ConfigException e)
			{
				// Only configuration failures become an error response; other exceptions leave
				// after the queue resumes.
				e.printStackTrace();
				writer.writeError(response, getName());
			}
		}
		finally
		{
			taskQueue.resume();
		}
	}
}
