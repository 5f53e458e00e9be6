package app.broker;

/**
 * A key that a broker can be asked with.
 */
public interface Context2 {
    // the folder name stores give the key (StringKey: its value)
    String getName();
}
