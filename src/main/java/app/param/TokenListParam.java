/*
 * Parses "::"-separated query values like ListParam, but trims each piece through parseToken and
 * drops pieces that end up empty, so an empty value gives an empty list.
 */
package app.param;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

abstract public class TokenListParam extends AbstractParam {

	public Vector values;

	/* CONSTRUCTORS */

	public TokenListParam(String keyIn, boolean emptyAllowedIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;
		values = new Vector();
	}

	public TokenListParam(String keyIn, boolean emptyAllowedIn, List valuesIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;

		if (valuesIn instanceof Vector) {
			values = (Vector) valuesIn;
		} else {
			values = new Vector(valuesIn);
		}
	}

	/* PUBLIC METHODS */

	@Override
	public boolean load(Map in) {
		// load returns false only when the key is absent, leaving values untouched.
		String serializedValue = (String) in.get(key);
		if (serializedValue != null) {
			values.clear();

			String curToken;
			int oldIdx = 0;
			int idx = serializedValue.indexOf("::");

			if (idx == -1) {
				curToken = parseToken(serializedValue);
				// An empty piece passes parseToken unchanged and is skipped, so a value of ""
				// leaves values empty, yet load still returns true.
				if (curToken.length() != 0) {
					values.add(curToken);
				}
				return true;
			} else {
				while (idx != -1) {
					curToken = parseToken(serializedValue.substring(oldIdx, idx));
					if (curToken.length() != 0) {
						values.add(curToken);
					}

					oldIdx = idx + "::".length();
					if (oldIdx >= serializedValue.length()) {
						break;
					}

					idx = serializedValue.indexOf("::", oldIdx);
					if (idx == -1) {
						curToken = parseToken(serializedValue.substring(oldIdx));
						if (curToken.length() != 0) {
							values.add(curToken);
						}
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
		if ((tokenIn == null) || (tokenIn.length() == 0)) {
			return tokenIn;

		} else {
			// strips a fixed-length prefix and suffix around the token
			return tokenIn.substring(14,
									 tokenIn.length() - 7);
		}
	}

	/* ACCESS METHODS */

	public Iterator valuesIterator() {
		return values.iterator();
	}

	public int count() {
		return values.size();
	}
}
