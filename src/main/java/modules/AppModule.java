package modules;

import app.container.ContextEvent;
import app.container.ContextListener;
import app.scroll.ScrollKeys;
import app.scroll.ScrollPositions;

/**
 * The application's own module of the web application: the scroll positions of the list pages,
 * which the info page handler saves and the pages read back.
 */
public class AppModule implements ContextListener {

    @Override
    public void onContextEvent(ContextEvent event) {
        event.getContext().setAttribute(ScrollKeys.KEY, new ScrollPositions());
    }
}
