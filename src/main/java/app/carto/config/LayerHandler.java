/*
 * Maps a layer element to a Layer, reusing existing when it is given. It reads the name attribute
 * at the start tag before stepping inside, then reads rootRepository and the scales, and finally
 * consumes the end tag.
 */
package app.carto.config;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class LayerHandler
implements Mapper,Mapping
{

	@Override
	public final boolean isPresent(ReaderContext context)
	throws ParseException2 {
		return context.isAt(null,"layer");
	}

	@Override
	public final Object read(Object existing, ReaderContext context)
	throws ParseException2 {
		Layer layer;
		ElementReader r;

		if (existing==null) {
			layer = Layer.create((xml.ElementReader)context);
		}
		else {
			layer = (Layer)existing;
		}

		r = (ElementReader)context;
		r.moveToStartTag(null,"layer");
		layer.readName(r);
		r.skipStartTag(null,"layer");
		layer.readRootAndScales(r);
		r.skipEndTag(null,"layer");

		return layer;
	}

}
