/*
 * A param holding one string; setValue stores a value only when isValid accepts it, and subclasses
 * narrow isValid.
 */
package app.param;

import app.api.Param;

public class TextParam extends AbstractParam {

	public String value;

	public TextParam(String keyIn, boolean emptyAllowedIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;
		value = null;
	}

	public TextParam(String keyIn,
					 boolean emptyAllowedIn,
					 String valueIn) {
		key = keyIn;
		emptyAllowed = emptyAllowedIn;
		value = valueIn;
	}

	/* PUBLIC METHODS */

	@Override
	public Param copy() {
		return new TextParam(key, emptyAllowed, value);
	}

	@Override
	public boolean setValue(String valueIn) {
		if (isValid(valueIn) == false) {
			return false;
		} else {
			value = valueIn;
			return true;
		}
	}

	public boolean isValid(String valueIn) {
		// With emptyAllowed any value passes, null included; otherwise null and "" fail. The
		// three-argument constructor skips this check.
		return (emptyAllowed ||
				((valueIn != null) && (valueIn.length() != 0)));
	}
}
