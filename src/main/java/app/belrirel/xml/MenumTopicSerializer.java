/*
 * Maps a menumTopic XML element onto an EnumTopic. Its fields are read at the start tag and its
 * writeFields content between the start and end tags.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MenumTopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = EnumTopic.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "menumTopic" );
		((EnumTopic) object).readFields( reader );
		reader.pastStartTag( null, "menumTopic" );
		((EnumTopic) object).writeFields( reader );
		reader.pastEndTag( null, "menumTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Needs the exact local name menumTopic; mvenumTopic elements go to MvenumTopicSerializer.
		return context.isAt( null, "menumTopic" );
	}
}
