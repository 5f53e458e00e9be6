/*
 * Maps a scale element to a Scale, filling existing or a new instance. It reads the format
 * attributes at the start tag, then the extent children, and then consumes the end tag.
 */
package app.carto.config;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class ScaleHandler
implements Mapper,Mapping
{

	@Override
	public final boolean isPresent(ReaderContext context)
	throws ParseException2 {
		return context.isAt(null,"scale");
	}

	@Override
	public final Object read(Object existing, ReaderContext context)
	throws ParseException2 {
		Scale scale;
		ElementReader r;

		if (existing==null) {
			scale = Scale.create((xml.ElementReader)context);
		}
		else {
			scale = (Scale)existing;
		}

		r = (ElementReader)context;
		r.moveToStartTag(null,"scale");
		scale.readFormat(r);
		r.skipStartTag(null,"scale");
		scale.readExtent(r);
		r.skipEndTag(null,"scale");

		return scale;
	}

}
