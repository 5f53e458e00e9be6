package app.push.trigger;

import logging.Logger;
import app.push.context.PushContext;
import app.push.context.TriggerContext;
import app.push.context.TriggerContextImpl;
import app.schedule.EntryInfo;

import java.util.Timer;

/**
 * A trigger with basic behaviour and combining
 * sub basic triggers such as counter, temporal, etc.
 */
public class PushTriggerImpl extends CompositeTrigger implements PushTrigger {

    public final TriggerContextImpl context;

    public final String id;
    public String name;
    
    /**
     * Initialize trigger for the given push context.
     * 
     * @param pushContext           provider of sub trigger contexts
     * @param pushCondition         push conditions
     * @param timer                 timer to execute actions
     * @throws NullPointerException 
     *              if pushContext is null
     *              if pushCondition is null
     */
    public PushTriggerImpl ( PushContext pushContext, EntryInfo pushCondition, Timer timer ) {
        this( pushContext, pushCondition, timer, false );
    }
    
    /**
     * Initialize a trigger for the given push context.
     * 
     * @param pushContext           provider of sub trigger contexts
     * @param pushCondition         push conditions
     * @param timer                 timer to execute actions
     * @param isSingleTon
     *              true if name is the same as identifier,
     *              false to remove the prefix up to the first '-'
     *              
     * @throws NullPointerException 
     *              if pushContext is null
     *              if pushCondition is null
     */    
    public PushTriggerImpl ( PushContext pushContext, EntryInfo pushCondition, Timer timer, boolean isSingleTon ) {
        // timer is not checked here. Only TemporalTrigger requires it, and only when tags are
        // present.
        if ( pushContext == null ) {
            throw new NullPointerException("pushContext is null");
        } else if ( pushCondition == null ) {
            throw new NullPointerException("pushCondition is null");
        } 
        
        // Example: id "abc-def-1" gives the name "def-1". Without a '-', indexOf gives -1 and the
        // whole id is kept.
        this.id = pushCondition.getId();
        if ( isSingleTon ) {
            this.name = id;        
        } else {
            this.name = id.substring(id.indexOf('-') + 1); 
        }
        
        // The context must exist before initTriggers, since CounterTrigger reads it through
        // getContext().
        this.context = new TriggerContextImpl();

        initTriggers(pushContext, pushCondition, timer);
    }

    @Override
    public String getId () {
        // Returns the possibly shortened name, not the id field.
        return name;
    }
    
    @Override
    public TriggerContext getContext () {
        return context;
    }
    
    /**
     * Sub triggers are added in a fixed order: counter, condition, geo, temporal. None is enabled
     * here; setEnabled on this trigger enables them all.
     */
    public final void initTriggers ( PushContext pushContext, EntryInfo pushCondition, Timer timer ) {        
        // Counter
        if ( pushCondition.getCount() > 0 ) {
            // The debug log is skipped for a count of 1.
            if ( Logger.getInstance().isDebugEnabled() && pushCondition.getCount() != 1 ) {
                Logger.getInstance().log("PushTrigger > addTriggerCounter [" + pushCondition.getCount() + "]", 1);
            }
            
            // The counter reads this trigger's own context.
            addTrigger(new CounterTrigger(getContext(), pushCondition.getCount()));
        }        

        // Condition
        if ( pushCondition.getNames() != null && pushCondition.getNames().length > 0 ) {   
            if ( Logger.getInstance().isDebugEnabled() ) {
                Logger.getInstance().log("PushTrigger > addTriggerCondition [" + pushCondition.getNames().length + "]", 1);
            }
            
            // Only reached with a non-empty names array, which ConditionTrigger requires.
            addTrigger(new ConditionTrigger(pushContext.getConditionContext(), pushCondition.getNames()));
        }
        
        // Geo area
        if ( pushCondition.getLocation() != null ) {
            // GeoTrigger throws IllegalStateException for an unsupported location type.
            addTrigger(new GeoTrigger(pushContext.getGeoContext(), pushCondition.getLocation()));
        }
                
        // Temporal
        if ( pushCondition.getTags() != null && !pushCondition.getTags().isEmpty() ) {
            if ( Logger.getInstance().isDebugEnabled() ) {
                Logger.getInstance().log("PushTrigger > addTriggerTemporal [" + pushCondition.getTags().size() + "]", 1);
            }         
            
            // TemporalTrigger throws NullPointerException if timer is null.
            addTrigger(new TemporalTrigger(pushContext.getTemporalContext(), pushCondition.getTags(), timer));
        }
    }
}
