/*
 * defaultValue is taken once from AppInfo when the interface is initialized.
 */
package app.init2;

import app.info.AppInfo;

public interface Constants {

	int defaultValue = AppInfo.getDefaultValue();

}
