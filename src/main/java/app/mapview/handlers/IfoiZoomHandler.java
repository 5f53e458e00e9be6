/*
 * Zooms the map onto one ifoi. It looks up IFOI_ID through the broker, has the RouteContext build
 * layers at the requested zoom and stores the TileLayout in the page map under
 * SessionKeys.IFOI_KEY. It then writes the NamedItem loaded for the requested layer. As in
 * IfoiHighlightHandler, the work runs under the lock of the shared last-query-time map with the
 * TaskSequencer suspended. The query time is stored under KEY_QUERY once the lock is released.
 */
package app.mapview.handlers;

import app.broker.Broker;
import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.container.AppContext;
import app.error.ServiceException;
import app.geo2.GeoPoint;
import app.http.HttpRequest;
import app.http.HttpResponse;
import logging.Logger;
import app.plugin.PlayerKeys;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.push2.PushConstants;
import app.push2.PushLayerSource;
import app.sequencer.TaskSequencer;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import app.tiles.TileLayout;
import com.briravio.android.APlayer;

import java.io.IOException;
import java.util.Map;

/**
 *  Zooms the map on an ifoi given by the IFOI_ID parameter.
 */
public class IfoiZoomHandler extends AbstractHandler {

    @Override
    public void process(HttpRequest request, HttpResponse response) throws IOException {

        AppContext context = getContext();
        Map globalLastQueryTimeContext = (Map)context.getAttribute( ContextKeys.KEY_OFFSET );
        // Request params are collected before the lock is taken, unlike IfoiHighlightHandler.
        Map params = getRequestParams( request );
        synchronized (globalLastQueryTimeContext) {

        ResponseWriter writer = (ResponseWriter)context.getAttribute( ContextKeys.KEY_LABEL );
        TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
        RouteContext routeContext = (RouteContext)context.getAttribute(SessionKeys.STATE_KEY);
        Map pages = (Map)context.getAttribute(ContextKeys.KEY_PAGE);

        PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        Settings2 settings = (Settings2)localPortal.getAttribute(ContextKeys.SETTINGS_KEY);

        // switch the player to mode 1 if it is in another mode
        APlayer.VolumeHolder player = (APlayer.VolumeHolder)context.getAttribute(PlayerKeys.KEY);
        if (player != null && player.getVolumeControl().getVolume() != 1)
          player.getVolumeControl().setVolume(1);

        ObjectList resolverParams = buildParams( context, localPortal, settings, params );

        try {
            taskSequencer.suspend();
            // Without IFOI_ID, buildLayersAt receives a null ifoi instead of a broker lookup.
            String ifoiId = request.getParameter("IFOI_ID");

            String scale = request.getParameter("zoomType");
            int minZoom = routeContext.getMinZoom();
            // An absent or empty zoomType uses the route's minimum zoom; "12" gives 12, and a
            // non-numeric value throws to AbstractHandler.service.
            int targetZoom = (scale == null  || scale.length() == 0) ? minZoom : Integer.valueOf(scale).intValue();

            Resolver resolver = (Resolver)localPortal.getAttribute(ContextKeys.RESOLVER_KEY);

            String scale1 = request.getParameter("zoomLevel");
            // Only "finest" (X of the first KEY_LIMIT point) and "coarsest" (X of the last)
            // replace the -1 that means no explicit level.
            float zoom = -1.0f;
            if (scale1 != null) {
              GeoPoint[] zoomLevels = (GeoPoint[])context.getAttribute(ContextKeys.KEY_LIMIT);
              if (scale1.equals("finest")) {
                GeoPoint height = zoomLevels[0];
                zoom = (float)height.getX();
              } else if (scale1.equals("coarsest")) {
                GeoPoint gp2 = zoomLevels[zoomLevels.length - 1];
                zoom = (float)gp2.getX();
              }
            }

            String currentLayer = request.getParameter("layer");

            BrokerApi broker = (Broker)context.getAttribute(ContextKeys.KEY_COLOR);
            try {
              // The lookup is inside this try, so a BrokerException for an unknown id is written
              // as an error response like a build failure.
              TileLayout mvdContext =
                  routeContext.buildLayersAt(targetZoom,
                      (ifoiId == null) ? null: broker.lookup(ifoiId));

              pages.put(SessionKeys.IFOI_KEY, mvdContext);

              NamedItem mvd = (NamedItem)
                  routeContext.loadResponse(
                      SessionKeys.IFOI_KEY, currentLayer,
                      zoom, resolver, resolverParams );

              writer.writeResult( response, mvd );
            } catch (BrokerException e) {
              // The exception is logged only when logging is enabled, but its message is sent to
              // the client either way.
              if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().debug(e);
              }
              writer.writeError( response, e.getMessage() );
            } catch (ServiceException e) {
              writer.writeError( response, e.getMessage() );
            }
        }
        finally {
            taskSequencer.resume();
        }
        }
        // Neither catch branch returns, so the time is updated after an error response too, unlike
        // the ServiceException path in IfoiHighlightHandler.
        globalLastQueryTimeContext.put( ContextKeys.KEY_QUERY, new Long( System.currentTimeMillis() ) );
    }

    /**
     * The resolver list holds: settings, portal, request params and push layer source.
     */
    public ObjectList buildParams(AppContext context, PortalContext localPortal, Settings2 settings, Map params) {
        PushLayerSource pushLayerSource =
                (PushLayerSource)localPortal.getAttribute(PushConstants.ALPHA);
        return new ValueList(new Object[]{settings,localPortal,params,pushLayerSource} );
    }

}
