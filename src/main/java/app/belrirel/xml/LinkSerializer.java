/*
 * Maps a link XML element onto a Link. Fields are read while the start tag is current; the reader
 * then moves past the start and end tags with no child reading between them.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class LinkSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = Link.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "link" );
		((Link) object).readFields( reader );
		reader.pastStartTag( null, "link" );
		reader.pastEndTag( null, "link" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Lets the dispatcher choose this mapper only when the reader is at a link element.
		return context.isAt( null, "link" );
	}
}
