package state;

/**
 * Marker for the listener of an update run, held by app.state.ConfigHolder while it runs.
 */
public interface Config {
}
