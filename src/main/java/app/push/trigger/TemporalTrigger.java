package app.push.trigger;

import logging.Logger;
import app.push.context.TemporalContext;
import app.push2.DateSpanCheck;
import events.ValueChangeEvent;
import events.ValueChangeListener;
import finder.CompositeRangeFinder;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Raise from start to finish of a period.
 */
public class TemporalTrigger extends BaseTrigger implements ValueChangeListener, TimerTaskListener {
    
    public final CompositeRangeFinder periodFinder;
    public final List temporalConditions;
    
    public final Timer timer;
    
    public final TemporalContext temporalContext;

    /**
     * These hold the last scheduled tasks so that cancelTasks can cancel them.
     */
    public TimerTask startTask;
    public TimerTask endTask;

    /**
     * Initialize the trigger to raise only at given period.
     * 
     * @param temporalContext       provide and trigger data
     * @param temporalConditions    conditions on period data.
     * @param timer                 timer to execute actions
     * @throws NullPointerException 
     *              if temporalConditions is empty or null
     *              if temporalContext is null
     *              if timer is null
     */
    public TemporalTrigger ( TemporalContext temporalContext, List temporalConditions, Timer timer ) {
        // The order of the checks decides which message is thrown when several arguments are bad.
        if ( temporalConditions == null || temporalConditions.isEmpty() ) {
            throw new NullPointerException("temporalConditions is null or empty");
        } else if ( temporalContext == null ) {
            throw new NullPointerException("temporalContext is null");
        } else if ( timer == null ) {
            throw new NullPointerException("timer is null");
        }
        
        this.temporalConditions = temporalConditions;
        this.temporalContext = temporalContext;
        this.timer = timer;
        
        // The range finder is built once from the conditions list as given.
        periodFinder = new CompositeRangeFinder(temporalConditions);
    }
    
    @Override
    public void onTaskStart ( TimerTask task ) {
        // Nothing to do
    }
    
    @Override
    public synchronized void onTaskEnd ( TimerTask task ) {
        // Reschedule next tasks after this
        if ( task instanceof TemporalTimerTask && isEnabled() ) {
            cancelTasks();
            scheduleTasks();
        }
    }
    
    @Override
    public void valueChanged (ValueChangeEvent event) {
        if ( "time".equals(event.getName()) ) {
            // Refresh raised status
            refresh();
        }
    }

    @Override
    public boolean evaluate () {
        // Uses the context's time, not the system clock.
        return isInPeriod(temporalContext.getTime());
    }
 
    public final boolean isInPeriod ( long time ) {        
        // The span comes from findNextFromNow, not from the given time.
        DateSpanCheck span = periodFinder.findNextFromNow();
        if ( span != null ) {            
            return span.overlaps(time, 10000L);
        }
        
        return false;
    }
    
    public final synchronized void scheduleTasks () {
        // Action depending on raised status
        if ( isRaised() ) {
            // When raised, only an end task is scheduled, running 20000 ms after span.getEnd().
            DateSpanCheck span = periodFinder.findNextFromNow();
            
            if ( span == null ) {
                // A raised trigger with no span is treated as an inconsistent state.
                throw new IllegalStateException("Temporal trigger is raised and no previous period can be found !");
            }

            // Schedule a 'lowered status'
            endTask = new TemporalTimerTask(temporalContext, this);            
            timer.schedule(endTask, new Date(span.getEnd().getTime() + 20000L));
        } else {
            // When lowered, the span is looked up with findPreviousFromNow instead.
            DateSpanCheck span = periodFinder.findPreviousFromNow();

            if ( Logger.getInstance().isDebugEnabled() ) {
                Logger.getInstance().log(
                    "nextExecutionTime = " + 
                        ( span == null 
                            ? "NONE" 
                            : span.getStart().toString() + " -> " + (span.getStart().getTime() - new Date().getTime()) / 1000 ),
                    1
                );            
            }
            
            // Schedule next raise status
            if ( span != null ) {                
                // Schedule next raising period
                startTask = new TemporalTimerTask(temporalContext, this);
                endTask = new TemporalTimerTask(temporalContext, this);
                
                // The start task runs at span.getStart() and the end task 20000 ms after
                // span.getEnd(). Timer runs a task with a past Date at once.
                timer.schedule(startTask, span.getStart());
                timer.schedule(endTask, new Date(span.getEnd().getTime() + 20000L));
            } else {
                // No more period, status can't change anymore
                setImmutable(true);
            }
        }
    }
    
    public final synchronized void cancelTasks () {
        // Fields are nulled, so a second call does nothing.
        if ( startTask != null ) {
            startTask.cancel();           
        }
        startTask = null;
        
        if ( endTask != null ) {
            endTask.cancel();
        }
        endTask = null;
    }
    
    @Override
    public void setEnabled ( boolean enabled ) {
        if ( enabled != isEnabled() ) {
            super.setEnabled(enabled);
            
            if ( isEnabled() ) {
                // Register, then refresh, then schedule: scheduleTasks branches on the status that
                // refresh just set.
                temporalContext.register(this);
                
                refresh();
                
                // Update raised status and schedule next tasks handler
                scheduleTasks();
            } else {
                // Pending tasks are cancelled once the trigger is disabled.
                temporalContext.unregister(this);
                
                cancelTasks();
            }
        }
    }
    
    public class TemporalTimerTask extends TimerTask {

        public final TemporalContext context;
        public final TimerTaskListener listener;
        
        public TemporalTimerTask ( TemporalContext context, TimerTaskListener listener ) {
            this.context = context;
            this.listener = listener;
        }
        
        @Override
        public void run () {
            
            // The listener may be null; the context update still runs.
            if ( listener != null ) {
                listener.onTaskStart(this);
            }
            
            // Update context
            context.update(System.currentTimeMillis());
            
            if ( listener != null ) {
                listener.onTaskEnd(this);
            }
        }
    }
}
