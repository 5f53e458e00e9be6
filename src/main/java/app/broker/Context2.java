package app.broker;

/**
 * A key that a broker can be asked with.
 */
public interface Context2 {
}
