/*
 * Layer holding a query plan; the protected constructor leaves both the plan and the broker parent
 * null.
 */
package layer;

import app.filter.QueryPlan;

public class RequestLayer extends AbstractLayer {

    public QueryPlan request = null;

    @Override
    public String getLayerType() {
        return "IFOI_REQUEST_LAYER_TYPE";
    }

    public QueryPlan getRequest() {
        return request;
    }

    protected RequestLayer () {
        super(null);
    }
}
