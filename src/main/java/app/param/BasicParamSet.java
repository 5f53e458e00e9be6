package app.param;

import app.api.Param;
import app.api.Size;
import media.SwfFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Ordered params with case-insensitively unique names.
 */
public class BasicParamSet implements SwfFile {
	/**
	 * A set of Param objects.
	 */
	public Vector params = new Vector();
	public String identifier;

	public BasicParamSet() {
		super();
	}

	/**
	 * Each param is copied through its own copy(), so the new set shares no Param objects with the
	 * source.
	 */
	public BasicParamSet(BasicParamSet in) {
		super();

		identifier = in.identifier;

		Param newParam;
		for (Iterator<Param> i = in.paramIterator(); i.hasNext(); ) {
			newParam = i.next().copy();
			addParam(newParam);
		}
	}

	/**
	 * Creates a copy of this set, copying each of its params.
	 */
	@Override
	public SwfFile copy() {
		return new BasicParamSet(this);
	}

	/**
	 * Finds a param at the idx-th position. Returns null, if idx is out of
	 * range.
	 */
	@Override
	public Param getParam(int idx) {
		if (idx >= 0 && idx < params.size()) {
			return(Param) params.get(idx);
		} else {
			return null;
		}
	}

	/**
	 * Finds a param with the given key. Returns null, if no such param can be
	 * found.
	 */
	@Override
	public Param findParam(String key) {
		// Matching ignores case, and the first match wins.
		for (Param curParam : (Vector<Param>) params) {
			if (curParam.getName().equalsIgnoreCase(key)) {
				return curParam;
			}
		}
		return null;
	}

	/**
	 * Returns the count of params.
	 */
	@Override
	public int size() {
		return params.size();
	}

	/**
	 * Load this parameter set from the given query.
	 */
	@Override
	public boolean applyQuery(String queryIn) {
		if (queryIn != null) {
			Map params = new HashMap();

			StringTokenizer paramTokenizer = new StringTokenizer(queryIn, "&");
			String curKeyValuePair;
			String curKeyValuePair_key;
			String curKeyValuePair_value;
			StringTokenizer curTokenizer;
			while (paramTokenizer.hasMoreTokens()) {
				//break down the GET parameters
				curKeyValuePair = paramTokenizer.nextToken();
				// Values are stored as-is. Text after a second '=' is dropped, a pair without '='
				// maps to "", and a later duplicate key replaces an earlier one.
				curTokenizer = new StringTokenizer(curKeyValuePair, "=");
				if (!curTokenizer.hasMoreTokens()) {
					continue;
				}
				curKeyValuePair_key = curTokenizer.nextToken();
				curKeyValuePair_value = ((curTokenizer.hasMoreTokens())
										 ? curTokenizer.nextToken()
										 : "");
				params.put(curKeyValuePair_key, curKeyValuePair_value);
			}

			boolean successful = true;
			Param curParam;
			for (Iterator<Param> i = paramIterator(); i.hasNext(); ) {
				curParam = i.next();
				if (curParam.load(params) == false) {
					successful = false;
				}
			}

			return successful;
		} else {
			return false;
		}
	}

	/* internal manipulation */

	public boolean addParam(Param paramIn) {
		for (Param curParam : (Vector<Param>) params) {
			if (curParam.getName().equalsIgnoreCase(paramIn.getName())) {
				return false;
			}
		}
		return params.add(paramIn);
	}

	public Iterator<Param> paramIterator() {
		return params.iterator();
	}

	/* INTERFACE SwfFile */

	/**
	 * Returns the identifier of this set.
	 */
	@Override
	public String getId() {
		return identifier;
	}

	/**
	 * Returns width and height of the "WidthAndHeight" param, or else of the
	 * first Size param in this set; null if there is none.
	 */
	public int[] getSize() {
		// Only a SizeParam with default keys has exactly this name; otherwise the first Size in
		// insertion order is used.
		Size baseParam = (Size) findParam("WidthAndHeight");
		if (baseParam != null) {
			return new int[] {baseParam.getWidth(), baseParam.getHeight()};
		} else {
			//if there is any Size in this set
			for (Param curParam : (Vector<Param>) params) {
				if (curParam instanceof Size) {
					baseParam = (Size) curParam;
					return new int[] {baseParam.getWidth(), baseParam.getHeight()};
				}
			}
		}
		return null;
	}

}
