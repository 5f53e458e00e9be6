/*
 * Adds the stats service to the parameters built by the zoom handler. The superclass list is built
 * first and then combined with the service, read from the application context, in a new ValueList.
 */
package app.pages2;

import com.briravio.application.limousin.stats.StatsKeys;
import com.briravio.application.limousin.stats.StatsService;

import app.container.AppContext;
import app.mapview.handlers.IfoiZoomHandler;
import app.portal.PortalContext;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;

import java.util.Map;

public class ManagerAwareParamsPage
	extends IfoiZoomHandler {

	public ManagerAwareParamsPage () {
		super();
	}
	
	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	public ObjectList buildParams(
		AppContext ctx, 
		PortalContext pCtx, 
		Settings2 settings, 
		Map params
	) {
		// Whatever is stored under StatsKeys.SERVICE, null included, is passed on unchanged.
		StatsService statsService = (StatsService) ctx
			.getAttribute(StatsKeys.SERVICE);
		ObjectList superParams = super.buildParams(ctx, pCtx, settings, params);
		return new ValueList(new Object[]{statsService}, superParams);
	}
	
}
