package app.stats;

/**
 * Records a quiz answer (QAG good, QAB bad) for the statistics.
 */
public interface QuizStatsRecorder {
    void record(String eventId, String eventType, String sourceId, String name);
}
