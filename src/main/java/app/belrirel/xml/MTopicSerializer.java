/*
 * Maps an mTopic XML element onto a StringTopic. readFields runs at the start tag and writeFields
 * after it, and the same object, whether passed in or created, is returned.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MTopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = StringTopic.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		// If any step throws ParseException2, the partly filled object is not returned to the
		// caller.
		reader.toStartTag( null, "mTopic" );
		((StringTopic) object).readFields( reader );
		reader.pastStartTag( null, "mTopic" );
		((StringTopic) object).writeFields( reader );
		reader.pastEndTag( null, "mTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "mTopic" );
	}
}
