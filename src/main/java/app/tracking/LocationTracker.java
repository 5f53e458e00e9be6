package app.tracking;

import app.push.context.PushContext;

/**
 * The push context fed with the user's positions.
 */
public interface LocationTracker extends PushContext {

    PositionFilter getInput();

    TriggerRegistry getTriggerRegistry();

    /**
     * The push items already shown.
     */
    interface TriggerRegistry {

        void discard(String id);
    }
}
