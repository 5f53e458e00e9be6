package app.push.trigger;

import events.ValueChangeListener;

/**
 * Provide external view on a trigger.
 * 
 * A trigger evaluate a condition and raise when
 * this condition is satisfied.
 * Trigger can also be disabled to avoid evaluation.
 */
public interface Trigger {

    /**
     * Listeners receive value change events for the flags a trigger changes.
     */
    public void addListener ( ValueChangeListener listener );

    public void removeListener ( ValueChangeListener listener );

    /**
     * Implementations notify listeners when this status changes.
     */
    public boolean isRaised ();
    
    /**
     * An immutable trigger's raised status is not expected to change any more.
     */
    public boolean isImmutable();
    
    public DisplayType getDisplayType();
    
    public void setEnabled ( boolean enabled );
    
}
