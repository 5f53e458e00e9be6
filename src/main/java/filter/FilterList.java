package filter;

import app.container.ContextListener;
import app.portal.PortalContext;

/**
 * A listener that sets the portal up; the portal's files are served under a filter id.
 */
public interface FilterList extends ContextListener {

    void configure(PortalContext context);

    int getFilter();
}
