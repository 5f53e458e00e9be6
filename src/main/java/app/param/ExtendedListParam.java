/*
 * A concrete ListParam; copy wraps values in a new Vector because the list constructor would
 * otherwise keep and share the very Vector it is given.
 */
package app.param;

import app.api.Param;
import java.util.List;
import java.util.Vector;

public class ExtendedListParam extends ListParam {

	public ExtendedListParam(String keyIn, boolean emptyAllowedIn) {
		super(keyIn, emptyAllowedIn);
	}

	public ExtendedListParam(String keyIn,
						  boolean emptyAllowedIn,
						  List valuesIn) {
		super(keyIn, emptyAllowedIn, valuesIn);
	}

	@Override
	public Param copy() {
		return new ExtendedListParam(key, emptyAllowed, new Vector(values));
	}
}
