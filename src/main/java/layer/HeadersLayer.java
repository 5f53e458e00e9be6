/*
 * Layer that wraps a node collection and reports a fixed literal type string, with an optional
 * broker parent.
 */
package layer;

import app.broker.BrokerApi;

import app.model.NodeCollection;

public class HeadersLayer extends AbstractLayer {

    public NodeCollection container=null;

    public HeadersLayer(NodeCollection container) {
        // The one-argument form leaves the broker parent null.
        super(null);
        this.container=container;
    }

    public HeadersLayer(NodeCollection container, BrokerApi parent) {
        super(parent);
        this.container=container;
    }

    @Override
    public String getLayerType() {
        return "IFOI_HEADERS_CONTAINER_LAYER_TYPE";
    }

    public NodeCollection getContainer() {
        return container;
    }
}
