/*
 * Maps an iTopic XML element onto an IntValue, creating one when the caller passes null.
 * readFields runs while the start tag is current and writeFields after it, before the end tag is
 * passed.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class ITopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = IntValue.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "iTopic" );
		((IntValue) object).readFields( reader );
		reader.pastStartTag( null, "iTopic" );
		((IntValue) object).writeFields( reader );
		reader.pastEndTag( null, "iTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Lets the dispatcher choose this mapper only when the reader is at an iTopic element.
		return context.isAt( null, "iTopic" );
	}
}
