package stats;

/**
 * Records a page view for the statistics: the event id, its type, the source it was reached from
 * and a readable name.
 */
public interface StatsRecorder {
    void track(String eventId, String eventType, String sourceId, String name);
}
