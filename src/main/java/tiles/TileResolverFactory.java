package tiles;

import app.portal.PortalContext;
import app.slideshow.model.Resolver;

/**
 * Makes the resolver of the map pages of a tile source.
 */
public interface TileResolverFactory {

    Resolver resolve(TileSource source, int row, int column);

    /**
     * The portal's map page resolver: each request is answered by a resolver the factory makes
     * for the source.
     */
    static Resolver create(PortalContext context, final TileSource source, final TileResolverFactory factory) {
        return (request, requestContext) -> factory.resolve(source, 0, 0).create(request, requestContext);
    }
}
