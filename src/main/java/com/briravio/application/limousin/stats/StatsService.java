package com.briravio.application.limousin.stats;

import app.stats.QuizStatsRecorder;
import stats.StatsRecorder;

/**
 * The statistics of the player: page views, quiz answers, route starts and stops all log one
 * event (id, type, source, name).
 */
public interface StatsService extends StatsRecorder, QuizStatsRecorder {
    void logEvent(String eventId, String eventType, String sourceId, String name);

    @Override
    default void track(String eventId, String eventType, String sourceId, String name) {
        logEvent(eventId, eventType, sourceId, name);
    }

    @Override
    default void record(String eventId, String eventType, String sourceId, String name) {
        logEvent(eventId, eventType, sourceId, name);
    }
}
