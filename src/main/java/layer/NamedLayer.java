/*
 * Layer known by a label, whose type and two option keys are strings read from AppInfo when the
 * class loads.
 */
package layer;

import app.info.AppInfo;

public class NamedLayer extends AbstractLayer {

    public static final String                      TYPE=AppInfo.getString();

    /**
     * Key under which RouteRenderer and SmallPoiLayer look up, in the options map, the id of the
     * route to single out.
     */
    public static final String       ROUTE_ID_KEY=AppInfo.getString();

    public static final String             SKIP_KEY=AppInfo.getString();


    public String label=null;

    public NamedLayer (String label) {
        super(null);
        this.label=label;
    }

    @Override
    public String getLayerType() {
        return TYPE;
    }

    public String getLabel() {
        return label;
    }
}
