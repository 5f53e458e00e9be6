package app.push.context;

/**
 * The contexts that the sub triggers of a push item watch.
 */
public interface PushContext {

    ConditionContext getConditionContext();

    GeoContext getGeoContext();

    TemporalContext getTemporalContext();
}
