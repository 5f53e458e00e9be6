/*
 * Holds two key strings, read from AppInfo when the interface first initializes.
 */
package path;

import app.info.AppInfo;

public interface PathConstants {

    String FIRST_KEY= AppInfo.getString();

    String SECOND_KEY= AppInfo.getString();

}
