/*
 * Shows the map around one ifoi. It reads the highlight, tooltip, centring and zoom parameters and
 * asks the RouteContext under SessionKeys.STATE_KEY to build a TileLayout. It stores that layout
 * in the page map under SessionKeys.MAP_KEY, then loads and writes the NamedItem for the requested
 * layer. All of this runs while holding the lock of the shared last-query-time map, with the
 * TaskSequencer suspended. The query time is recorded under KEY_QUERY after the lock is released.
 * buildParams packs the values the resolver receives.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.error.ServiceException;
import app.geo2.GeoPoint;
import app.http.HttpRequest;
import app.http.HttpResponse;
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
 *  Builds the tile layouts around an ifoi, optionally highlighted
 *  or with a tooltip, and writes the resulting map view.
 */
public class IfoiHighlightHandler extends AbstractHandler  {

    @Override
    public void process(HttpRequest request, HttpResponse response) throws IOException {

        AppContext context = getContext();
        Map globalLastQueryTimeContext = (Map)context.getAttribute(ContextKeys.KEY_OFFSET);
        // Locking the shared map serializes this handler with IfoiZoomHandler, which locks the
        // same map, so their layout builds and page-map writes never interleave.
        synchronized (globalLastQueryTimeContext) {

        ResponseWriter writer = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
        TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
        RouteContext state = (RouteContext)context.getAttribute(SessionKeys.STATE_KEY);
        PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        Map pages = (Map)context.getAttribute(ContextKeys.KEY_PAGE);

        Resolver resolver = (Resolver)localPortal.getAttribute(ContextKeys.RESOLVER_KEY);
        Settings2 settings = (Settings2)localPortal.getAttribute(ContextKeys.SETTINGS_KEY);
        Map params = getRequestParams(request);
        
        // switch the player to mode 1 if it is in another mode
        APlayer.VolumeHolder player = (APlayer.VolumeHolder)context.getAttribute(PlayerKeys.KEY);
        // A missing player is skipped; a player at any volume other than 1 is set back to 1.
        if (player != null && player.getVolumeControl().getVolume() != 1)
          player.getVolumeControl().setVolume(1);

        // The list holds, in order: settings, portal, merged request params and the push layer
        // source.
        ObjectList resolverParams = buildParams( context, localPortal, settings, params );

        try {
            // Each suspend is paired with the resume in finally, so the sequencer restarts even
            // when building or parsing throws.
            taskSequencer.suspend();

            String ifoiId = request.getParameter("id");

            String url = request.getParameter("centerOnUser");
            String scale = request.getParameter("zoomType");

            String tToZoom = request.getParameter("highlight");
            String uToZoom = request.getParameter("centerType");
            String currentLayer = request.getParameter("tooltip");
            // A flag is set only when the parameter is present and non-empty, so "highlight="
            // gives false.
            boolean hasHighlight = (tToZoom != null && tToZoom.length() != 0) ? true : false;
            boolean hasTooltips = (currentLayer != null && currentLayer.length() != 0) ? true : false;

            int minZoom = state.getMinZoom();
            int maxZoom = state.getMaxZoom();

            
            // An absent or empty zoomType falls back to the route's minimum zoom. A non-numeric
            // value throws NumberFormatException, which AbstractHandler.service reports after
            // finally has resumed the sequencer.
            int targetZoom = (scale == null  || scale.length() == 0) ? minZoom : Integer.valueOf(scale).intValue();
            // Any non-empty centerOnUser value turns on user-controlled navigation; its content is
            // not read.
            boolean userControlledNavigation = (url != null && url.length() > 0) ? true : false;
            // centerType defaults to the maximum zoom. With no parameter and a max zoom of 18, x
            // is 18.
            int x = (uToZoom == null  || uToZoom.length() == 0) ? maxZoom: Integer.valueOf(uToZoom).intValue();

                TileLayout mvdContext = state.buildTileLayouts( ifoiId, userControlledNavigation, targetZoom,
                		hasHighlight, hasTooltips, x, localPortal );
                // loadResponse below is given the same MAP_KEY, so the layout is put into the page
                // map first.
                pages.put(SessionKeys.MAP_KEY, mvdContext );

                String cLayer = request.getParameter("layer");

                String scale1 = request.getParameter("zoomLevel");
                // -1 means no explicit zoom level. "finest" takes the X of the first KEY_LIMIT
                // entry and "coarsest" the X of the last; any other value keeps -1.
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

                NamedItem mvd = null;
                try
                {
                    mvd = (NamedItem)
                            state.loadResponse(
                            		SessionKeys.MAP_KEY, cLayer,
                                    zoom, resolver, resolverParams );
                  writer.writeResult( response, mvd );
                } catch ( ServiceException e ) {
                  // Returning here leaves the synchronized block through finally and skips the
                  // timestamp update below.
                  writer.writeError( response, "cannot display ifoi location" );
                  return;
                }
            }
        finally {
            taskSequencer.resume();
        }
        }
        // Reached only when process completes normally, outside the lock; an error return or
        // exception keeps the previous time.
        globalLastQueryTimeContext.put(ContextKeys.KEY_QUERY, new Long(System.currentTimeMillis()));
    }

    /**
     * The values are in the same order as in IfoiZoomHandler.buildParams.
     */
    public ObjectList buildParams( AppContext context, PortalContext localPortal,
                                   Settings2 settings, Map params) {
        PushLayerSource pushLayerSource =
                (PushLayerSource)localPortal.getAttribute(PushConstants.ALPHA);
        return new ValueList(
                new Object[]{settings, localPortal, params, pushLayerSource});
    }
}
