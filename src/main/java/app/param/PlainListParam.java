/*
 * A concrete ListParam storing pieces unchanged; copy passes a fresh Vector of values, so later
 * loads on either param leave the other's list intact.
 */
package app.param;

import app.api.Param;
import java.util.List;
import java.util.Vector;

public class PlainListParam extends ListParam {

	public PlainListParam(String keyIn, boolean emptyAllowedIn) {
		super(keyIn, emptyAllowedIn);
	}

	public PlainListParam(String keyIn,
						  boolean emptyAllowedIn,
						  List valuesIn) {
		super(keyIn, emptyAllowedIn, valuesIn);
	}

	@Override
	public Param copy() {
		return new PlainListParam(key, emptyAllowed, new Vector(values));
	}
}
