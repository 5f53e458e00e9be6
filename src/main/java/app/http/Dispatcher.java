package app.http;

/**
 * Per-request store that a request is bound to.
 */
public interface Dispatcher {
}
