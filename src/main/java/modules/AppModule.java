package modules;

import app.container.ContextEvent;
import app.container.ContextListener;

/** The application's own module of the web application; this application adds nothing. */
public class AppModule implements ContextListener {

    @Override
    public void onContextEvent(ContextEvent event) {
    }
}
