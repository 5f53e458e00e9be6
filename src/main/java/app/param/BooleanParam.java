/*
 * A text param holding only "true" or "false" in any case; the three-argument constructor stores
 * null for anything else, and isValid replaces the emptiness check, so setValue rejects other
 * strings even when emptyAllowed is true.
 */
package app.param;

import app.api.Param;

public class BooleanParam extends TextParam {

	public BooleanParam(String keyIn, boolean emptyAllowedIn) {
		super(keyIn, emptyAllowedIn);
	}

	public BooleanParam(String keyIn,
						boolean emptyAllowedIn,
						String valueIn) {
		super(keyIn,
			  emptyAllowedIn,
			  (isBoolean(valueIn) == false ? null : valueIn));
	}

	public static boolean isBoolean(String valueIn) {
		return ((valueIn != null) &&
				(("true".equalsIgnoreCase(valueIn)) ||
				 ("false".equalsIgnoreCase(valueIn))));
	}

	@Override
	public Param copy() {
		return new BooleanParam(key, emptyAllowed, value);
	}

	/**
	 * Only "true" and "false" (ignoring case) are valid values.
	 */
	@Override
	public boolean isValid(String valueIn) {
		return isBoolean(valueIn);
	}

	public boolean getBooleanValue() {
		return ((value != null) &&
				"true".equalsIgnoreCase(value));
	}
}
