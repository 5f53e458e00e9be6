/*
 * A text param accepting only strings Integer.parseInt can read, so "1.5", an empty string, null
 * or "3000000000" are rejected; getIntValue returns -1 while no value is set.
 */
package app.param;

import app.api.Param;

public class IntParam extends TextParam {

	public IntParam(String keyIn, boolean emptyAllowedIn) {
		super(keyIn, emptyAllowedIn);
	}

	public IntParam(String keyIn,
					   boolean emptyAllowedIn,
					   String valueIn) {
		super(keyIn,
			  emptyAllowedIn,
			  (isInteger(valueIn) == false ? null : valueIn));
	}

	public static boolean isInteger(String valueIn) {
		try {
			Integer.parseInt(valueIn);
			return true;
		} catch (NumberFormatException nfe) {
		}
		return false;
	}

	@Override
	public Param copy() {
		return new IntParam(key, emptyAllowed, value);
	}

	@Override
	public boolean isValid(String valueIn) {
		return isInteger(valueIn);
	}

	public int getIntValue() {
		return ((value == null)
				? -1
				: Integer.parseInt(value));
	}
}
