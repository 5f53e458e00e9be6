/*
 * Marker type: a Broker with no added methods, as returned by BrokerFactory.
 */
package app.broker;

public interface BrokerGroup extends Broker{

}
