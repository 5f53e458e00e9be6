package app.history;

/**
 * Told of each URL that a history records.
 */
public interface HistoryListener {

    void onPush(String url);
}
