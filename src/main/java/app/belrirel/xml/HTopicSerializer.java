/*
 * Maps an hTopic XML element onto a ValueElement. Header attributes are read at the start tag;
 * after the start tag, the items and the nested value text are read, and then the end tag is
 * passed.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class HTopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = ValueElement.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		// readFrom runs while the start tag is current; writeTo reads body content, so it must
		// come after pastStartTag.
		reader.toStartTag( null, "hTopic" );
		((ValueElement) object).readFrom( reader );
		reader.pastStartTag( null, "hTopic" );
		((ValueElement) object).writeTo( reader );
		reader.pastEndTag( null, "hTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "hTopic" );
	}
}
