/*
 * Fills Vectors for repeated children. readElements reads while handler 1 finds its element, and
 * readValues reads until the reader is at the end.
 */
package app.carto.config;

import java.util.Vector;

import binding.ParseException2;
import xml.ElementReader;

public abstract class ListCodec {

	public static Vector newList(ElementReader r) {
		return new Vector();
	}

	public static void readElements(Vector result, ElementReader r) throws ParseException2 {

		r.pushObject(result);

		while (r.handlerAt(1).isPresent(r)) {
			result.add(r.handlerAt(1).read(null,r));
		}

		r.popObject();
	}

	public static void readValues(Vector result, ElementReader r) throws ParseException2 {

		r.pushObject(result);

		while (!r.atEnd()) {
			result.add( r.readElement() );
		}

		r.popObject();
	}

}
