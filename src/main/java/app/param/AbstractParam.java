/*
 * Base for keyed params: load passes the string stored under key to setValue, returning false when
 * the map lacks that key.
 */
package app.param;

import app.api.Param;
import java.util.Map;

abstract public class AbstractParam implements Param {
	public String key;
	public boolean emptyAllowed;

	@Override
	public boolean load(Map in) {
		String serializedValue = (String) in.get(key);
		if (serializedValue != null) {
			return setValue(serializedValue);
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return key;
	}
}
