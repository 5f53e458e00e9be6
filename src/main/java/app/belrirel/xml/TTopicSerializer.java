/*
 * Maps a tTopic XML element onto a DayTopic. readFrom runs at the start tag and writeTo between
 * the start and end tags, and the filled object is returned.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class TTopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		// Only a null argument creates a new DayTopic; otherwise the given object must be a
		// DayTopic or the cast throws.
		if( object == null )
			object = DayTopic.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "tTopic" );
		((DayTopic) object).readFrom( reader );
		reader.pastStartTag( null, "tTopic" );
		((DayTopic) object).writeTo( reader );
		reader.pastEndTag( null, "tTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "tTopic" );
	}
}
