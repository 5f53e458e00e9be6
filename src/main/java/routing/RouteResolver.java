package routing;

import app.defaultlink.DefaultLinkFactory;

/**
 * The links of the route lines of a route layer.
 */
public class RouteResolver extends DefaultLinkFactory {
}
