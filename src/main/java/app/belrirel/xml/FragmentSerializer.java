/*
 * Maps a fragment XML element onto a Resource. Attributes are read while the start tag is current;
 * the reader then moves past the start tag and the end tag without reading any children in
 * between.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class FragmentSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = Resource.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		// readFrom comes between toStartTag and pastStartTag, so it runs while the start tag is
		// still current.
		reader.toStartTag( null, "fragment" );
		((Resource) object).readFrom( reader );
		reader.pastStartTag( null, "fragment" );
		reader.pastEndTag( null, "fragment" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "fragment" );
	}
}
