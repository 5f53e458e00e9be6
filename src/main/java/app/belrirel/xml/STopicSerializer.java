/*
 * Maps an sTopic XML element onto a ValueAttributeTopic. readFrom runs while the start tag is
 * current and writeTo after it; then the end tag is passed and the object returned.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class STopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = ValueAttributeTopic.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "sTopic" );
		((ValueAttributeTopic) object).readFrom( reader );
		reader.pastStartTag( null, "sTopic" );
		((ValueAttributeTopic) object).writeTo( reader );
		reader.pastEndTag( null, "sTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Lets the dispatcher choose this mapper only when the reader is at an sTopic element.
		return context.isAt( null, "sTopic" );
	}
}
