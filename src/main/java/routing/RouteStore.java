package routing;

import app.defaultlink.DefaultLinkFactory;

/**
 * The links of the points and areas of a route layer.
 */
public class RouteStore extends DefaultLinkFactory {
}
