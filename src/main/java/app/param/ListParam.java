/*
 * Holds a list parsed from one query value split on "::"; load clears values before refilling
 * them, and subclasses may change each piece through parseToken, which here returns it unchanged.
 */
package app.param;

import java.util.List;
import java.util.Map;
import java.util.Vector;

abstract public class ListParam extends AbstractParam {

	public Vector values;

	/* CONSTRUCTORS */

	public ListParam(String keyIn, boolean emptyAllowedIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;
		values = new Vector();
	}

	public ListParam(String keyIn, boolean emptyAllowedIn, List valuesIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;

		// A Vector argument is kept itself, not copied, so the caller and this param share it.
		if (valuesIn instanceof Vector) {
			values = (Vector) valuesIn;
		} else {
			values = new Vector(valuesIn);
		}
	}

	/* PUBLIC METHODS */

	@Override
	public boolean load(Map in) {
		String serializedValue = (String) in.get(key);
		if (serializedValue != null) {
			values.clear();

			String token;
			int oldIdx = 0;
			int idx = serializedValue.indexOf("::");

			// Without a separator the whole string is one item, so an empty value yields one empty
			// item.
			if (idx == -1) {
				token = parseToken(serializedValue);
				values.add(token);
				return true;
			} else {
				while (idx != -1) {
					token = parseToken(serializedValue.substring(oldIdx, idx));
					values.add(token);

					oldIdx = idx + "::".length();
					// A trailing "::" ends the loop with no empty item: "a::b::" gives [a, b],
					// while "a::::b" gives [a, "", b].
					if (oldIdx >= serializedValue.length()) {
						break;
					}

					idx = serializedValue.indexOf("::", oldIdx);
					if (idx == -1) {
						token = parseToken(serializedValue.substring(oldIdx));
						values.add(token);
					}
				}
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean setValue(String in) {
		//values cannot be set via setValue(String)
		return false;
	}

	public String parseToken(String tokenIn) {
		//does not really operate on the tokens
		return tokenIn;
	}

	/* ACCESS METHODS */

	public String getValueAt(int idx) {
		if (idx >= 0 && idx < values.size()) {
			return (String) values.get(idx);
		} else {
			return null;
		}
	}

	public int count() {
		return values.size();
	}
}
