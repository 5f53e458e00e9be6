package events;

/** A source of events. */
public interface EventSource {

    /** Marks a receiver of a source's events. */
    interface Listener {
    }
}
