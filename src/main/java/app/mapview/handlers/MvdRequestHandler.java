/*
 * Renders the SVG of one map view. It picks the TileLayout stored in the page map under MVD_ID
 * (default ContextKeys.KEY_FILTER) and sets the requested layer option on it (default
 * Layer.DEFAULT_KEY). The ContainerGroup under KEY_ORDER then renders that layout's layers through
 * the filter of the layout under KEY_SORT. Rendering runs under the layout's own lock with the
 * TaskSequencer suspended. A ConfigException is written as an error, and a null render result
 * gives an empty SVG result.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.markup.ContainerGroup;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.push2.PushConstants;
import app.push2.PushLayerSource;
import app.render.SvgResult;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import svg.SvgDocument;
import app.tiles.TileLayout;
import layer.Layer;

import java.io.IOException;
import java.util.Map;

/**
 *  Handles requests for the map view selected by the MVD_ID parameter
 *  and writes the resulting SVG document.
 */

public class MvdRequestHandler extends AbstractHandler {


    @Override
    public void process(HttpRequest request, HttpResponse response) throws IOException {

        AppContext context = getContext();
        ResponseWriter writer = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
        TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
        Map pages = (Map)context.getAttribute(ContextKeys.KEY_PAGE);

        TileLayout  globalMvdFilterContext = (TileLayout)pages.get( ContextKeys.KEY_SORT );
        String      mvdFilterValue         =  request.getParameter( "MVD_ID" );
        mvdFilterValue = (mvdFilterValue == null) ? ContextKeys.KEY_FILTER : mvdFilterValue;

        String defOptionsKey = Layer.OPTIONS_KEY;
        String defOptionsValue = request.getParameter(defOptionsKey);
        defOptionsValue = (defOptionsValue == null) ? Layer.DEFAULT_KEY : defOptionsValue;
        
        // The page map is filled elsewhere, for instance under MAP_KEY by IfoiHighlightHandler. An
        // MVD_ID with no entry gives null, and synchronizing on null throws NullPointerException,
        // which AbstractHandler.service reports.
        TileLayout satelliteMvdContext = (TileLayout)pages.get(mvdFilterValue);

        ContainerGroup orderedMarkers =
          (ContainerGroup)context.getAttribute(ContextKeys.KEY_ORDER);


        PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        Settings2 settings = (Settings2)localPortal.getAttribute(ContextKeys.SETTINGS_KEY);
        try {

            taskSequencer.suspend();

            SvgDocument mapView = null;
            try {

                // Holding the layout's lock keeps setOption and render together, so a concurrent
                // request cannot change the option between them.
                synchronized (satelliteMvdContext) {
                    satelliteMvdContext.setOption(defOptionsKey, defOptionsValue);
                    ObjectList params = buildParams( satelliteMvdContext, settings, localPortal, context );

                    mapView  = orderedMarkers.render(
                            satelliteMvdContext.getLayers(),
                            globalMvdFilterContext.getFilter(),
                            params );
                }

            } catch ( ConfigException e ) {
                writer.writeError( response, e.getLocalizedMessage() );
                // Returning here skips writing the SVG but still runs finally.
                return;
            }

            if (mapView != null) {
                writer.writeSvg( response, mapView );
            } else {
                // An empty buffer gives an empty SVG result when rendering produced no document.
                writer.writeSvgResult( response, new SvgResult( new StringBuffer() ) );
            }

        }
        finally {
            taskSequencer.resume();
        }


    }

    public ObjectList buildParams( TileLayout layout, Settings2 settings, PortalContext localPortal, AppContext context ) {
        PushLayerSource pushLayerSource =
                (PushLayerSource)localPortal.getAttribute(PushConstants.ALPHA);
        // With no layout data the list starts with settings; otherwise the data comes first, so
        // readers cannot rely on fixed positions.
        if (layout.getData() == null ) return new ValueList( new Object[] { settings, localPortal, pushLayerSource } );
        return new ValueList( new Object[] { layout.getData(), settings, localPortal, pushLayerSource  } );
    }

}
