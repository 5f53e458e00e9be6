/*
 * Contract for every layer: report a type string, with three shared keys read from AppInfo when
 * the interface initializes.
 */
package layer;

import app.info.AppInfo;

public interface Layer {

    public static final String DEFAULT_KEY=AppInfo.getString();


    public static final String ID_KEY=AppInfo.getString();


    public static final String OPTIONS_KEY=AppInfo.getString();


    public String getLayerType();
}
