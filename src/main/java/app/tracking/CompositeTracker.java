package app.tracking;

import app.push.context.AbstractContext;
import app.push.context.ConditionContext;
import app.push.context.GeoContext;
import app.push.context.TemporalContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Joins a position store, its input filter and a clock into one push context. No condition is
 * ever verified here.
 */
public class CompositeTracker extends AbstractContext implements LocationTracker, ConditionContext,
    LocationTracker.TriggerRegistry {

    public final PositionStore store;
    public final PositionFilter filter;
    public final TrackerClock clock;
    public final Set discarded = new HashSet();

    public CompositeTracker(PositionStore store, PositionFilter filter, TrackerClock clock) {
        this.store = store;
        this.filter = filter;
        this.clock = clock;
        filter.store = store;
    }

    @Override
    public ConditionContext getConditionContext() {
        return this;
    }

    @Override
    public GeoContext getGeoContext() {
        return store;
    }

    @Override
    public TemporalContext getTemporalContext() {
        return clock;
    }

    @Override
    public PositionFilter getInput() {
        return filter;
    }

    @Override
    public TriggerRegistry getTriggerRegistry() {
        return this;
    }

    @Override
    public void discard(String id) {
        discarded.add(id);
    }

    @Override
    public String[] getConditions() {
        return new String[0];
    }
}
