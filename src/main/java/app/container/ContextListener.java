package app.container;

import java.util.EventListener;

/**
 * Listener of context events.
 */

public interface ContextListener extends EventListener
{
	/**
	 * Called once for each context event delivered to this listener.
	 */
	void onContextEvent(ContextEvent event);
}
