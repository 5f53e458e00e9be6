/*
 * Holds the parsed cartoConf root: its srs attribute and the Layer objects that
 * ListCodec.readElements reads from its children.
 */
package app.carto.config;

import java.util.Vector;

import binding.ParseException2;
import xml.ElementReader;

public class CartoConf {

	public String srs;
	public Vector layers;

	public static CartoConf create(ElementReader r) {
		return new CartoConf();
	}

	public final void readSrs(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		srs = r.attributeText(null,"srs");
		r.popObject();
	}

	public final void readLayers(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		Vector tmp;
		// The list is filled before it is assigned, so layers stays unset if reading throws.
		tmp = ListCodec.newList(r);
		ListCodec.readElements(tmp,r);
		this.layers = tmp;
		r.popObject();
	}

}
