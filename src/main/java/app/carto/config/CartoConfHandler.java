/*
 * Maps the cartoConf element to a CartoConf, filling the object passed in, or a new one when
 * existing is null.
 */
package app.carto.config;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class CartoConfHandler
implements Mapper,Mapping
{

	@Override
	public final boolean isPresent(ReaderContext context)
	throws ParseException2 {
		return context.isAt(null,"cartoConf");
	}

	@Override
	public final Object read(Object existing, ReaderContext context)
	throws ParseException2 {
		CartoConf cartoConf;
		ElementReader r;

		if (existing==null) {
			cartoConf = CartoConf.create((xml.ElementReader)context);
		}
		else {
			cartoConf = (CartoConf)existing;
		}

		r = (ElementReader)context;
		// Attributes are read while the reader sits on the start tag, so readSrs must come before
		// skipStartTag. The child layers are read next, and the end tag is consumed last.
		r.moveToStartTag(null,"cartoConf");
		cartoConf.readSrs(r);
		r.skipStartTag(null,"cartoConf");
		cartoConf.readLayers(r);
		r.skipEndTag(null,"cartoConf");

		return cartoConf;
	}

}
