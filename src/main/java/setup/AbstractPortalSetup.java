package setup;

import app.container.AppContext;
import app.container.ContextEvent;
import app.file.RootSource;
import app.navigation.PageChangeResponder;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.web.ResolverFactory;
import factory.PageTaskFactory;

/**
 * Sets the portal up: creates the factories its pages use, the resolver that the page services
 * hand their pages to (a page change), then the portal itself.
 */
public abstract class AbstractPortalSetup extends PageTaskFactory {

    public AbstractPortalSetup(RootSource rootSource) {
        super(rootSource);
    }

    public abstract void createFactories();

    /** Called once the portal is loaded and stored in the context. */
    public abstract void onPortalCreated(PortalContext portal);

    @Override
    public void onContextEvent(ContextEvent event) {
        createFactories();
        AppContext context = event.getContext();
        context.setAttribute(ResolverFactory.defaultName, (ResolverFactory) PageChangeResponder::new);
        super.onContextEvent(event);
        onPortalCreated((PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT));
    }
}
