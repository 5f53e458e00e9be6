package app.plugin;

import com.briravio.android.APlayer;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;

/**
 * Generic plugin that creates a player for the context and stores it in the
 * context under {@link PlayerKeys#KEY}.
 */
public abstract class AbstractPlayerPlugin implements ContextListener {

    /**
     * Create a new player instance for a context.
     *
     * @param context The application context.
     * @return The player.
     */
    public abstract APlayer.VolumeHolder createPlayer(AppContext context);

    /**
     * Store a newly created player in the context of the event.
     *
     * @param event The context event.
     */
    public void onContextEvent(ContextEvent event) {
        // A new player is created on every event and replaces any player stored earlier under
        // PlayerKeys.KEY.
        event.getContext().setAttribute(PlayerKeys.KEY,createPlayer(event.getContext()));
    }

}
