package app.push.trigger;

import app.push.context.TriggerContext;
import events.ValueChangeEvent;
import events.ValueChangeListener;

/**
 * Raised while the counter is below the given count.
 */
public class CounterTrigger extends BaseTrigger implements ValueChangeListener {

    public final TriggerContext counterContext;
    public final int count;
    
    /**
     * Initialize a counter trigger.
     * 
     * @param counterContext        counter provider
     * @param count                 counter limit, 0 or less for no limit
     * @throws NullPointerException if counterContext is null
     */
    public CounterTrigger( TriggerContext counterContext, int count ) {
        // Starts raised before any evaluation.
        super(true);
        
        if ( counterContext == null ) {
            throw new NullPointerException("counterContext is null");
        }
        
        this.counterContext = counterContext;
        
        this.count = count;
    }
    
    @Override
    public void valueChanged ( ValueChangeEvent event ) {
        if ( "counter".equals(event.getName()) ) {
            refresh();
        }
    }

    @Override
    public boolean evaluate () {
        // Example: count 3 stays raised for counter values 0, 1 and 2 and lowers at 3. Zero or a
        // negative count always gives true.
        return count <= 0 || counterContext.getCount() < count;
    }

    @Override
    public void setEnabled ( boolean enabled ) {
        // The guard keeps register and unregister calls paired with actual state changes.
        if ( enabled != isEnabled() ) {
            super.setEnabled(enabled);
            
            if ( isEnabled() ) {
                counterContext.register(this);
            } else {
                counterContext.unregister(this);
            }
        }
    }      
}
