package callback;

import com.briravio.application.limousin.stats.StatsService;

/**
 * The player as the pages see it while it is resumed: it tracks their events.
 */
public interface PlayerLifecycle extends StatsService {
    void trackEvent(String eventId, String eventType, String associatedEventId, String url);

    @Override
    default void logEvent(String eventId, String eventType, String sourceId, String name) {
        trackEvent(eventId, eventType, sourceId, name);
    }
}
