/*
 * Holds one parsed layer element: its name attribute, its rootRepository text and the scale
 * objects that follow.
 */
package app.carto.config;

import java.util.Vector;

import binding.ParseException2;
import xml.ElementReader;

public class Layer {

	public String name;
	public String rootRepository;
	public Vector scales;

	public static Layer create(ElementReader r) {
		return new Layer();
	}

	public final void readName(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		name = r.attributeText(null,"name");
		r.popObject();
	}

	public final void readRootAndScales(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		rootRepository = r.elementText(null,"rootRepository");
		Vector tmp;
		tmp = ListCodec.newList(r);
		// Reads every remaining child until the reader reports the end, so each element after
		// rootRepository goes into scales.
		ListCodec.readValues(tmp,r);
		this.scales = tmp;
		r.popObject();
	}

}
