package app.push.trigger;

import app.push.context.ConditionContext;
import events.ValueChangeEvent;
import events.ValueChangeListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Raise depending on condition satisfaction.
 */
public class ConditionTrigger extends BaseTrigger implements ValueChangeListener {

    public final ConditionContext conditionContext;
    public final List conditions;

    /**
     * Initialize a condition trigger. 
     * 
     * @param conditionContext      registry of conditions and condition data provider
     * @param conditions            list of conditions to verify
     * @throws NullPointerException
     *              if conditionContext is null
     *              if conditions is null or empty
     */
    public ConditionTrigger ( ConditionContext conditionContext,  String[] conditions ) {
        super(false);
        
        // NullPointerException is thrown even for an empty array, as documented.
        if ( conditionContext == null ) {
            throw new NullPointerException("temporalConditions is null");
        } else if ( conditions == null || conditions.length == 0 ) {
            throw new NullPointerException("conditions is null or empty");
        }
        
        this.conditionContext = conditionContext;
        // Arrays.asList gives a fixed-size view backed by the given array, so changes to that
        // array show through.
        this.conditions = Arrays.asList(conditions);
    }

    @Override
    public void valueChanged ( ValueChangeEvent event ) {
        // Only this event re-evaluates; other events from the context are ignored.
        if ( "verifiedConditions".equals(event.getName()) ) {
            refresh();
        }
    }

    @Override
    public boolean evaluate () {
        // Retrieve context conditions
        String[] verifiedConditions = conditionContext.getConditions();
        // No verified conditions means false, since the required list is never empty.
        if ( verifiedConditions == null || verifiedConditions.length <= 0 ) {
            return false;
        }
        
        // True when every required condition is among the verified ones, extras allowed. Example:
        // verified {a,b,c} with required [a,c] gives true.
        return new HashSet(Arrays.asList(verifiedConditions)).containsAll(conditions);
    }
 
    @Override
    public void setEnabled ( boolean enabled ) {
        // The guard keeps register and unregister calls paired with actual state changes.
        if ( enabled != isEnabled() ) {
            super.setEnabled(enabled);
            
            if ( isEnabled() ) {
                conditionContext.register (this);
            } else {
                conditionContext.unregister(this);
            }
        }
    }    
}
