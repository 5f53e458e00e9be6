/*
 * Serves a map page. process builds resolver params from settings, portal and request params, and
 * takes MVD_ID (default ContextKeys.KEY_FILTER) and layer. createMapPage then asks the portal's
 * Resolver to create a SizedItem from a LoadRequest. The TaskSequencer stays suspended until
 * finally resumes it. A ServiceException yields a fixed error message; other failures reach
 * AbstractHandler.service.
 */
package app.mapview.handlers;

import app.container.AppContext;
import app.error.ServiceException;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.SizedItem;
import app.slideshow.model.ValueList;
import app.tiles.LoadRequest;

import java.io.IOException;
import java.util.Map;

/**
 *  Loads the map page for the MVD_ID and layer parameters.
 */
public class MapPageHandler extends AbstractHandler {

    @Override
    public void process(HttpRequest request, HttpResponse response) throws IOException {

        AppContext context = getContext();
        ResponseWriter writer = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
        TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
        PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        Resolver resolver = (Resolver) localPortal.getAttribute(ContextKeys.RESOLVER_KEY);

        ValueList resolverParams = buildMapParams( context, localPortal, getRequestParams( request ) );

        try {
            taskSequencer.suspend();

            String mvdId = request.getParameter("MVD_ID");
            // KEY_FILTER is also the page-map key that SessionInitializer reads the current layers
            // from.
            mvdId = (mvdId == null) ? ContextKeys.KEY_FILTER : mvdId;
            String currentLayer = request.getParameter("layer");
            try
            {
                writer.writeResult(
                        response,
                        (NamedItem)  createMapPage(
                                mvdId, currentLayer,
                                        resolver, resolverParams ));
                // This return only skips the error branch; finally still resumes the sequencer.
                return;
            } catch ( ServiceException e ) {
                writer.writeError( response, "cannot show map page" );
            }
        }
        finally {
            taskSequencer.resume();
        }
    }

    /**
     * The ValueList from buildMapParams is accepted here as a Resolver.Context2.
     */
    public SizedItem createMapPage( String mvdId, String currentLayer,
            Resolver resolver, Resolver.Context2 params )
     throws ServiceException
    {
         LoadRequest request = new LoadRequest( mvdId, currentLayer );

         try {
            return (SizedItem) resolver.create(request, params);
        } catch (ConfigException e) {
            // Config failures are wrapped as ServiceException code 0, which process turns into its
            // fixed message.
            throw new ServiceException(0, e);
        }
     }

    public ValueList buildMapParams( AppContext context, PortalContext localPortal, Map params ) {
        Settings2 settings = (Settings2)localPortal.getAttribute(ContextKeys.SETTINGS_KEY);
        // Unlike the map handlers' lists, this one carries no push layer source: settings, portal
        // and request params only.
        return new ValueList(new Object[] {settings, localPortal, params } );
    }
}
