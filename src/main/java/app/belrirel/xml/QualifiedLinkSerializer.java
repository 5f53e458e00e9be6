/*
 * Maps a qualifiedLink XML element onto a KeyValueEntry. read takes the start-tag data, readLists
 * reads the content between the start and end tags, and the filled entry is returned.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class QualifiedLinkSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		// A new entry is created only when none is supplied; a supplied object must be a
		// KeyValueEntry or the cast throws.
		if( object == null )
			object = KeyValueEntry.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "qualifiedLink" );
		((KeyValueEntry) object).read( reader );
		reader.pastStartTag( null, "qualifiedLink" );
		((KeyValueEntry) object).readLists( reader );
		reader.pastEndTag( null, "qualifiedLink" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "qualifiedLink" );
	}
}
