package app.poi2;

import app.info.AppInfo;

/**
 * Default values:
 * defaultValue : {@link AppInfo}
 */
public interface PoiDefaults {
	/**
	 * Read once, when the interface is initialized, from AppInfo.getDefaultValue().
	 */
	static final int defaultValue = AppInfo.getDefaultValue();
}
