/*
 * A concrete TokenListParam whose pieces are trimmed by the inherited parseToken; copy gives the
 * new param its own Vector rather than sharing values.
 */
package app.param;

import app.api.Param;
import java.util.List;
import java.util.Vector;

public class SimpleTokenListParam extends TokenListParam {

	public SimpleTokenListParam(String keyIn, boolean emptyAllowedIn) {
		super(keyIn, emptyAllowedIn);
	}

	public SimpleTokenListParam(String keyIn,
						  boolean emptyAllowedIn,
						  List valuesIn) {
		super(keyIn, emptyAllowedIn, valuesIn);
	}

	@Override
	public Param copy() {
		return new SimpleTokenListParam(key, emptyAllowed, new Vector(values));
	}
}
