/*
 * Declares how a BrokerGroup is built from location, level, base, registry and key.
 */
package app.broker;

import app.layout.Element;

public interface BrokerFactory {
    public BrokerGroup createBroker(String dataLocation,String level,String base,Element registry,Context2 callbackKey);
}
