package app.location2;

/**
 * Settings of a position source.
 */
public interface DataSourceConfig {
}
