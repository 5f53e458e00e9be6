package app.push.trigger;

import app.push.context.TriggerContext;

/**
 * An external view on push trigger.
 */
public interface PushTrigger extends Trigger {

    /**
     * PushTriggerImpl returns its name here, not the raw id.
     */
    public String getId();
    
    public TriggerContext getContext();
}
