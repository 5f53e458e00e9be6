/*
 * Maps a belrirel XML element onto a Fragment. When no object is supplied it creates one, moves
 * past the opening tag, lets the Fragment read its fields, moves past the closing tag, and returns
 * the same object.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class BelrirelSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = Fragment.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.pastStartTag( null, "belrirel" );
		((Fragment) object).readFields( reader );
		reader.pastEndTag( null, "belrirel" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Lets the dispatcher choose this mapper only when the reader is at a belrirel element.
		return context.isAt( null, "belrirel" );
	}
}
