/*
 * Stores a new SessionHandler under the session key in each event's context.
 */
package app.feedback;

import app.container.ContextEvent;
import app.container.ContextListener;
import app.portal.ContextKeys;

public class EventBinder implements ContextListener {

    @Override
    public void onContextEvent(ContextEvent event) {
        event.getContext().put(ContextKeys.KEY_SESSION, new SessionHandler());
    }
}
