package app.broker;

/**
 * A single type that joins the query API and the directory handle. Routers and delegates implement
 * it.
 */
public interface Broker extends BrokerApi,DirectoryHandle{
}
