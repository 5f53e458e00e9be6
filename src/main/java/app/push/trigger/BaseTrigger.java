package app.push.trigger;

import events.ValueChangeListener;
import events.ValueChangeSupport;

/**
 * Basic implementation of a trigger with
 * status raised/enabled markers and
 * value change management.
 */
public abstract class BaseTrigger implements Trigger {

    /**
     * The support is given this trigger when it is created.
     */
    public final ValueChangeSupport listeners = new ValueChangeSupport(this);
    public boolean raised;
    public boolean immutable;
    public DisplayType displayType;
    /**
     * All flags start false, so a new trigger is disabled until setEnabled(true). displayType is
     * never set here and stays null unless a caller assigns it.
     */
    public boolean enabled;

    /**
     * Create trigger with a raised false status,
     * user can call refresh() function to set status
     * depending on trigger master data.
     *
     */
    public BaseTrigger() {
        this ( false );
    }

    /**
     * Create trigger with given initial raised status.
     * 
     * @param raised        initial status
     */
    public BaseTrigger ( boolean raised ) {
        this.raised = raised;
    }

    @Override
    public final void addListener ( ValueChangeListener listener ) {
        listeners.addListener(listener);
    }

    @Override
    public final void removeListener ( ValueChangeListener listener ) {
        listeners.removeListener(listener);
    }

    @Override
    public final boolean isRaised () {
        return raised;
    }
    
    @Override
    public boolean isImmutable () {
        return immutable;
    }
    
    @Override
    public DisplayType getDisplayType () {
        return displayType;
    }
    
    public final boolean isEnabled () {
        return enabled;
    }
    
    /**
     * Set status based on internal data.
     * 
     */
    public void refresh () {
        // Goes through setRaised, so listeners hear only of actual changes.
        setRaised(evaluate());
    }
    
    /**
     * Test condition on internal data to
     * set status.
     * 
     * @return      true if condition is satified, false otherwise
     */
    public abstract boolean evaluate ();

    /**
     * Update immutable status of trigger, call listeners
     * if the new status is different from the old.
     * 
     * @param immutable
     */
    public void setImmutable ( boolean immutable ) {
        boolean oldImmutable = this.immutable;
        
        // No event for an unchanged value, so listeners can rely on old differing from new.
        if ( immutable == oldImmutable ) {
            return;
        }
        
        this.immutable = immutable;
        
        // CompositeTrigger listens for this exact name, so both strings must change together.
        listeners.fireBooleanChange("immuable", oldImmutable, immutable);
    }
    /**
     * Update status of trigger, call listeners
     * if the new status is different from the old.
     * 
     * @param raised
     */
    public void setRaised ( boolean raised ) {
        boolean oldRaised = this.raised;
        
        if ( raised == oldRaised ) {
            return;
        }
        
        this.raised = raised;
        
        // "raised" is the name CompositeTrigger reacts to.
        listeners.fireBooleanChange("raised", oldRaised, raised);
    }
    
    @Override
    public void setEnabled ( boolean enabled ) {
        boolean oldEnabled = this.enabled;
        
        if ( enabled == oldEnabled ) {
            return;
        }
        
        this.enabled = enabled;
        
        // Subclasses check isEnabled() after this call to register with or unregister from their
        // context.
        listeners.fireBooleanChange("enabled", oldEnabled, enabled);
    }
}
