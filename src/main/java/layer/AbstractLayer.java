/*
 * Base for layers that keep an optional broker parent, handed up by subclass constructors and
 * possibly null.
 */
package layer;

import app.broker.BrokerApi;

public abstract class AbstractLayer implements Layer {

    public BrokerApi parent = null;

    public AbstractLayer (BrokerApi parent) {
        this.parent=parent;
    }

    public BrokerApi getParent() {
        return parent;
    }
}
