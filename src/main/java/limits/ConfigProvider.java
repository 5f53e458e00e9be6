package limits;

import app.container.ContextEvent;
import app.container.ContextListener;

/**
 * Puts the application's limits in the server's context, under the application's id.
 */
public abstract class ConfigProvider implements ContextListener {

    public abstract Limits createLimits();

    public abstract String getAppId();

    @Override
    public void onContextEvent(ContextEvent event) {
        event.getContext().setAttribute(getAppId(), createLimits());
    }
}
