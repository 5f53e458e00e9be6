/*
 * Builds the provider in two steps. On a context event it adds itself to the default portal
 * context through addStartable. When initialized, it builds a GkdServiceProvider from the chosen
 * position tracker and the app context's broker, and stores it under "GKD_SERVICE_PROVIDER". Each
 * step prints its elapsed time.
 */
package app.init;

import app.broker.Broker;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import location.PositionTracker;

public class GkdServiceInitializer implements ContextListener, PortalContext.Initializable {

	@Override
	public void initialize(PortalContext portalContext) {
		// Start time for the elapsed-time print at the end.
		long l1 = System.currentTimeMillis();
		AppContext context = (AppContext) portalContext.getAttribute(ContextKeys.KEY_CONTEXT);

		PositionTracker currentMap = portalContext.getRequestStore();
		// with a version set, use the tracker of that version
		PositionTracker map = (portalContext.getVersion()==null) ? currentMap : portalContext.getDataCache().forVersion(portalContext.getVersion()).getPositionTracker();
		
		// The broker stored under KEY_COLOR becomes the provider's position source, and the
		// bounding box argument is passed as null.
		Broker position = (Broker) context.getAttribute(ContextKeys.KEY_COLOR);
		context.setAttribute("GKD_SERVICE_PROVIDER", new GkdServiceProvider(map, null, position));
		System.out.println("gkd lastInit in : "+(System.currentTimeMillis()-l1)+" ms");
	}

	@Override
	public void onContextEvent(ContextEvent contextevent) {
		long l1 = System.currentTimeMillis();
		AppContext c = contextevent.getContext();
		// Requires the KEY_DEFAULT attribute to hold a PortalContext, or the cast throws.
		PortalContext p = (PortalContext) c.getAttribute(ContextKeys.KEY_DEFAULT);
		p.addStartable(this);
		System.out.println("gkd init in : "+(System.currentTimeMillis()-l1)+" ms");
	}
}
