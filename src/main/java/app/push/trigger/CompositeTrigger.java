package app.push.trigger;

import events.ValueChangeEvent;
import events.ValueChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Raise only if all sub triggers are
 * raised.
 */
public class CompositeTrigger extends BaseTrigger implements ValueChangeListener {

    /**
     * Raw list of Trigger; each entry also has this composite as a listener.
     */
    public final List triggers;

    /**
     * Create a composite trigger with an initial status of false.
     * 
     */
    public CompositeTrigger () {
        super(false);
        
        this.triggers = new ArrayList();
    }

    /**
     * Listen trigger raised status and set composed
     * status to true if all triggers are raised or
     * false if a single trigger become lowered.
     */
    @Override
    public void valueChanged ( ValueChangeEvent event ) {
        if ( "raised".equals(event.getName()) ) {
            if ( Boolean.TRUE.equals(event.getNewValue()) ) {
                refresh();
            } else {
                setRaised(false);
            }            
        } else if ( "immuable".equals(event.getName()) ) {
            boolean oldImmutable = ((Boolean) event.getOldValue()).booleanValue();
            
            // Immutability is recomputed from all sub triggers, not copied from the event.
            setImmutable(allRaised());
        }
    }

    @Override
    public boolean evaluate () {
        // Verify each sub trigger
        boolean raised = true;
        
        Iterator it = triggers.iterator();
        // Stops at the first lowered sub trigger. An empty list evaluates to true.
        while ( raised && it.hasNext() ) {
            raised = ((Trigger) it.next()).isRaised();
        }
        
        return raised;
    }

    public void addTrigger ( Trigger trigger ) {
        // The composite's own status is not re-evaluated when a sub trigger is added.
        trigger.addListener(this);
        triggers.add(trigger);
    }
    
    /**
     * Returns true for an empty list, when any sub trigger is immutable and lowered, or when all
     * are immutable and raised. Used as the composite's immutable status.
     */
    public final boolean allRaised () {
        boolean allHaveBeenRaised = true;
        
        if ( !triggers.isEmpty() ) {
            boolean allImmutableRaised = true;
            boolean hadLoweredImmutable = false;
            
            // Immutable when any sub trigger is immutable and lowered,
            // or when all sub triggers are immutable and raised
            Iterator it = triggers.iterator();
            while ( it.hasNext() ) {
                Trigger trigger = (Trigger)it.next();
                hadLoweredImmutable = hadLoweredImmutable || (trigger.isImmutable() && !trigger.isRaised());
                allImmutableRaised = allImmutableRaised && trigger.isImmutable() && trigger.isRaised();
            }
            
            // Example: one sub trigger immutable and raised, another mutable. Neither flag holds,
            // so the result is false.
            if ( !hadLoweredImmutable && !allImmutableRaised ) {
                allHaveBeenRaised = false;
            }
        }
        return allHaveBeenRaised;
    }
    
    @Override
    public void setEnabled ( boolean enabled ) {
        // The own flag changes first, then every sub trigger gets the same value. Sub triggers
        // already in that state ignore it.
        super.setEnabled(enabled);
        
        Iterator it = triggers.iterator();
        while( it.hasNext() ) {
            Trigger trigger = (Trigger)it.next();
            trigger.setEnabled(enabled);
        }
    }    
}
